package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

/**
 * Unity Ads rewarded video. The service is started with the first getInstance; its answers go out
 * as local broadcasts that RedBitFWProxy hands to the game.
 */
public class RBUnityAdsManager implements IUnityAdsListener {

	public static final String UnityAdsFetchCompleted = "UnityAdsFetchCompleted";
	public static final String UnityAdsFetchFailed = "UnityAdsFetchFailed";
	public static final String UnityAdsReward = "UnityAdsReward";

	private static RBUnityAdsManager mInstance = null;

	private Context context;

	/**
	 * The context must be an Activity, or the casts in the constructor and in showIncentVideo
	 * throw.
	 */
	private RBUnityAdsManager(Context context) {
		this.context = context;
		// Runs only once, with the first getInstance, and that starts the first fetch.
		UnityAds.init((Activity) context, "0000000", this);
	}

	public static synchronized RBUnityAdsManager getInstance(Context context) {
		if (mInstance == null) mInstance = new RBUnityAdsManager(context);
		return mInstance;
	}

	public boolean canShowAds() {
		return UnityAds.canShow();
	}

	/**
	 * Posted to the activity's UI thread, so the game may call this from any thread.
	 */
	public void showIncentVideo() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityAds.show();
			}
		});
	}

	/**
	 * The broadcasts are local, so only receivers in this process hear them.
	 */
	private void send(String action) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}

	@Override
	public void onFetchCompleted() {
		// The listener callbacks reach the game only as broadcasts, never as direct calls.
		send(UnityAdsFetchCompleted);
	}

	@Override
	public void onFetchFailed() {
		send(UnityAdsFetchFailed);
	}

	@Override
	public void onShow() {
		RBUtils.debugLog("UnityAds show");
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		// Only a video watched to the end earns the reward.
		if (!skipped) send(UnityAdsReward);
	}

	@Override
	public void onHide() {
		RBUtils.debugLog("UnityAds hide");
	}
}
