package it.galsatia.redbitsdk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class RedBitApp extends Application {

	private Tracker globalTracker;

	/**
	 * One analytics tracker for the whole app, made on first use.
	 */
	public synchronized Tracker getGlobalTracker() {
		if (globalTracker == null) {
			globalTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
		}
		return globalTracker;
	}
}
