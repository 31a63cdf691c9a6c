/*
 * Starts every MAIN/LAUNCHER activity the manifest declares for this package as Android would, and
 * saves a PNG picture of each screen under target/start, named after the activity class. The
 * package manager lists the activities, each one is driven through create, start, resume and
 * visible, the looper is drained, and the decor view is drawn into a bitmap. NATIVE graphics mode
 * makes that drawing produce real pixels.
 */
package com.dorlemex.yingerbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android does: each MAIN/LAUNCHER activity of the manifest, with a picture of its screen in target/start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage keeps the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		File dir = new File("target/start");
		// mkdirs creates the folder and any missing parents; a folder that already exists is left
		// as it is.
		dir.mkdirs();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// Each activity gets its own copy of the launcher intent with its class set, as a real
			// launch would.
			Activity activity = Robolectric.buildActivity(type, new Intent(main).setClass(context, type))
					.create().start().resume().visible().get();
			// Runs posted layout work so the decor view has its final size before it is drawn.
			shadowOf(Looper.getMainLooper()).idle();
			View screen = activity.getWindow().getDecorView();
			// createBitmap rejects a zero width or height, so the screen must be laid out by now.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (OutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
				// PNG is lossless, so the quality value of 100 has no effect.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
