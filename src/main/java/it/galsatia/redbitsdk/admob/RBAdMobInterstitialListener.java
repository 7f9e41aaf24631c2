/*
 * Relays interstitial events from the ads SDK to the rest of the app. A loaded ad is broadcast
 * through the manager's context, and a failed load is only logged with a readable reason. After
 * the ad opens, whichever of closing or leaving the app comes first is reported once to the
 * manager, which sends the stats.
 */
package it.galsatia.redbitsdk.admob;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import it.galsatia.redbitsdk.RBUtils;

/**
 * Logs interstitial events, broadcasts AdMobInterstitialLoad when an ad has loaded, and reports to
 * the manager whether a shown ad ended by closing or by leaving the app.
 */
public class RBAdMobInterstitialListener extends AdListener {

	private RBAdMobManager manager;
	/**
	 * Set by onAdOpened and cleared by whichever of onAdClosed or onAdLeftApplication runs first,
	 * so one opening yields at most one sendInterstitialInfo call.
	 */
	private boolean shouldSendInterstitialInfo = false;

	public RBAdMobInterstitialListener(RBAdMobManager manager){
		super();
		this.manager = manager;
	}
	
	@Override
	public void onAdLoaded() {
        RBUtils.debugLog("InterstitialAdLoaded");
        LocalBroadcastManager.getInstance(manager.context).sendBroadcast(new Intent(RBAdMobManager.AdMobInterstitialLoad));
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
        String reason = getErrorReason(errorCode);
        String msg = String.format("InterstitialAdFailedToLoad (%s)", reason);
        RBUtils.debugLog(msg);
	}

	@Override
	public void onAdClosed() {
        RBUtils.debugLog("InterstitialAdClosed");
		if (shouldSendInterstitialInfo) {
			shouldSendInterstitialInfo = false;
			// false marks an ordinary close; leaving the app passes true, which the manager sends
			// as r=1.
			manager.sendInterstitialInfo(false);
		}
	}

	@Override
	public void onAdLeftApplication() {
        RBUtils.debugLog("InterstitialLeftApplication");
		if (shouldSendInterstitialInfo) {
			shouldSendInterstitialInfo = false;
			manager.sendInterstitialInfo(true);
		}
	}

	@Override
	public void onAdOpened() {
        RBUtils.debugLog("InterstitialAdOpened");
        shouldSendInterstitialInfo = true;
	}

	/**
	 * Codes outside the four cases leave the empty string, so the log line reads
	 * "InterstitialAdFailedToLoad ()".
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
}
