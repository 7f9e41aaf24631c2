package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * The remote-config values live in "Cocos2dxPrefsFile", where the game writes what its server
 * sends. Until it does, each holds the default that its readers use.
 */
public class RBRemoteConfig {

	private static RBRemoteConfig mInstance = null;

	private Context context;

	private RBRemoteConfig(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the first caller's context, and synchronized so only one instance is made.
	 */
	public static synchronized RBRemoteConfig getInstance(Context context) {
		if (mInstance == null) mInstance = new RBRemoteConfig(context);
		return mInstance;
	}

	/**
	 * Writes the default of each value only where none is stored yet.
	 */
	public void initDefaultsIfNeeded() {
		SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		SharedPreferences.Editor editor = prefs.edit();
		// The contains checks keep every value the game has already written from the server.
		if (!prefs.contains("rb_interstitialDelay")) editor.putFloat("rb_interstitialDelay", 0.5f);
		// This is integer division before the float conversion: a width of 1080 gives 216 here and
		// 43 on the next line (43.2 truncated).
		if (!prefs.contains("rb_appButtonsPositionY")) editor.putFloat("rb_appButtonsPositionY", metrics.widthPixels / 5);
		if (!prefs.contains("rb_appButtonsPositionX")) editor.putFloat("rb_appButtonsPositionX", metrics.widthPixels / 25);
		if (!prefs.contains("rb_visibleScreenHeight")) editor.putFloat("rb_visibleScreenHeight", metrics.heightPixels);
		// commit writes synchronously, so the values are stored before this returns.
		editor.commit();
	}
}
