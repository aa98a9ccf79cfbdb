/*
 * Launches the app as the launcher would and saves a picture of the first real screen. The
 * launcher activity is resolved and run, the intent it started is read from its shadow to build
 * the next activity, and the main looper is drained so work posted during start-up is done. Checks
 * on the splash, MainActivity, its fragment, its ad and the first tracker hit come before the
 * decor view and any open dialog are drawn into a bitmap saved as PNG.
 */
package com.obbemex.passportphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.fragments.GalleryFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the app as Android does (the manifest's MAIN/LAUNCHER
 * activity, then the activity it starts) and writes the resulting screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setPackage keeps the query to this app; get(0) takes the first match and throws
		// IndexOutOfBoundsException if there is none.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Activity splash = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// Robolectric only records the splash's startActivity call, so the next activity is built
		// by hand from that intent; with none started, next is null and the following line fails.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class, screen.getClass());
		assertTrue(((MainActivity) screen).getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer) instanceof GalleryFragment);
		assertTrue(((ViewGroup) screen.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
		assertEquals(GalleryFragment.class.getName(), ((MyApplication) screen.getApplication())
				.getTracker(MyApplication.TrackerName.APP_TRACKER).getHits().get(0).get("&cd"));

		View decor = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// The window manager's part: a dialog's window drawn centred over the screen.
			View d = dialog.getWindow().getDecorView();
			canvas.drawARGB(0x99, 0, 0, 0);
			// Centres the dialog by half the size difference: a 1080-wide screen and an 800-wide
			// dialog shift x by 140.
			canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File png = new File("target/start-screen.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 is ignored.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png);
	}
}
