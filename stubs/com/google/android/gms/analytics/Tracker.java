/*
 * Stand-in for a Google Analytics tracker (the analytics service is not here): a sent hit is
 * printed with the tracker's id.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		System.out.println("Analytics: " + trackingId + " hit " + new TreeMap<String, String>(params));
	}
}
