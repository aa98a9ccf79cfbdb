package com.obbemex.passportphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.fragments.CameraFragment;
import com.obbemex.passportphoto.fragments.PrintFragment;
import com.obbemex.passportphoto.fragments.SelectionFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.common.util.concurrent.MoreExecutors;

/** Jobs 2 to 5: take photos, pick one, edit it, done; then the picture rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraEditTest {

	private MainActivity main;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() {
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			Camera c = Camera.open(id);
			shadowOf(c.getParameters()).setSupportedFlashModes("auto", "on", "off");
			c.release();
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		sp().edit().putBoolean(Constants.SP_FIRST_RUN, false).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
	}

	private Fragment shown() {
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private void click(int id) {
		assertTrue(shown().getView().findViewById(id).performClick());
		idle();
	}

	private static byte[] jpeg(int w, int h, int color) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Presses capture; the shadow camera gives no image, so the fragment's callback gets one as a camera would. */
	private void capture(CameraFragment f) throws Exception {
		click(R.id.button_capture);
		Camera.PictureCallback cb = field(f, "mJpegCallback");
		cb.onPictureTaken(jpeg(640, 480, Color.rgb(120, 90, 60)), (Camera) field(f, "mCamera"));
		idle();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
	}

	@Test
	public void takePhotos() throws Exception {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		CameraFragment f = (CameraFragment) shown();
		View v = f.getView();
		assertTrue(((android.view.ViewGroup) v.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
		// flash auto -> on -> off, kept
		click(R.id.button_flash);
		assertEquals(31, sp().getInt("sp_flash_settings", 0));
		assertEquals("on", ((Camera) field(f, "mCamera")).getParameters().getFlashMode());
		click(R.id.button_switch_camera);
		assertEquals(0, sp().getInt("sp_camera_facing", -1));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		capture(f);
		java.util.List<String> paths = field(f, "mPathList");
		System.out.println("paths " + paths);
		assertTrue(new File(paths.get(0)).exists());
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_after_capture).getVisibility());
		click(R.id.button_save);
		System.out.println("paths " + paths);
		assertTrue(new File(paths.get(0)).exists());
		click(R.id.button_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		click(R.id.button_capture_again);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.layout_after_capture).getVisibility());
		capture(f);
		assertEquals(2, paths.size());
		click(R.id.button_edit);
		assertTrue(shown() instanceof SelectionFragment);
	}
}
