/*
 * Checks what the launcher activity does on start and when the game calls didInitReceiver. The
 * game view is child 0 of the content view with the splash above it, and the device id set before
 * launch is registered with Parse. Splash timing is measured from launch by the waits.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.parse.ParseInstallation;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

/** Launch, and the SDK init from the game. */
public class LaunchTest extends AppTest {

	@Test
	public void launchShowsTheGameWithTheSplashOverItAndRegistersTheDevice() throws Exception {
		// android_id is set in a device step first, so it is already present when the zero wait
		// launches the app.
		String printed = run("{'device': {'android_id': 'a1b2c3'}}", "{'wait': 0}");
		ViewGroup content = (ViewGroup) StartApp.activity().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertNotNull(overlay("splash"));
		assertEquals("a1b2c3", ParseInstallation.getCurrentInstallation().getString("uniqueId"));
		assertPrinted("Parse: app opened", printed);
		assertPrinted("Analytics: session start", printed);
		// the proxy answers the game's calls through the bridge
		assertPrinted("game <- h {\"h\":50}", call("getBannerH", "{'callback': 'h'}"));
	}

	@Test
	public void didInitSignsInSilentlyAndKeepsTheSplashTwoSecondsFromLaunch() throws Exception {
		run("{'wait': 0.5}");
		// Silent sign-in fails on this device, so the player stays signed out.
		assertPrinted("Games: sign-in failed", call("didInitReceiver", "{}"));
		assertFalse(((RedBitCocosActivity) StartApp.activity()).isSignedIn());
		// At 0.5 + 1.4 = 1.9 s after launch the splash is still there; at 2.0 s it is gone.
		run("{'wait': 1.4}");
		assertNotNull(overlay("splash"));
		run("{'wait': 0.1}");
		assertNull(overlay("splash"));
	}
}
