/*
 * Tests the server-driven features against the cloud server that prepare() starts: the version
 * popup, the internal interstitial and the cross-promotion buttons. Stored request dates are set
 * relative to NOW so each throttle is just past, or not yet past, its limit: 5 minutes for the
 * popup and an hour for the interstitial. Follow-up checks run the tasks directly on the activity.
 * Because prepare() makes AsyncTasks run on the calling thread, each check only has to wait for
 * the looper to deliver the results.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The version popup, the internal interstitial and the app buttons. */
public class CloudTest extends AppTest {
	/**
	 * T0 is in milliseconds and the stored dates are in seconds, so NOW = 1765000000.
	 */
	static final long NOW = T0 / 1000;

	@Test
	public void popupShowsTheServersTextOnceAWhileAndOncePerData() throws Exception {
		// The last request was 301 s ago, just past the 5-minute throttle, so didInitReceiver
		// leads to a checkver request.
		String printed = run("{'device': {'prefs': {'SHLFRYPrefs': {'rb_lastInternalPopupRequestDate': " + (NOW - 301) + "}}}}",
			"{'calling_method_name': 'didInitReceiver'}", "{'wait': 2}");
		assertPrinted("cloud: GET https://cloud.example/product/checkver.php?os=AND&n=SHLFRY&v=1.0", printed);
		assertPrinted("dialog: \"Update available\" \"A new version of Shaolin Fury is out.\" [OK] [CANCEL]", printed);
		// OK opens the store page of this game's own package.
		assertPrinted("activity started: android.intent.action.VIEW market://details?id=it.ixnolix.shaolinfury", run("{'press': 'OK'}"));
		// within 5 minutes of the popup the server is not asked
		new RBUtils.PopupCheckTask().execute(StartApp.activity());
		// The task ran while still inside the 5 minutes of the popup, so the whole 301 s wait
		// prints no checkver request.
		assertFalse(run("{'wait': 301}").contains("checkver"));
		// later it is, but ONETIME "1" shows one DATA only once
		new RBUtils.PopupCheckTask().execute(StartApp.activity());
		// Now past the throttle, the server is asked again, but the same DATA gives no second
		// dialog.
		printed = run("{'wait': 1}");
		assertPrinted("checkver.php", printed);
		assertFalse(printed.contains("dialog:"));
	}

	@Test
	public void theVeryFirstRunOnlyRecordsTheTime() throws Exception {
		// With no stored date, nothing is requested; the stored value is NOW + 2, so the time is
		// recorded 2 s after the call.
		String printed = run("{'calling_method_name': 'didInitReceiver'}", "{'wait': 2}");
		assertFalse(printed.contains("checkver") || printed.contains("internal_interstitial"));
		assertEquals(NOW + 2, RuntimeEnvironment.getApplication().getSharedPreferences("SHLFRYPrefs", Context.MODE_PRIVATE)
			.getLong("rb_lastInternalPopupRequestDate", 0));
	}

	@Test
	public void interstitialCoversTheScreenAndClosesAfterItsIntervalOncePerDate() throws Exception {
		// 3601 s since the last request is just past the hour, so internal_interstitial.php is
		// asked.
		String printed = run("{'device': {'prefs': {'SHLFRYPrefs': {'rb_lastInternalInterstitialRequestDate': " + (NOW - 3601) + "}}}}",
			"{'calling_method_name': 'didInitReceiver'}", "{'wait': 2}");
		assertPrinted("cloud: GET https://cloud.example/product/generic/internal_interstitial.php?os=AND&c=SHLFRY&v=1.0", printed);
		View close = overlay("closeButton");
		// The image is the overlay just below the close button.
		View image = StartApp.overlays().get(StartApp.overlays().indexOf(close) - 1);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
		// The close button stays invisible through 2.9 s more and shows at the 3.0 s mark of these
		// waits.
		assertEquals(View.INVISIBLE, close.getVisibility());
		run("{'wait': 2.9}");
		assertEquals(View.INVISIBLE, close.getVisibility());
		run("{'wait': 0.1}");
		assertEquals(View.VISIBLE, close.getVisibility());
		// Tapping the image opens the promoted app's store page.
		assertPrinted("market://details?id=it.ixnolix.dragonrun", run("{'tap': " + StartApp.overlays().indexOf(image) + "}"));
		run("{'tap': 'closeButton'}");
		// Closing removes both the close button and the image.
		assertNull(overlay("closeButton"));
		assertFalse(StartApp.overlays().contains(image));
		// within the hour the stored answer is used, and its date was shown already
		new RBUtils.InternalInterstitialTask().execute(StartApp.activity());
		printed = run("{'wait': 1}");
		assertFalse(printed.contains("internal_interstitial.php"));
		assertNull(overlay("closeButton"));
	}

	@Test
	public void atMostTwoAppButtonsOpenTheirStoreLinkAndHideAndShow() throws Exception {
		run("{'wait': 0}");
		// After launch, exactly two untagged image views lie over the game.
		assertEquals(2, appButtons().size());
		assertPrinted("market://details?id=it.ixnolix.dragonrun", run("{'tap': " + StartApp.overlays().indexOf(appButtons().get(0)) + "}"));
		// Hiding sets the buttons GONE, not INVISIBLE, and showing sets them VISIBLE again.
		call("hideAppButtons", "{}");
		for (View b : appButtons()) assertEquals(View.GONE, b.getVisibility());
		call("showAppButtons", "{}");
		for (View b : appButtons()) assertEquals(View.VISIBLE, b.getVisibility());
	}

	@Test
	public void anInstalledAppGetsNoButton() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "it.ixnolix.dragonrun";
		// Installing through the shadow package manager makes checkInstalledApp true for that
		// package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		run("{'wait': 0}");
		// There are still two buttons, but the first now links to a different app, so the
		// installed one was skipped and another took its place.
		assertEquals(2, appButtons().size());
		String printed = run("{'tap': " + StartApp.overlays().indexOf(appButtons().get(0)) + "}");
		assertPrinted("market://details?id=it.ixnolix.ninjablade", printed);
		assertTrue(RedBitFWProxy.checkInstalledApp("it.ixnolix.dragonrun"));
		assertFalse(RedBitFWProxy.checkInstalledApp("it.ixnolix.ninjablade"));
	}
}
