package com.zenmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;

/** What the tests do as a user and as the phone does: open what an activity starts, type, wait. */
abstract class Steps {

	/** GetDBcache keeps its handle in a static field, which outlives each test's application. */
	@Before
	public void forgetDatabase() throws Exception {
		Field db = GetDBcache.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** Opens the activity that from started last, with its intent. */
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent in = shadowOf(from).getNextStartedActivity();
		return open(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
	}

	static Activity open(Class<? extends Activity> type, Intent in) {
		return Robolectric.buildActivity(type, in).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, as background work reports back to it. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
