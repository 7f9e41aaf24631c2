/*
 * Drives the ads through the shared scripted device. Each step drains the main looper and returns
 * what was printed, so assertions read the game's callbacks and the overlay views. The banner and
 * interstitial tests rely on the looper clock that waits advance. The video tests ask canShowAds
 * before any fetch has ended.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

/** The AdMob banner and interstitial, and Unity Ads' rewarded video. */
public class AdsTest extends AppTest {

	@Test
	public void bannerLoadsWithItsHeightAndHides() throws Exception {
		// A zero wait launches the app and runs what is due, so the banner has loaded before the
		// output is read.
		String printed = run("{'wait': 0}");
		assertPrinted("game <- bannerLoadCallback {\"h\":50}", printed);
		assertEquals(View.VISIBLE, overlay("adView").getVisibility());
		assertPrinted("game <- h {\"h\":50}", call("getBannerH", "{'callback': 'h'}"));
		call("hideBanner", "{}");
		assertNull(overlay("adView"));
	}

	@Test
	public void offlineTheBannerWaitsForTheNetwork() throws Exception {
		// a resume while waiting puts a new banner in the place of the waiting one
		String printed = run("{'device': {'network': false}}", "{'wait': 5}", "{'intent': {}}");
		// While offline, the banner view exists but stays invisible, and no load callback reaches
		// the game.
		assertFalse(printed.contains("bannerLoadCallback"));
		assertEquals(View.INVISIBLE, overlay("adView").getVisibility());
		assertPrinted("game <- bannerLoadCallback {\"h\":50}", run("{'device': {'network': true}}"));
		assertEquals(View.VISIBLE, overlay("adView").getVisibility());
		// Counting "AdView adView" in the overlay report shows that one banner view is left after
		// the resume replaced the waiting one.
		assertEquals(1, count("AdView adView", run("{'wait': 0}")));
	}

	@Test
	public void interstitialShowsAfterItsDelayAndSendsTheStatsOnce() throws Exception {
		// Stored before launch, this value is kept because RBRemoteConfig writes the 0.5 default
		// only where none exists, so the delay is 1.5 s.
		run("{'device': {'prefs': {'Cocos2dxPrefsFile': {'rb_interstitialDelay': 1.5}}}}");
		assertPrinted("game <- interstitialLoadCallback {}", call("loadInterstitial", "{}"));
		call("displayInterstitial", "{}");
		// 1.4 s is just short of the 1.5 s delay, and the next 0.1 s reaches it, which pins the
		// delay from both sides.
		assertFalse(run("{'wait': 1.4}").contains("dialog: \"Interstitial ad\""));
		assertPrinted("dialog: \"Interstitial ad\"", run("{'wait': 0.1}"));
		String printed = run("{'press': 'Visit'}");
		// Visit reports r=1 and Close reports r=0 below, each with d=1.5; the plain
		// remote_stats.php count proves that one request was sent.
		assertEquals(1, count("remote_stats.php?os=AND&c=SHLFRY&v=1.0&cmd=interstitial&d=1.5&r=1", printed));
		assertEquals(1, count("remote_stats.php", printed));
		call("loadInterstitial", "{}");
		call("displayInterstitial", "{}");
		printed = run("{'wait': 1.5}", "{'press': 'Close'}");
		assertEquals(1, count("remote_stats.php?os=AND&c=SHLFRY&v=1.0&cmd=interstitial&d=1.5&r=0", printed));
	}

	@Test
	public void rewardedVideoIsFetchedThenShownForItsReward() throws Exception {
		String printed = call("canShowAds", "{'callback': 'can'}");
		// No fetch has completed yet, so the first answer is false; the fetch-completed callback
		// comes in the same output, and the next call answers true.
		assertPrinted("game <- can {\"canShowAds\":false}", printed);
		assertPrinted("game <- unityAdsFetchCompletedCallback {}", printed);
		assertPrinted("game <- can {\"canShowAds\":true}", call("canShowAds", "{'callback': 'can'}"));
		assertPrinted("game <- unityAdsRewardCallback {\"reward\":50}", call("showIncentVideo", "{}"));
	}

	@Test
	public void offlineTheVideoFetchFails() throws Exception {
		// With the network off before launch, the fetch fails, and canShowAds stays false even
		// after the failure callback.
		run("{'device': {'network': false}}");
		String printed = call("canShowAds", "{'callback': 'can'}");
		assertPrinted("game <- unityAdsFetchFailedCallback {}", printed);
		assertPrinted("game <- can {\"canShowAds\":false}", call("canShowAds", "{'callback': 'can'}"));
	}
}
