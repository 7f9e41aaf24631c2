/*
 * Stand-in for Google Mobile Ads' banner view (the ad service is not here): a loaded banner is a
 * plain coloured bar of its size's height; with no network the load fails with a network error.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setTag("adView");
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * The id is ignored, unlike the real view, which will not load without one.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** The listener is looked up when the answer comes, so a destroyed banner tells no one. */
	public void loadAd(AdRequest request) {
		request.load(getContext(), new AdListener() {
			@Override
			public void onAdLoaded() {
				if (adListener != null) adListener.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (adListener != null) adListener.onAdFailedToLoad(errorCode);
			}
		}, new Runnable() {
			@Override
			public void run() {
				int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density + 0.5f);
				setBackgroundColor(Color.rgb(250, 200, 40));
				setMinimumHeight(height);
				layout(getLeft(), getTop(), getRight(), getTop() + height);
			}
		});
	}

	public void pause() {
		System.out.println("AdMob: banner paused");
	}

	public void resume() {
		System.out.println("AdMob: banner resumed");
	}

	public void destroy() {
		adListener = null;
		System.out.println("AdMob: banner destroyed");
	}
}
