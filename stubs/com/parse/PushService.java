/*
 * Stand-in for Parse's push service (the Parse service is not here). It keeps the activity that a
 * tapped push opens; here a push is delivered as an intent to that activity with "com.parse.Data".
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	private static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
