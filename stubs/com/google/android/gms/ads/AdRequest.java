/*
 * Stand-in for Google Mobile Ads' request (the ad service is not here): a plain request, with the
 * error codes that a failed load reports.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** Answers the listener later on the main thread: loaded when online, a network error if not. */
	void load(Context context, final AdListener listener, final Runnable onLoaded) {
		// Being offline is the only failure, unlike the service, which can also answer no fill.
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!online) {
					if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
					return;
				}
				onLoaded.run();
				if (listener != null) listener.onAdLoaded();
			}
		});
	}
}
