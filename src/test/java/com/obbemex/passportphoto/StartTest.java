/*
 * Drives MainActivity through Robolectric to check the drawer, the first-run dialog, the rating
 * prompt and the exit dialog. launch() builds and shows an activity and drains the main looper so
 * its fragment transactions and dialogs are in place; top() drains again before reading
 * fragmentContainer. State kept across launches lives in shared preferences: the first-run flag in
 * the default file, the rating's first-launch time in "apprater".
 */
package com.obbemex.passportphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbemex.library.apprater.AppRaterDB;
import com.obbemex.library.apprater.AppRaterDialogFragment;
import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.activities.PrefsActivity;
import com.obbemex.passportphoto.dialogfragments.FirstRunDialogFragment;
import com.obbemex.passportphoto.fragments.CameraFragment;
import com.obbemex.passportphoto.fragments.GalleryFragment;
import com.obbemex.passportphoto.fragments.GuidelinesFragment;
import com.obbemex.passportphoto.fragments.ShortcutPrintFragment;
import com.obbemex.passportphoto.pictureselector.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Start (drawer, first run), rating and exit, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create through resume; idling then runs what the activity queued, such as
	 * fragment commits.
	 */
	private ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * commit() writes at once, so the flag is false before the next launch and the first-run
	 * dialog stays closed.
	 */
	private void notFirstRun() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Constants.SP_FIRST_RUN, false).commit();
	}

	private Object top(MainActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	@Test
	public void drawerOpensFromHomeAndItsSevenEntriesOpenTheirScreens() {
		notFirstRun();
		// One camera and the camera feature are registered before launch, so the app runs on a
		// device with a camera when entry 1 opens CameraFragment.
		Camera.CameraInfo info = new Camera.CameraInfo();
		ShadowCamera.addCameraInfo(0, info);
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		MainActivity a = launch().get();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		shadowOf(a).clickMenuItem(android.R.id.home);
		android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				drawer.getWidth(), drawer.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// Sixty 16 ms steps (960 ms) with a draw each let the drawer's opening animation finish
		// before isDrawerOpen is checked.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			a.getWindow().getDecorView().draw(screen);
		}
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		ListView list = (ListView) a.findViewById(R.id.left_drawer);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Take photo", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Indexed by drawer position; 2, 5 and 6 start activities instead, so only 0, 1, 3 and 4
		// are looked up.
		Class<?>[] screens = { GalleryFragment.class, CameraFragment.class, null, GuidelinesFragment.class,
				ShortcutPrintFragment.class };
		// Ends on the gallery; the back stack stays empty, so these clicks replace the screen
		// rather than stack it.
		for (int i : new int[] { 3, 4, 1, 0 }) {
			list.performItemClick(null, i, i);
			assertTrue(screens[i].isInstance(top(a)));
		}
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

		// Entry 2 starts PhotoPicker for a result, 5 the preferences activity and 6 this app's
		// store page.
		list.performItemClick(null, 2, 2);
		assertEquals(PhotoPicker.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		list.performItemClick(null, 5, 5);
		assertEquals(PrefsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 6, 6);
		assertEquals("market://details?id=com.obbemex.passportphoto",
				shadowOf(a).getNextStartedActivity().getData().toString());
	}

	@Test
	public void firstRunDialogShowsOnceAndShowsTheSavedCustomSize() {
		// No notFirstRun() here, so the launch shows the dialog tagged dialog_first_run.
		MainActivity a = launch().get();
		DialogFragment first = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_first_run");
		assertTrue(first instanceof FirstRunDialogFragment);
		RadioButton custom = (RadioButton) first.getDialog().findViewById(R.id.radio_custom);
		// Picking custom opens a size dialog; idling lets it show so getLatestDialog returns it.
		custom.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog customDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		customDialog.findViewById(R.id.radio_mm).performClick();
		((TextView) customDialog.findViewById(R.id.edit_width)).setText("40");
		((TextView) customDialog.findViewById(R.id.edit_height)).setText("60");
		customDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String text = ((TextView) first.getDialog().findViewById(R.id.text_dimens)).getText().toString();
		// The confirmed 40 by 60 must appear in the first dialog's size text.
		assertTrue(text, text.contains("40") && text.contains("60"));

		// A second launch in the same test shows no dialog, so the first run was recorded as done.
		MainActivity again = launch().get();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog_first_run"));
	}

	@Test
	public void ratingPromptOnFifthLaunchAfterTwoDays() {
		notFirstRun();
		SharedPreferences rater = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		AppRaterDB db = new AppRaterDB(app);
		// Four launches, then the first-launch time is set three days back (3 × 86,400,000 ms), so
		// the fifth launch brings the prompt while the first four showed none.
		for (int i = 0; i < 4; i++) {
			launch();
		}
		assertFalse(db.isDeadLine(5, 2));
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 86400000L).commit();
		assertNull(ShadowDialog.getLatestDialog());

		MainActivity a = launch().get();
		AppRaterDialogFragment prompt = (AppRaterDialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
		// Remind leaves the don't-show flag off and isDeadLine false again.
		prompt.getDialog().findViewById(R.id.btnRemind).performClick();
		assertFalse(db.isDeadLine(5, 2));
		assertFalse(db.isDontShow());

		// Five more launches bring the prompt back; Rate opens the store page and sets the
		// don't-show flag, so the next launch adds none.
		for (int i = 0; i < 5; i++) {
			a = launch().get();
		}
		prompt = (AppRaterDialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
		prompt.getDialog().findViewById(R.id.btnRate).performClick();
		assertEquals("market://details?id=com.obbemex.passportphoto",
				shadowOf(a).getNextStartedActivity().getData().toString());
		assertTrue(db.isDontShow());
		assertNull(launch().get().getSupportFragmentManager().findFragmentByTag(""));
	}

	@Test
	public void backOnHomeShowsExitDialogAndBackAgainLeavesAfterARecreation() {
		notFirstRun();
		ActivityController<MainActivity> c = launch();
		((ListView) c.get().findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity a = c.recreate().get();
		a.onBackPressed();
		assertTrue(top(a) instanceof GalleryFragment);
		assertNull(ShadowDialog.getLatestDialog());

		// A back on the gallery opens the exit dialog; its positive button opens the pro package's
		// store page.
		a.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("Thank you for using Passport Photo!",
				((TextView) exit.findViewById(R.id.thankYouText)).getText().toString());
		assertNotNull(((android.view.ViewGroup) exit.findViewById(R.id.container)).getChildAt(0));
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.obbemex.passportphoto.pro",
				shadowOf(a).getNextStartedActivity().getData().toString());

		// A back key down in the exit dialog finishes the activity.
		a.onBackPressed();
		exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
