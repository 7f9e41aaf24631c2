/*
 * Stand-in for Google Analytics (the analytics service is not here): activity starts and stops and
 * each tracker's hits are printed.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		System.out.println("Analytics: session start " + activity.getLocalClassName());
	}

	public void reportActivityStop(Activity activity) {
		System.out.println("Analytics: session stop " + activity.getLocalClassName());
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
