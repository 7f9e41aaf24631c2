/*
 * Tests the smaller bridge calls and RBUtils helpers: alerts, opening a URL, the quit dialog on
 * back, URLs in push data, installed-app checks, file writing and the XOR round trip. The push
 * test feeds URLs through the launch extras and through new intents delivered by pause, newIntent
 * and resume.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Alerts, URLs, quit, push URLs, installed apps and the RBUtils helpers. */
public class HelpersTest extends AppTest {

	@Test
	public void alertUrlAndQuit() throws Exception {
		assertPrinted("dialog: \"Hi\" \"From the game\" [OK]", call("displayAlertReceiver", "{'title': 'Hi', 'message': 'From the game'}"));
		assertPrinted("activity started: android.intent.action.VIEW https://example.org/a", call("openUrlReceiver", "{'url': 'https://example.org/a'}"));
		assertPrinted("dialog: \"Quit?\" \"Are you sure you want to quit the game?\" [Yes] [No]", call("backButtonReceiver", "{}"));
		run("{'press': 'No'}");
		// No leaves the activity running; Yes below finishes it.
		assertFalse(StartApp.activity().isFinishing());
		call("backButtonReceiver", "{}");
		run("{'press': 'Yes'}");
		assertTrue(StartApp.activity().isFinishing());
	}

	@Test
	public void pushUrlOpensOnResumeOnce() throws Exception {
		// The com.parse.Data extra holds JSON with a url, and launching with it opens that URL
		// once.
		String printed = run("{'device': {'extras': {'com.parse.Data': '{\\\"url\\\": \\\"https://example.org/launch\\\"}'}}}");
		assertEquals(1, count("VIEW https://example.org/launch", printed));
		// A plain pause and resume keeps the same intent, and the URL is not opened a second time.
		StartApp.controller.pause().resume();
		assertFalse(run("{'wait': 0}").contains("VIEW"));
		assertPrinted("VIEW https://example.org/push", run("{'intent': {'com.parse.Data': '{\\\"url\\\": \\\"https://example.org/push\\\"}'}}"));
		// Data that isn't valid JSON opens nothing and does not fail the step.
		assertFalse(run("{'intent': {'com.parse.Data': '{bad json'}}").contains("VIEW"));
	}

	@Test
	public void installedAppsFilesAndXor() throws Exception {
		run("{'wait': 0}");
		// The app's own package counts as installed.
		assertTrue(RedBitFWProxy.checkInstalledApp("it.ixnolix.shaolinfury"));
		assertFalse(RedBitFWProxy.checkInstalledApp("it.ixnolix.missing"));
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.json");
		assertTrue(RBUtils.safeWriteToFile(StartApp.activity(), "{\"level\": 7}", file.getPath()));
		assertEquals("{\"level\": 7}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		String encoded = RBUtils.XOREncode("score=1200", "k3y");
		// The encoded text no longer shows the plain words, and decoding with the same key gives
		// the input back.
		assertFalse(encoded.contains("score"));
		assertEquals("score=1200", RBUtils.XORDecode(encoded, "k3y"));
	}
}
