/*
 * Stand-in for the Unity Ads listener (the video ad service is not here).
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();
	void onFetchFailed();
	void onShow();
	void onVideoCompleted(String rewardItemKey, boolean skipped);
	void onHide();
}
