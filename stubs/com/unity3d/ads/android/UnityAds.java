/*
 * Stand-in for the Unity Ads video ad service (the service is not here). init() fetches a video,
 * which succeeds when the device is online; a fetched video can be shown, and it plays to the end.
 * Each answer comes later on the main thread.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	private static IUnityAdsListener listener;
	private static boolean ready = false;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		// gameId is ignored here; Unity Ads fetches ads for that game ID.
		listener = adsListener;
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = online;
				System.out.println("UnityAds: fetch " + (online ? "completed" : "failed"));
				if (online) listener.onFetchCompleted();
				else listener.onFetchFailed();
			}
		});
	}

	public static boolean canShow() {
		return ready;
	}

	public static boolean show() {
		if (!ready) return false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				System.out.println("UnityAds: video played");
				listener.onShow();
				listener.onVideoCompleted("reward", false);
				listener.onHide();
			}
		});
		return true;
	}
}
