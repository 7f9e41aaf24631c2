/*
 * Stand-in for Parse's analytics (the Parse service is not here): an app open is printed.
 */
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

	public static void trackAppOpened(Intent intent) {
		System.out.println("Parse: app opened " + (intent == null ? "" : intent.getAction()));
	}
}
