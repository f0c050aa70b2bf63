/*
 * Drives the first-run and unlock screens as a user would: ScreenTest.launch reaches Firstload,
 * setPassword fills both fields and presses OK, and next opens whatever activity was started.
 * storedPassword reads back what GetDBcache saved, so tests can check the stored form or that
 * nothing was stored. Every test that needs a stored password calls firstRun first, because each
 * test starts without one.
 */
package com.zenmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password is set on first run, then unlocks the file list. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends Steps {

	static void setPassword(Activity first, String password, String again) {
		type(first, R.id.user_key, password);
		type(first, R.id.user_rekey, again);
		click(first, R.id.first_ok);
	}

	/** Sets "secret" on first run and returns the Load that Firstload opens. */
	static Activity firstRun() throws Exception {
		Activity first = ScreenTest.launch();
		setPassword(first, "secret", "secret");
		assertTrue(first.isFinishing());
		return next(first);
	}

	static String storedPassword(Context context) {
		Cursor cursor = new GetDBcache(context).getPassWord();
		// moveToLast is false on an empty cursor, so null means no password row exists; taking the
		// last row makes the newest one count.
		String stored = cursor.moveToLast() ? cursor.getString(0) : null;
		cursor.close();
		return stored;
	}

	@Test
	public void firstRunStoresHashAndOpensLoad() throws Exception {
		Activity load = firstRun();
		assertTrue(load instanceof Load);
		String stored = storedPassword(load);
		// The stored value must have three '$'-separated parts, the literal pbkdf2 tag and two
		// fields of fixed length, and must not hold the password as typed.
		assertTrue(stored.matches("pbkdf2\\$[^$]{24}\\$[^$]{44}"));
		assertFalse(stored.contains("secret"));
		// The "appfs" flag set to "yes" is what sends later launches to Load instead of Firstload.
		assertEquals("yes", load.getSharedPreferences("zenmerix", Context.MODE_PRIVATE)
				.getString("appfs", null));
	}

	@Test
	public void firstRunRefusesEmptyOrDifferentPasswords() throws Exception {
		Activity first = ScreenTest.launch();
		setPassword(first, "secret", "");
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		// The second entry differs only in letter case, so this shows the comparison is
		// case-sensitive.
		setPassword(first, "secret", "secreT");
		assertEquals("二次密码输入不一样", ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		// Neither refused attempt may leave a row behind.
		assertNull(storedPassword(first));
		click(first, R.id.first_clean);
		assertEquals("", ((EditText) first.findViewById(R.id.user_key)).getText().toString());
		assertEquals("", ((EditText) first.findViewById(R.id.user_rekey)).getText().toString());
	}

	@Test
	public void storedPasswordUnlocksFileList() throws Exception {
		Activity load = firstRun();
		// Load shares the first-run layout but hides the repeat field and its label.
		assertEquals(View.GONE, load.findViewById(R.id.user_rekey).getVisibility());
		assertEquals(View.GONE, load.findViewById(R.id.rekey_text).getVisibility());
		type(load, R.id.user_key, "secret");
		click(load, R.id.first_ok);
		assertTrue(load.isFinishing());
		Intent in = shadowOf(load).getNextStartedActivity();
		assertEquals(ListFile.class.getName(), in.getComponent().getClassName());
		assertEquals("/sdcard", in.getStringExtra("filedir"));
	}

	@Test
	public void loadRefusesWrongOrMissingPassword() throws Exception {
		// With no password stored yet, Load opened directly refuses any input.
		Activity none = open(Load.class, new Intent());
		type(none, R.id.user_key, "secret");
		click(none, R.id.first_ok);
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		// Clearing toasts makes sure the next check sees a new refusal, not the earlier one.
		ShadowToast.reset();
		Activity load = firstRun();
		// A prefix of the real password is still refused.
		type(load, R.id.user_key, "secre");
		click(load, R.id.first_ok);
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(load.isFinishing());
		assertNull(shadowOf(load).getNextStartedActivity());
		click(load, R.id.first_clean);
		assertEquals("", ((EditText) load.findViewById(R.id.user_key)).getText().toString());
	}
}
