/*
 * Builds a repeatable device and replays steps against it. prepare resets process-wide statics by
 * reflection, pins the wall clock and starts the cloud server. The first step that isn't a device
 * step launches the manifest's launcher activity. Every step is dispatched by its key, the main
 * looper is drained, and report prints new and closed dialogs, started activities and the overlay
 * list. All output to System.out is also kept in a buffer that printed() drains, so tests read
 * exactly the output since their last read.
 */
package it.galsatia.redbitsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.easyndk.classes.AndroidNDKHelper;

import example.cloud.CloudServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command: runs the app under Robolectric as Android launches it (the application and
 * the launcher activity of the manifest), with the cloud stand-in serving, and plays the native
 * game's part from the script named by -Dscript, one JSON object a line. It prints what a person
 * and the game see. The tests use the same device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Every access is synchronized on this buffer, both in the tee and in printed().
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * The real System.out, saved once; while it is non-null the tee is in place.
	 */
	private static PrintStream console;

	/**
	 * Null until the first launch; step() launches on demand while it is null.
	 */
	public static ActivityController<? extends Activity> controller;
	/**
	 * Every alert already printed, so that report prints each one only once.
	 */
	private static final List<Dialog> dialogsSeen = new ArrayList<Dialog>();
	/**
	 * Printed alerts not yet seen to close; report removes each one as it closes.
	 */
	private static final List<Dialog> dialogsOpen = new ArrayList<Dialog>();
	/**
	 * Keeps "activity finishing" to a single line per run.
	 */
	private static boolean finishingSeen;
	/** The static fields that hold a process' state in the classes that prepare() resets. */
	private static final List<String> STATE = Arrays.asList("mInstance", "instance", "context", "signedInByHand", "paid", "ready", "listener");

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		// Without the script path there is nothing to replay, so the run stops here.
		if (script == null || script.isEmpty()) throw new IllegalArgumentException("give the script: -Dscript=FILE");
		// Uses the real current time, unlike the fixed T0 of the tests.
		prepare(new Date().getTime());
		for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
			// Blank lines and lines starting with # are skipped; every other line is echoed with
			// "> " before it runs.
			if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			System.out.println("> " + line.trim());
			step(new JSONObject(line));
		}
	}

	/** A fresh device and app: singletons gone, the wall clock at the given time, the cloud up. */
	public static void prepare(long wallClockMillis) throws Exception {
		// The tee is installed once per JVM, since a second wrap would tee the tee and buffer each
		// byte twice.
		if (console == null) {
			console = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					// Each byte goes to the real console and is also buffered for printed().
					console.write(b);
					synchronized (printed) {
						printed.write(b);
					}
				}
			}, true));
		}
		// Discards output left over from the previous test.
		printed();
		// the process starts anew: the app's and the services' statics are dropped
		for (Class<?> c : new Class<?>[] {RedBitFWProxy.class, it.galsatia.redbitsdk.admob.RBAdMobManager.class, RBIABManager.class,
				RBUnityAdsManager.class, RBRemoteConfig.class, com.android.vending.billing.InAppBillingService.class,
				com.google.android.gms.analytics.GoogleAnalytics.class, com.google.example.games.basegameutils.GameHelper.class,
				com.unity3d.ads.android.UnityAds.class, android.support.v4.content.LocalBroadcastManager.class}) {
			for (Field f : c.getDeclaredFields()) {
				// Only static fields named in STATE are reset: booleans to false and any other
				// type to null, so each singleton is built anew on its next getInstance.
				if (Modifier.isStatic(f.getModifiers()) && STATE.contains(f.getName())) {
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? (Object) false : null);
				}
			}
		}
		// Dropping the controller makes the next step launch a fresh activity.
		controller = null;
		dialogsSeen.clear();
		dialogsOpen.clear();
		finishingSeen = false;
		// AsyncTask work then runs on the calling thread, so a task started in a step finishes
		// inside that step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Pins the wall clock that the app's date checks read; looper waits move it forward from
		// here.
		SystemClock.setCurrentTimeMillis(wallClockMillis);
		CloudServer.start();
	}

	/** What was printed since the last call. */
	public static String printed() {
		synchronized (printed) {
			// Reading and resetting under one lock means no byte is lost or returned twice.
			String text = printed.toString(StandardCharsets.UTF_8);
			printed.reset();
			return text;
		}
	}

	public static Activity activity() {
		return controller.get();
	}

	public static void step(JSONObject line) throws Exception {
		// A device step only changes device state; any other step first launches the app if
		// needed, so a script can set prefs or the network before launch.
		if (line.has("device")) device(line.getJSONObject("device"));
		else {
			if (controller == null) launch(new JSONObject());
			// Hands the line to the game bridge as if the native game had called that method with
			// these params.
			if (line.has("calling_method_name")) AndroidNDKHelper.callFromGame(line);
			else if (line.has("wait")) waitSeconds(line.getDouble("wait"));
			else if (line.has("press")) press(line.getString("press"));
			else if (line.has("tap")) tap(line.get("tap"));
			else if (line.has("intent")) controller.pause().newIntent(intent(line.getJSONObject("intent"))).resume();
			else throw new IllegalArgumentException("unknown step: " + line);
		}
		// Draining the looper after each step lets posted work finish before report prints the
		// state.
		settle();
		report();
	}

	/** Device state: clock (s), android_id, network, prefs {file: {key: value}}, extras of the launch. */
	public static void device(JSONObject device) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// clock is given in seconds and set in milliseconds.
		if (device.has("clock")) SystemClock.setCurrentTimeMillis(device.getLong("clock") * 1000);
		if (device.has("android_id")) Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device.getString("android_id"));
		if (device.has("network")) network(device.getBoolean("network"));
		JSONObject prefs = device.optJSONObject("prefs");
		for (Iterator<String> files = prefs == null ? new ArrayList<String>().iterator() : prefs.keys(); files.hasNext(); ) {
			String file = files.next();
			SharedPreferences.Editor editor = app.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
			JSONObject values = prefs.getJSONObject(file);
			for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = values.get(key);
				// Whole JSON numbers become longs and others floats: a stored date such as NOW -
				// 301 is put as a long, while 1.5 for rb_interstitialDelay is put as 1.5f.
				if (value instanceof Integer || value instanceof Long) editor.putLong(key, ((Number) value).longValue());
				else if (value instanceof Number) editor.putFloat(key, ((Number) value).floatValue());
				else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
				else editor.putString(key, value.toString());
			}
			// commit writes at once, so the values are in place before the app reads them.
			editor.commit();
		}
		// extras launches the app right away with them on its launch intent.
		if (device.has("extras")) launch(device.getJSONObject("extras"));
	}

	/** Turns the network on or off; a running app hears of it. */
	public static void network(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected wifi info means online; null means there is no active network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The connectivity broadcast is sent only while the app runs; set before launch, the
		// network is just the starting state.
		if (controller != null) app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static Intent intent(JSONObject extras) throws Exception {
		Intent intent = new Intent();
		for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
			String key = keys.next();
			// Each extra is put as a String.
			intent.putExtra(key, extras.getString(key));
		}
		return intent;
	}

	/** Starts the manifest's launcher activity, with the given extras on its intent. */
	@SuppressWarnings("unchecked")
	public static void launch(JSONObject extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest, so the activity and application are the ones Android
		// would start.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch.putExtras(intent(extras));
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		System.out.println("launch " + cls.getSimpleName() + " (application " + app.getClass().getSimpleName() + ")");
		// setup() takes the activity through create, start, post-create, resume and visible before
		// the looper drains.
		controller = Robolectric.buildActivity(cls, launch).setup();
		settle();
	}

	/** Runs what is due on the main thread. */
	public static void settle() {
		// Runs what is due now without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass: the looper and the wall clock move on. */
	public static void waitSeconds(double seconds) {
		// The millisecond count is truncated, not rounded, and idleFor moves the wall clock along
		// with the looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Presses the button with that text on a dialog that is showing. */
	public static void press(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only showing AlertDialogs are searched, and the first visible button with matching
			// text is clicked, trying positive, negative and neutral in that order.
			if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) continue;
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE && text.equals(button.getText().toString())) {
					button.performClick();
					return;
				}
			}
		}
		// A button that isn't there stops the step with an exception.
		throw new IllegalStateException("no dialog button " + text);
	}

	/** The views over the game view, bottom first. */
	public static List<View> overlays() {
		ViewGroup content = (ViewGroup) activity().findViewById(android.R.id.content);
		List<View> views = new ArrayList<View>();
		// Index 0 is the game view and is left out, so list index i is content child i + 1.
		for (int i = 1; i < content.getChildCount(); i++) views.add(content.getChildAt(i));
		return views;
	}

	/** Taps a view over the game view, by its tag or its place in the printed list. */
	public static void tap(Object which) {
		View view = null;
		// A tag picks the last overlay that has it; an Integer is a list index as report prints
		// it, and it wins over any tag match.
		for (View v : overlays()) if (which.equals(v.getTag())) view = v;
		if (which instanceof Integer) view = overlays().get((Integer) which);
		if (view == null) throw new IllegalStateException("no view " + which);
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the view's centre make a click, and the 0.4 s wait lets
		// delayed handlers run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		waitSeconds(0.4);
	}

	/** Prints new dialogs, closed dialogs, started activities and the views over the game view. */
	public static void report() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs that aren't alerts are never printed, and each alert is printed only once.
			if (dialogsSeen.contains(dialog) || !(dialog instanceof AlertDialog)) continue;
			dialogsSeen.add(dialog);
			dialogsOpen.add(dialog);
			AlertDialog alert = (AlertDialog) dialog;
			StringBuilder buttons = new StringBuilder();
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) buttons.append(" [").append(button.getText()).append("]");
			}
			System.out.println("dialog: \"" + shadowOf(alert).getTitle() + "\" \"" + shadowOf(alert).getMessage() + "\"" + buttons);
		}
		// Iterates over a copy because closed dialogs are removed from dialogsOpen inside the
		// loop.
		for (Dialog dialog : new ArrayList<Dialog>(dialogsOpen)) {
			if (!dialog.isShowing()) {
				dialogsOpen.remove(dialog);
				System.out.println("dialog closed: \"" + shadowOf((AlertDialog) dialog).getTitle() + "\"");
			}
		}
		// Before launch there is no activity to inspect.
		if (controller == null) return;
		// Drains every activity started since the last report; an intent with data prints its URI,
		// and one without prints its extras.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			System.out.println("activity started: " + started.getAction() + " " + (started.getData() != null ? started.getData() : started.getExtras()));
		}
		if (activity().isFinishing() && !finishingSeen) {
			finishingSeen = true;
			System.out.println("activity finishing");
		}
		List<View> views = overlays();
		StringBuilder line = new StringBuilder("views over the game:");
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			// The tag follows the class name when there is one, then comes visible, invisible or
			// gone.
			line.append(" [").append(i).append("] ").append(v.getClass().getSimpleName()).append(v.getTag() == null ? "" : " " + v.getTag())
				.append(v.getVisibility() == View.VISIBLE ? " visible" : v.getVisibility() == View.INVISIBLE ? " invisible" : " gone").append(";");
		}
		System.out.println(views.isEmpty() ? "views over the game: none" : line.toString());
	}
}
