/*
 * Stand-in for Parse's installation (the Parse service is not here). put() changes the local copy;
 * saveEventually() hands it to the service, here the saved copy that getString() reads back.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseInstallation {

	private static final ParseInstallation current = new ParseInstallation();

	private final JSONObject local = new JSONObject();
	private JSONObject saved = new JSONObject();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public void put(String key, Object value) {
		try {
			local.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void saveEventually() {
		try {
			saved = new JSONObject(local.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("Parse: installation saved " + saved);
	}

	public synchronized String getString(String key) {
		// Unlike Parse, unsaved put() values stay invisible here until saveEventually().
		return saved.optString(key, null);
	}
}
