/*
 * Stand-in for Google Mobile Ads' interstitial (the ad service is not here): it loads when the
 * device is online, and is shown as a dialog whose "Visit" leaves the app for the advertiser and
 * whose "Close" closes it.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterstitialAd {
	private final Context context;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * The id is ignored, unlike the real interstitial, which will not load without one.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		request.load(context, adListener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		new AlertDialog.Builder(context)
			.setTitle("Interstitial ad")
			.setMessage("A full-screen ad")
			.setPositiveButton("Visit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					adListener.onAdLeftApplication();
				}
			})
			.setNegativeButton("Close", null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					adListener.onAdClosed();
				}
			})
			.show();
		adListener.onAdOpened();
	}
}
