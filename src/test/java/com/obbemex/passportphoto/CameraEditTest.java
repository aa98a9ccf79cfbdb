/*
 * Drives the passport-photo app under Robolectric from the camera screen through picking and
 * editing a photo to the finished file, then checks the picture helpers and the save dialog those
 * screens use. setUp registers two shadow cameras, marks the camera feature present, runs
 * AsyncTasks inline and builds a visible MainActivity with the first-run flag cleared. The flow
 * tests move between screens by clicking views in whatever fragment sits in the fragment
 * container, draining the main looper after each step so transactions and posted work finish
 * before any assertion. Private fragment fields are read by reflection to reach the camera, its
 * JPEG callback and the photo path lists. The later tests call PictureUtils and
 * ConfirmSaveDialogFragment directly, with settings written to the same default SharedPreferences
 * the app reads.
 */
package com.obbemex.passportphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;
import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.dialogfragments.ConfirmSaveDialogFragment;
import com.obbemex.passportphoto.fragments.CameraFragment;
import com.obbemex.passportphoto.fragments.DoneFragment;
import com.obbemex.passportphoto.fragments.GalleryFragment;
import com.obbemex.passportphoto.fragments.PhotoEditFragment;
import com.obbemex.passportphoto.fragments.SelectionFragment;
import com.obbemex.passportphoto.util.PictureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Take photos, pick one, edit it, done; then the picture rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraEditTest {

	/**
	 * Kept so tests can pause, resume and recreate the activity; main is reassigned after a
	 * recreation because the old instance is then stale.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * Runs the tasks queued on the main looper, which Robolectric otherwise leaves pending under
	 * its paused looper, so fragment transactions and posted runnables have finished before the
	 * next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The default preferences of the application, the same store the screens and PictureUtils
	 * read, so tests can set a setting before an action and check it afterwards.
	 */
	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() {
		// The host's two cameras, each with a flash.
		for (int id = 0; id < 2; id++) {
			// Id 0 gets facing 0 (back) with orientation 90 and id 1 gets facing 1 (front) with
			// orientation 270.
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			// The camera is opened once only to set its supported flash modes; the flash test
			// relies on these modes still being reported when the fragment opens the camera.
			Camera c = Camera.open(id);
			shadowOf(c.getParameters()).setSupportedFlashModes("auto", "on", "off");
			c.release();
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// AsyncTasks then run at once on the calling thread, so thumbnail loading and photo saving
		// finish inside the click or idle call that starts them.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		// Written before the activity is built, so the activity starts without its first-run
		// behaviour.
		sp().edit().putBoolean(Constants.SP_FIRST_RUN, false).commit();
		// setup() takes the activity through create, start and resume, and visible() attaches its
		// window so views get sizes for clicks and touch events.
		controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		main = controller.get();
		idle();
	}

	/**
	 * Drains the looper first, so a fragment committed by the last action is the one returned.
	 */
	private Fragment shown() {
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/**
	 * Fails at the step where a control is hidden or disabled rather than clicking it anyway;
	 * performClick returns true only when a click listener is attached.
	 */
	private void click(int id) {
		View button = shown().getView().findViewById(id);
		assertTrue(button.isShown() && button.isEnabled());
		assertTrue(button.performClick());
		idle();
	}

	/** A JPEG as the camera gives it: grey, with a red top-left corner. */
	private static byte[] jpeg() {
		// A 640 x 480 landscape frame whose red block covers the top-left quarter of each side
		// (160 x 120), so corner() samples it at (80, 60).
		Bitmap bm = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GRAY);
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 120; y++) {
				bm.setPixel(x, y, Color.RED);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// Looks only at fields declared on the object's runtime class; getDeclaredField does not
		// search superclasses, so a field declared higher up throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** File names have one-second resolution: the next file waits for the next second. */
	private static void nextSecond() throws InterruptedException {
		// Polls every 20 ms until the whole-second counter changes, so two saves never fall in the
		// same second.
		long now = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == now) {
			Thread.sleep(20);
		}
	}

	/** Presses capture; the shadow camera gives no image, so the fragment's callback gets one as a camera would. */
	private void capture(CameraFragment f) throws Exception {
		// The click starts the capture; the callback stored by the fragment is then called
		// directly with the test JPEG and the fragment's own camera.
		click(R.id.button_capture);
		Camera.PictureCallback cb = field(f, "mJpegCallback");
		cb.onPictureTaken(jpeg(), (Camera) field(f, "mCamera"));
		idle();
		nextSecond();
	}

	private CameraFragment openCamera() {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		return (CameraFragment) shown();
	}

	/** Takes and saves a photo, takes another, and presses edit. */
	private SelectionFragment takeTwoAndEdit() throws Exception {
		// The first photo is saved and the second left unsaved, so the selection screen receives
		// both a saved and an unsaved path.
		CameraFragment f = openCamera();
		capture(f);
		click(R.id.button_save);
		nextSecond();
		click(R.id.button_capture_again);
		capture(f);
		click(R.id.button_edit);
		return (SelectionFragment) shown();
	}

	private static Bitmap shownBitmap(ImageView iv) {
		// Throws ClassCastException when the view holds a drawable other than a BitmapDrawable.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/** Where the photo is drawn in its view. */
	private static RectF shownRect(ImageView iv) {
		// Mapping the bitmap's bounds through the image matrix gives the rectangle it covers in
		// view coordinates.
		RectF r = new RectF(0, 0, shownBitmap(iv).getWidth(), shownBitmap(iv).getHeight());
		iv.getImageMatrix().mapRect(r);
		return r;
	}

	/** The photo fills its view, with no empty area. */
	private static void assertFills(ImageView iv) {
		RectF r = shownRect(iv);
		// The rectangle may extend past the view on any side, as a centre crop does; the message
		// prints it when the check fails.
		assertTrue(r.toString(), r.left <= 0 && r.top <= 0 && r.right >= iv.getWidth() && r.bottom >= iv.getHeight());
	}

	@Test
	public void takePhotos() throws Exception {
		CameraFragment f = openCamera();
		View v = f.getView();
		CameraPreview preview = (CameraPreview) ((ViewGroup) v.findViewById(R.id.camera_preview)).getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		// The shadow preview never creates a surface on its own, so each registered callback is
		// told by hand, which is what starts the preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		Camera camera = field(f, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		// Camera 1 has facing 1 (front), and sp_camera_facing has not been written yet at this
		// point.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Flash: auto -> on -> off -> auto, kept.
		String[] modes = { "on", "off", "auto" };
		// The values stored under sp_flash_settings after each of the three presses, checked
		// together with the mode set on the camera.
		int[] kept = { 31, 32, 33 };
		for (int i = 0; i < 3; i++) {
			click(R.id.button_flash);
			assertEquals(kept[i], sp().getInt("sp_flash_settings", 0));
			assertEquals(modes[i], camera.getParameters().getFlashMode());
		}
		// Switch: front -> back, kept.
		click(R.id.button_switch_camera);
		assertEquals(0, sp().getInt("sp_camera_facing", -1));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The camera object opened before the switch must have been released before camera 0 was
		// opened.
		assertTrue(shadowOf(camera).isReleased());

		capture(f);
		// The fragment's own list, so entries added by later captures and saves show up in it.
		List<String> paths = field(f, "mPathList");
		File taken = new File(paths.get(0));
		assertTrue(taken.getParent().endsWith("PassportPhotos") && taken.exists());
		assertEquals(View.VISIBLE, v.findViewById(R.id.after_capture_buttons_layout).getVisibility());
		assertNotNull(shownBitmap((ImageView) v.findViewById(R.id.photo_preview)));
		click(R.id.button_capture_again);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.layout_after_capture).getVisibility());

		capture(f);
		taken = new File(paths.get(1));
		click(R.id.button_save);
		// Saving replaces the second entry with a new path and removes the file taken by the
		// capture.
		File saved = new File(paths.get(1));
		assertNotEquals(taken, saved);
		assertTrue(saved.exists() && !taken.exists());

		click(R.id.button_share);
		// The intent started by the share button, which carries the saved file as a file URI and a
		// text with the store link.
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.play_lite_package_url)));

		click(R.id.button_print);
		assertEquals(saved.getPath(), ((String[]) shown().getArguments().get(Constants.EXTRA_STRING_ARRAY))[0]);
		main.onBackPressed();
		f = (CameraFragment) shown();
		capture(f);
		click(R.id.button_edit);
		// The three captures on this screen, saved or not, all reach the selection screen.
		assertEquals(3, ((String[]) field(shown(), "mPaths")).length);
	}

	@Test
	public void cameraScreenWithNoCameraAcrossAPauseAndWhenSavingFails() throws Exception {
		// A device with no camera: the screen opens and closes.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// With the feature off the screen closes itself; back then lands on the gallery, and the
		// feature is restored before the rest of the test.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		openCamera();
		main.onBackPressed();
		assertTrue(shown() instanceof GalleryFragment);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

		// Left while the photo is being shown: it shows on return.
		CameraFragment f = openCamera();
		click(R.id.button_capture);
		Camera.PictureCallback cb = field(f, "mJpegCallback");
		cb.onPictureTaken(jpeg(), (Camera) field(f, "mCamera"));
		// The activity is paused and resumed before the looper is drained, so the result of the
		// capture is handled across the pause.
		controller.pause();
		idle();
		controller.resume();
		nextSecond();
		// Saved, then taken again: only the new photo's buttons show.
		click(R.id.button_save);
		click(R.id.button_capture_again);
		capture(f);
		assertTrue(f.getView().findViewById(R.id.after_capture_buttons_layout).isShown());
		assertFalse(f.getView().findViewById(R.id.after_save_buttons_layout).isShown());

		// No folder can be made for the photo: the user is told and can take it again.
		File file = new File(main.getFilesDir(), "file");
		assertTrue(file.createNewFile());
		sp().edit().putString("sp_key_photo_loc", file.getPath() + "/Photos").commit();
		click(R.id.button_capture_again);
		capture(f);
		assertEquals(main.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
		// After the failure the progress bar is hidden again and the capture button is usable, as
		// click() asserts.
		assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.progress_bar).getVisibility());
		click(R.id.button_capture);
	}

	@Test
	public void pickPhoto() throws Exception {
		SelectionFragment f = takeTwoAndEdit();
		String[] paths = field(f, "mPaths");
		assertEquals(2, paths.length);
		GridView grid = (GridView) f.getView().findViewById(R.id.selection_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView cell = (ImageView) grid.getChildAt(1);
		// The cell holds a finished bitmap rather than the AsyncDrawable used while loading,
		// showing that the thumbnail load ran to completion.
		assertTrue(cell.getDrawable() instanceof BitmapDrawable && !(cell.getDrawable() instanceof AsyncDrawable));
		grid.performItemClick(cell, 1, 1);
		PhotoEditFragment edit = (PhotoEditFragment) shown();
		// The editor receives the path of the clicked position.
		assertEquals(paths[1], field(edit, "mPath"));
	}

	/** Drags a bar's thumb to the given fraction of its length, as a finger would. */
	private static void drag(SeekBar bar, float fraction) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// The touch x lies inside the track between the paddings: with a 200-pixel bar and 10
		// pixels of padding on each side, 0.75 gives 10 + 0.75 * 180 = 145.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// Down, move and up at one point, 10 ms apart, as the SeekBar needs to take a tap as a
		// drag to that position.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Takes two photos, picks the first and dismisses the edit instructions for good. */
	private PhotoEditFragment openEditor() throws Exception {
		GridView grid = (GridView) takeTwoAndEdit().getView().findViewById(R.id.selection_gridview);
		grid.performItemClick(null, 0, 0);
		PhotoEditFragment f = (PhotoEditFragment) shown();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((CheckBox) d.findViewById(R.id.checkbox_remove_instructions)).setChecked(true);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(sp().getBoolean("sp_key_remove_instructions", true));
		return f;
	}

	/** Save from the menu, a width typed into the size dialog, a quality (0..9), OK. Returns the dialog. */
	private AlertDialog save(String width, int quality) {
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(main).clickMenuItem(R.id.save_photo_after_edit));
		idle();
		return fill((AlertDialog) ShadowDialog.getLatestDialog(), width, quality);
	}

	private static AlertDialog fill(AlertDialog d, String width, int quality) {
		EditText w = (EditText) d.findViewById(R.id.edit_width_px);
		// The width field gets focus before its text is set; the aspect tests show that the field
		// being typed in drives the other one.
		w.requestFocus();
		w.setText(width);
		((SeekBar) d.findViewById(R.id.seek_quality)).setProgress(quality);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	/** The corner that is red: 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
	private static int corner(Bitmap b) {
		for (int i = 0; i < 4; i++) {
			// i % 2 picks the column and i / 2 the row, sampling at 1/8 or 7/8 of each side: for a
			// 640 x 480 bitmap, i = 0 reads (80, 60) and i = 3 reads (560, 420).
			int c = b.getPixel(b.getWidth() * (1 + i % 2 * 6) / 8, b.getHeight() * (1 + i / 2 * 6) / 8);
			// Grey has equal red and green, so a gap above 60 marks red while leaving room for
			// JPEG blurring.
			if (Color.red(c) - Color.green(c) > 60) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void editPhoto() throws Exception {
		PhotoEditFragment f = openEditor();
		View v = f.getView();
		ImageView iv = (ImageView) v.findViewById(R.id.iv_photo);
		Bitmap b = shownBitmap(iv);
		int x = b.getWidth() / 2, y = b.getHeight() / 2;
		// The green channel of a grey centre pixel, the reference for the brightness and contrast
		// changes.
		int grey = Color.green(b.getPixel(x, y));
		int red = corner(b);
		RectF framed = shownRect(iv);
		assertFills(iv);

		// The bars change the pixels only: the photo stays where it was.
		drag((SeekBar) v.findViewById(R.id.brightnessSeek), 0.75f);
		int brighter = Color.green(shownBitmap(iv).getPixel(x, y));
		assertTrue(brighter > grey + 50);
		assertEquals(framed, shownRect(iv));
		drag((SeekBar) v.findViewById(R.id.contrastSeek), 0.25f);
		assertTrue(Color.green(shownBitmap(iv).getPixel(x, y)) < brighter);
		assertEquals(framed, shownRect(iv));

		shadowOf(main).clickMenuItem(R.id.rotate_photo);
		idle();
		Bitmap turned = shownBitmap(iv);
		assertEquals(b.getWidth(), turned.getHeight());
		assertEquals(b.getHeight(), turned.getWidth());
		// The table maps each corner to its place after a quarter turn clockwise: top left to top
		// right, top right to bottom right, bottom left to top left and bottom right to bottom
		// left.
		assertEquals(new int[] { 1, 3, 0, 2 }[red], corner(turned));
		assertFills(iv);
		shadowOf(main).clickMenuItem(R.id.flip_photo);
		idle();
		// XOR with 1 swaps left and right while keeping the row, so flip mirrors the photo
		// horizontally.
		assertEquals(corner(turned) ^ 1, corner(shownBitmap(iv)));
		assertFills(iv);

		// Out of bounds: an alert, nothing saved; empty: nothing saved.
		File folder = new File((String) field(f, "mPath")).getParentFile();
		// The source folder's file count, used below to prove that neither rejected save writes a
		// file.
		int files = folder.list().length;
		AlertDialog d = save("100000", 9);
		// A width of 100000 leaves the size dialog and puts a new dialog, the alert, on top.
		assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
		save("", 9);
		assertEquals(files, folder.list().length);
		assertTrue(shown() instanceof PhotoEditFragment);

		// The size dialog comes back with the screen after a recreation, and still saves.
		assertTrue(shadowOf(main).clickMenuItem(R.id.save_photo_after_edit));
		// The size dialog was opened before the recreation; it is filled only after it comes back
		// as the latest dialog.
		main = controller.recreate().get();
		idle();
		d = fill((AlertDialog) ShadowDialog.getLatestDialog(), "120", 9);
		// The height the dialog derived from the typed width, which the written file must match.
		String height = ((EditText) d.findViewById(R.id.edit_height_px)).getText().toString();
		DoneFragment done = (DoneFragment) shown();
		String path = done.getArguments().getString(Constants.EXTRA_STRING);
		assertEquals(folder, new File(path).getParentFile());
		Bitmap written = BitmapFactory.decodeFile(path);
		assertEquals(120, written.getWidth());
		assertEquals(Integer.parseInt(height), written.getHeight());
		// The middle of the saved photo is still bright after the contrast drop.
		assertTrue(Color.green(written.getPixel(60, written.getHeight() / 2)) > 50);
		for (int[] at : new int[][] { { 0, 0 }, { 119, 0 }, { 0, written.getHeight() - 1 }, { 119, written.getHeight() - 1 } }) {
			int c = written.getPixel(at[0], at[1]);
			// Each corner holds photo content, red or grey, with red plus green above 100, rather
			// than black padding.
			assertTrue(Color.red(c) + Color.green(c) > 100);
		}
		assertTrue(sp().getBoolean("sp_key_set_custom", false));
		assertEquals("mm", sp().getString("sp_metric", ""));
		PictureUtils pu = new PictureUtils(main);
		// A custom save stores its size in millimetres, converted from the saved pixel width and
		// height.
		assertEquals(pu.pixelToMm(120), Float.parseFloat(sp().getString("sp_custom_width", "")), 0.001);
		assertEquals(pu.pixelToMm(written.getHeight()), Float.parseFloat(sp().getString("sp_custom_height", "")), 0.001);
	}

	@Test
	public void done() throws Exception {
		// The red corner as the editor first shows the photo, before the flip.
		int red = corner(shownBitmap((ImageView) openEditor().getView().findViewById(R.id.iv_photo)));
		shadowOf(main).clickMenuItem(R.id.flip_photo);
		idle();
		save("120", 9);
		DoneFragment f = (DoneFragment) shown();
		View v = f.getView();
		String path = f.getArguments().getString(Constants.EXTRA_STRING);
		long bytes = new File(path).length();
		assertEquals("Saved to: " + main.getString(R.string.sp_photo_loc_default),
				((TextView) v.findViewById(R.id.tv_save_location)).getText().toString());
		// Bytes are multiplied by 0.001 and shown with two decimals in the default locale: 5120
		// bytes give "File size: 5.12 KB".
		assertEquals(String.format("File size: %.2f KB", bytes * 0.001),
				((TextView) v.findViewById(R.id.tv_file_size)).getText().toString());
		assertEquals(120, shownBitmap((ImageView) v.findViewById(R.id.iv_photo)).getWidth());

		click(R.id.btn_share_photo);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.play_lite_package_url)));

		click(R.id.btn_print_photo);
		assertEquals(path, ((String[]) shown().getArguments().get(Constants.EXTRA_STRING_ARRAY))[0]);
		main.onBackPressed();
		// Back from the print screen returns to the done screen.
		assertTrue(shown() instanceof DoneFragment);

		click(R.id.btn_edit_photo);
		// Back to the photo as in its file: Rotate turns it without a mirror.
		ImageView iv = (ImageView) shown().getView().findViewById(R.id.iv_photo);
		// The editor reopened from the done screen shows the red corner where it was before the
		// flip.
		assertEquals(red, corner(shownBitmap(iv)));
		shadowOf(main).clickMenuItem(R.id.rotate_photo);
		idle();
		assertEquals(new int[] { 1, 3, 0, 2 }[red], corner(shownBitmap(iv)));
		// The second save must get a file name different from the first, which changes only with
		// the second.
		nextSecond();
		// Again at the lowest quality: the same size in fewer bytes.
		save("120", 0);
		String again = shown().getArguments().getString(Constants.EXTRA_STRING);
		assertNotEquals(path, again);
		// Both saves are 120 pixels wide; quality 0 on the seek bar must give a smaller file than
		// quality 9.
		assertTrue(new File(again).length() < bytes);

		click(R.id.btn_main_menu);
		assertTrue(shown() instanceof GalleryFragment);
		// The main menu button returns to the gallery with the back stack empty.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	// ---------------------------------------------------------------- the rules

	@Test
	public void photoSizeTable() {
		PictureUtils pu = new PictureUtils(main);
		for (int n = 1; n <= 16; n++) {
			// The labels photo_dimens_1 to photo_dimens_16, looked up by name, each stored as the
			// selected size.
			String label = main.getString(main.getResources().getIdentifier("photo_dimens_" + n, "string", main.getPackageName()));
			sp().edit().putString("sp_key_photo_dimens", label).commit();
			String[] s = pu.getPhotoSizeString();
			String unit = s[0].endsWith("mm") ? "mm" : "in";
			// The size strings carry the unit glued to the number, so removing it leaves the
			// numbers from which the label "w x h unit" is rebuilt.
			String w = s[0].replace(unit, ""), h = s[1].replace(unit, "");
			assertEquals(label, w + " x " + h + " " + unit);
			int[] px = pu.getPhotoSize(true);
			float fw = Float.parseFloat(w), fh = Float.parseFloat(h);
			// Pixel sizes are the millimetre or inch conversion truncated to an int.
			assertEquals(label, unit.equals("mm") ? (int) pu.mmToPixel(fw) : (int) pu.inToPixel(fw), px[0]);
			assertEquals(label, unit.equals("mm") ? (int) pu.mmToPixel(fh) : (int) pu.inToPixel(fh), px[1]);
		}
		// Each settings value gives its entry's size; the screen sizes of types 1 and 3 are fixed.
		String[] entries = main.getResources().getStringArray(R.array.sp_photo_dimens_entries);
		String[] values = main.getResources().getStringArray(R.array.sp_photo_dimens_values);
		for (int i = 0; i < values.length; i++) {
			sp().edit().putString("sp_key_photo_dimens", entries[i]).commit();
			int[] byLabel = pu.getPhotoSize(true);
			String[] labelString = pu.getPhotoSizeString();
			sp().edit().putString("sp_key_photo_dimens", values[i]).commit();
			assertArrayEquals(entries[i], byLabel, pu.getPhotoSize(true));
			assertArrayEquals(entries[i], labelString, pu.getPhotoSizeString());
		}
		sp().edit().putString("sp_key_photo_dimens", "1").commit();
		// With false the sizes of type 1 and type 4 are fixed pixel values, independent of the
		// display density.
		assertArrayEquals(new int[] { 600, 600 }, pu.getPhotoSize(false));
		sp().edit().putString("sp_key_photo_dimens", "4").commit();
		assertArrayEquals(new int[] { 400, 514 }, pu.getPhotoSize(false));

		// Custom sizes, in mm and in inches.
		sp().edit().putBoolean("sp_key_set_custom", true).putString("sp_custom_width", "35")
				.putString("sp_custom_height", "45").putString("sp_metric", "mm").commit();
		assertArrayEquals(new int[] { (int) pu.mmToPixel(35), (int) pu.mmToPixel(45) }, pu.getPhotoSize(true));
		assertArrayEquals(new String[] { "35mm", "45mm" }, pu.getPhotoSizeString());
		sp().edit().putString("sp_custom_width", "1.5").putString("sp_custom_height", "2")
				.putString("sp_metric", main.getString(R.string.inches)).commit();
		// Custom inch sizes go through millimetres: 1.5 in is 38.1 mm and 2 in is 50.8 mm.
		assertArrayEquals(new int[] { (int) pu.mmToPixel(38.1f), (int) pu.mmToPixel(50.8f) }, pu.getPhotoSize(false));
		assertArrayEquals(new String[] { "1.5in", "2in" }, pu.getPhotoSizeString());
	}

	@Test
	public void unitConversions() {
		PictureUtils pu = new PictureUtils(main);
		float xdpi = main.getResources().getDisplayMetrics().xdpi;
		// At an xdpi of 160, 50 mm is 50 / 25.4 * 160 ≈ 314.96, rounded up to 315; 315 pixels back
		// is 315 / 160 * 25.4 ≈ 50.006, rounded down to 50.
		assertEquals(Math.ceil(50 / 25.4 * xdpi), pu.mmToPixel(50), 0.001);
		assertEquals(Math.floor(315 / xdpi * 25.4), pu.pixelToMm(315), 0.001);
		assertEquals(Math.floor(1.5 * xdpi), pu.inToPixel(1.5f), 0.001);
		// 35 / 25.4 ≈ 1.378 gives "1.38"; the comma in "1,5" is read as a decimal point, so 1.5 *
		// 25.4 gives "38.10".
		assertEquals("1.38", pu.mmToInches("35"));
		assertEquals("38.10", pu.inchesToMm("1,5"));
		// Kilobytes here are thousands of bytes, so 2048 gives 2.048.
		assertEquals(2.048, pu.bytesToKb(2048), 1e-9);
	}

	@Test
	public void sampleSizeAndColourMatrix() {
		PictureUtils pu = new PictureUtils(main);
		// The expected values fit the smaller side ratio: 3000 / 1080 ≈ 2.78 and 4000 / 1920 ≈
		// 2.08 give 2, and 4000 / 1000 and 3000 / 1000 give 3, which is not a power of two; a
		// source smaller than the target gives 1.
		assertEquals(2, pu.calculateInSampleSize(3000, 4000, 1080, 1920));
		assertEquals(3, pu.calculateInSampleSize(4000, 3000, 1000, 1000));
		assertEquals(1, pu.calculateInSampleSize(100, 100, 200, 200));

		Bitmap src = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, Color.rgb(100, 50, 250));
		int c = pu.changeBitmapContrastBrightness(src, 15, -10).getPixel(0, 0);
		// Each channel times ((100 + 15) / 100)^2 = 1.3225, then -10, within 0..255.
		assertEquals(122, Color.red(c), 1);
		assertEquals(56, Color.green(c), 1);
		assertEquals(255, Color.blue(c));
		assertEquals(255, Color.alpha(c));
		c = pu.changeBitmapContrastBrightness(src, -100, 20).getPixel(0, 0);
		// Contrast -100 makes the factor 0, so every channel becomes the brightness, 20.
		assertEquals(Color.rgb(20, 20, 20), c);
		// The source pixel is unchanged, so the adjusted bitmap is a separate one.
		assertEquals(Color.rgb(100, 50, 250), src.getPixel(0, 0));
	}

	/** Shows the save dialog for a 400 x 500 bitmap and a 300 x 400 photo, types into one field, OK. */
	private int[] confirm(int field, String text, String[] other) {
		// Width and height start at 0 and quality at -1, so an array left as it is shows that the
		// listener was never called.
		final int[] got = { 0, 0, -1 };
		ConfirmSaveDialogFragment f = new ConfirmSaveDialogFragment(400, 500, 300, 400);
		f.setListener((w, h, q) -> {
			got[0] = w;
			got[1] = h;
			got[2] = q;
		});
		f.show(main.getSupportFragmentManager(), "confirm");
		idle();
		AlertDialog d = (AlertDialog) f.getDialog();
		EditText e = (EditText) d.findViewById(field);
		e.requestFocus();
		e.setText(text);
		// Read after typing and before OK, so it shows what the dialog derived for the other side.
		other[0] = ((EditText) d.findViewById(field == R.id.edit_width_px ? R.id.edit_height_px : R.id.edit_width_px))
				.getText().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return got;
	}

	@Test
	public void confirmSaveBoundsAndAspect() {
		String[] other = new String[1];
		// Unchanged: saved, the custom size stays off.
		assertArrayEquals(new int[] { 300, 400, 9 }, confirm(R.id.edit_width_px, "300", other));
		assertFalse(sp().getBoolean("sp_key_set_custom", false));
		// The other side follows at 4:3, truncated; 1..max inclusive.
		confirm(R.id.edit_width_px, "301", other);
		// 301 * 4 / 3 ≈ 401.33, truncated to 401; a height of 300 gives 300 * 3 / 4 = 225.
		assertEquals("401", other[0]);
		assertArrayEquals(new int[] { 225, 300, 9 }, confirm(R.id.edit_height_px, "300", other));
		assertEquals("225", other[0]);
		assertTrue(sp().getBoolean("sp_key_set_custom", false));
		// 375 gives a height of 500, the bitmap's own height, which is still accepted.
		assertArrayEquals(new int[] { 375, 500, 9 }, confirm(R.id.edit_width_px, "375", other));
		int alerts = ShadowDialog.getShownDialogs().size();
		// 376 gives 501, over the bitmap's 500: the listener is not called, and two more dialogs
		// are counted, the size dialog and an alert naming the limit.
		assertEquals(0, confirm(R.id.edit_width_px, "376", other)[0]);
		assertEquals(alerts + 2, ShadowDialog.getShownDialogs().size());
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
				.toString().contains("500"));
		// A zero height and an empty width are both rejected without calling the listener.
		assertEquals(0, confirm(R.id.edit_height_px, "0", other)[0]);
		assertEquals(0, confirm(R.id.edit_width_px, "", other)[0]);
	}

	@Test
	public void cameraCrop() throws Exception {
		PictureUtils pu = new PictureUtils(main);
		byte[] data = jpeg();
		File out = new File(main.getFilesDir(), "crop.jpg");
		// A landscape frame, square photo, back camera: the middle square, turned upright.
		assertTrue(pu.saveImageToFile(data, out.getPath(), 60, 60, false, false, 0));
		Bitmap b = BitmapFactory.decodeFile(out.getPath());
		assertEquals(60, b.getWidth());
		assertEquals(60, b.getHeight());
		// A portrait photo: the frame turned 90 degrees clockwise, so the red corner goes top right.
		assertTrue(pu.saveImageToFile(data, out.getPath(), 30, 40, false, false, 0));
		b = BitmapFactory.decodeFile(out.getPath());
		assertEquals(30, b.getWidth());
		assertEquals(40, b.getHeight());
		assertEquals(1, corner(b));
		// The front camera's picture is mirrored back first.
		assertTrue(pu.saveImageToFile(data, out.getPath(), 30, 40, false, true, 0));
		b = BitmapFactory.decodeFile(out.getPath());
		assertEquals(40, b.getHeight());
		assertEquals(3, corner(b));
	}
}
