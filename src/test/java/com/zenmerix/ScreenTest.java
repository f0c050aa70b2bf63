/*
 * Starts the app as a launcher would and checks which screen follows the splash. launch resolves
 * the MAIN/LAUNCHER activity from the manifest, checks it is Screen, advances the main looper 500
 * ms so Screen finishes, then opens the activity it started. The "appfs" preference in "zenmerix"
 * decides whether that is Firstload or Load.
 */
package com.zenmerix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as a phone's launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends Steps {

	/** The launcher's intent, resolved from the manifest. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent in = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Resolving through the package manager means a wrong launcher entry in the manifest fails
		// here.
		String name = context.getPackageManager().resolveActivity(in, 0).activityInfo.name;
		in.setClassName(context, name);
		Activity screen = open(Class.forName(name).asSubclass(Activity.class), in);
		assertTrue(screen instanceof Screen);
		assertFalse(screen.isFinishing());
		// Screen must still be open before this point and finished after half a second of looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(screen.isFinishing());
		return next(screen);
	}

	@Test
	public void freshInstallOpensFirstload() throws Exception {
		assertTrue(launch() instanceof Firstload);
	}

	@Test
	public void passwordSetOpensLoad() throws Exception {
		// commit writes synchronously, so the flag is in place before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("zenmerix", Context.MODE_PRIVATE)
				.edit().putString("appfs", "yes").commit();
		assertTrue(launch() instanceof Load);
	}
}
