/*
 * Checks that each of the app's two launcher entries opens on its first screen. The launch helper
 * asks the package manager for this package's main/launcher activities and starts the one whose
 * name matches the requested class. It then runs the main looper once, and each test asserts on
 * views of the resulting screen.
 */
package com.dorlemex.yingerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Opens the launcher entry of the manifest that names the class, as the home screen does. */
	private Activity launch(Class<? extends Activity> type) {
		Context context = RuntimeEnvironment.getApplication();
		// Scoping the query to this package keeps launcher entries of other installed apps out of
		// the match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.equals(type.getName())) {
				// A copy of the launcher intent, pointed at the class, so the activity starts with
				// the same action and category the home screen would give it.
				Activity activity = Robolectric.buildActivity(type, new Intent(main).setClass(context, type)).setup().get();
				// Runs work posted during start-up, so the texts asserted below are the ones shown
				// after the screen has settled.
				shadowOf(Looper.getMainLooper()).idle();
				return activity;
			}
		}
		// Reached when the manifest has no launcher entry for the class, so a missing entry fails
		// the test instead of returning null.
		throw new AssertionError(type.getName() + " is not a launcher entry");
	}

	@Test
	public void babyMonitorOpensOnItsHomeTab() {
		Activity home = launch(MainActivity.class);
		assertTrue(home.getFragmentManager().findFragmentByTag("home").isVisible());
		assertEquals("0分钟", ((TextView) home.findViewById(R.id.home_jasc_text)).getText().toString());
		assertEquals("0%", ((TextView) home.findViewById(R.id.home_hpgl_text)).getText().toString());
		assertEquals("2.0", ((Button) home.findViewById(R.id.home_button_dianliang)).getText().toString());
		assertTrue(home.findViewById(R.id.mywifi_layout).isShown());
		assertTrue(home.findViewById(R.id.setting_layout).isShown());
	}

	@Test
	public void lampControllerOpensOnFilmAndStudio() {
		Activity index = launch(IndexActivity_lm.class);
		assertTrue(index.findViewById(R.id.Film_lm).isShown());
		assertTrue(index.findViewById(R.id.Studio_lm).isShown());
	}
}
