package it.galsatia.redbitsdk;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device of the start command, fresh for each test, with the wall clock at T0. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A fixed wall clock in milliseconds keeps stored dates comparable. CloudTest works in
	 * seconds, T0 / 1000.
	 */
	static final long T0 = 1765000000000L;

	@Before
	public void freshDevice() throws Exception {
		StartApp.prepare(T0);
	}

	/** Runs script lines (single quotes stand for double ones) and answers what they printed. */
	static String run(String... lines) throws Exception {
		// Every single quote is replaced, so no script value can hold an apostrophe.
		for (String line : lines) StartApp.step(new JSONObject(line.replace('\'', '"')));
		return StartApp.printed();
	}

	static String call(String method, String params) throws Exception {
		// params is spliced in as raw JSON text and must be a valid JSON value.
		return run("{'calling_method_name': '" + method + "', 'calling_method_params': " + params + "}");
	}

	static View overlay(String tag) {
		// Returns the first view with that tag, or null when none has it.
		for (View v : StartApp.overlays()) if (tag.equals(v.getTag())) return v;
		return null;
	}

	/** The cross-promotion buttons: the untagged image views. */
	static List<View> appButtons() {
		List<View> buttons = new ArrayList<View>();
		for (View v : StartApp.overlays()) if (v instanceof ImageView && v.getTag() == null) buttons.add(v);
		return buttons;
	}

	static void assertPrinted(String text, String printed) {
		assertTrue("expected <" + text + "> in:\n" + printed, printed.contains(text));
	}

	static int count(String text, String printed) {
		// Pattern.quote counts the text literally, and the -1 keeps trailing empty parts. For
		// example, "a" in "a,b,a" splits into 3 parts, which gives 2.
		return printed.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}
}
