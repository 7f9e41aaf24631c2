/*
 * Stand-in for Google Mobile Ads' listener (the ad service is not here): every event does nothing
 * unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdClosed() {}
	public void onAdLeftApplication() {}
	public void onAdOpened() {}
}
