/*
 * Robolectric tests for the guidelines screen and for PrefsActivity: list and folder summaries,
 * the custom size dialog with unit conversion and range checks, folder choice through
 * DirectoryPicker, and the share and store intents. Preferences are changed by tapping rows of the
 * settings ListView. Results are read from the default shared preferences, the preference
 * summaries and PictureUtils sizes. Each helper that taps idles the main looper afterwards, so
 * dialogs and results are in place for the next check.
 */
package com.obbemex.passportphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.activities.PrefsActivity;
import com.obbemex.passportphoto.fragments.GuidelinesFragment;
import com.obbemex.passportphoto.util.PictureUtils;

import java.io.File;

import net.bgreco.DirectoryPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The guidelines screen and the settings screen with its dialogs and folder picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MainActivity main() {
		// Storing the first-run flag as false before the activity is built makes it open as on a
		// later launch.
		sp().edit().putBoolean(Constants.SP_FIRST_RUN, false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		return main;
	}

	private static void drawer(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		idle();
	}

	private static PrefsActivity prefs() {
		PrefsActivity a = Robolectric.buildActivity(PrefsActivity.class).setup().visible().get();
		idle();
		return a;
	}

	/** Taps the preference's row in the settings list. */
	private static void click(PrefsActivity a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == a.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
	}

	private static String summary(PrefsActivity a, String key) {
		return String.valueOf(a.findPreference(key).getSummary());
	}

	/** Opens the custom size dialog, types the values, picks the unit if given and taps OK. */
	private static AlertDialog customSize(PrefsActivity a, String width, String height, int unitId) {
		click(a, "sp_key_custom_photo_dimens");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (unitId != 0) {
			d.findViewById(unitId).performClick();
		}
		((EditText) d.findViewById(R.id.edit_width)).setText(width);
		((EditText) d.findViewById(R.id.edit_height)).setText(height);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	private static String alertTitle() {
		Dialog alert = ShadowDialog.getLatestDialog();
		// Refused sizes show a support-library alert, unlike the platform dialog used for entering
		// the size.
		assertTrue(alert instanceof android.support.v7.app.AlertDialog && alert.isShowing());
		return ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}

	@Test
	public void guidelinesFromDrawer() {
		MainActivity main = main();
		// Drawer item 3 opens the guidelines screen in the main fragment container.
		drawer(main, 3);
		GuidelinesFragment f = (GuidelinesFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer);
		assertEquals("Guidelines", main.getSupportActionBar().getTitle());
		ViewGroup root = (ViewGroup) f.getView().findViewById(R.id.guidelines_root);
		assertEquals(main.getString(R.string.guidelines_text),
				((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString());
		// One view is expected in the ad container.
		assertEquals(1, ((ViewGroup) f.getView().findViewById(R.id.ad_container)).getChildCount());
		assertTrue(root.getPaddingTop() > 0);
	}

	@Test
	public void settingsFromDrawerShowSummaries() {
		MainActivity main = main();
		// Drawer item 5 starts PrefsActivity. The intent is replayed to build that activity, since
		// the shadow only records it.
		drawer(main, 5);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), started.getComponent().getClassName());
		PrefsActivity a = Robolectric.buildActivity(PrefsActivity.class, started).setup().visible().get();
		idle();

		assertEquals("Settings", ((Toolbar) a.findViewById(R.id.my_toolbar)).getTitle());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.ad_container)).getChildCount());
		// With nothing stored, both size summaries read "50 x 50 mm".
		assertEquals("50 x 50 mm", summary(a, "sp_key_photo_dimens"));
		assertEquals("50 x 50 mm", summary(a, "sp_key_custom_photo_dimens"));
		// The folder summaries equal the parents of getOutputMediaFile paths: 98 for photos and 97
		// for prints.
		assertEquals(PictureUtils.getOutputMediaFile(99, 98, a).getParent(), summary(a, "sp_key_photo_loc"));
		assertEquals(PictureUtils.getOutputMediaFile(99, 97, a).getParent(), summary(a, "sp_key_photo_print_loc"));
		assertTrue(((CheckBoxPreference) a.findPreference("sp_key_remove_instructions")).isChecked());
		assertTrue(((CheckBoxPreference) a.findPreference("sp_key_remove_print_instructions")).isChecked());

		Toolbar toolbar = (Toolbar) a.findViewById(R.id.my_toolbar);
		// The toolbar's ImageButton is its navigation button, and tapping it finishes the
		// activity.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void customSizeDialogSavesAndConvertsUnits() {
		PrefsActivity a = prefs();
		// Nothing stored: the dialog starts in inches; switching to mm converts the typed values.
		click(a, "sp_key_custom_photo_dimens");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText w = (EditText) d.findViewById(R.id.edit_width);
		EditText h = (EditText) d.findViewById(R.id.edit_height);
		w.setText("2");
		h.setText("1.5");
		d.findViewById(R.id.radio_mm).performClick();
		assertEquals("50.80", w.getText().toString());
		assertEquals("38.10", h.getText().toString());
		d.findViewById(R.id.radio_inches).performClick();
		assertEquals("2.00", w.getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		// Saved values are stored as typed strings, with the unit under sp_metric.
		customSize(a, "40", "60", R.id.radio_mm);
		assertEquals("40", sp().getString("sp_custom_width", null));
		assertEquals("60", sp().getString("sp_custom_height", null));
		assertEquals("mm", sp().getString("sp_metric", null));
		assertEquals("40 x 60 mm", summary(a, "sp_key_custom_photo_dimens"));

		// Tapping this row makes the custom size the one in use, so getPhotoSize returns it
		// converted to pixels.
		click(a, "sp_key_set_custom");
		PictureUtils pu = new PictureUtils(a);
		assertArrayEquals(new int[] { (int) pu.mmToPixel(40), (int) pu.mmToPixel(60) }, pu.getPhotoSize(true));

		// Inches are saved as typed, but the size used is in millimetres: 1.5 in is 38.1 mm and 2
		// in is 50.8 mm.
		customSize(a, "1.5", "2", R.id.radio_inches);
		assertEquals("1.5 x 2 Inches", summary(a, "sp_key_custom_photo_dimens"));
		pu = new PictureUtils(a);
		assertArrayEquals(new int[] { (int) pu.mmToPixel(38.1f), (int) pu.mmToPixel(50.8f) }, pu.getPhotoSize(true));
	}

	@Test
	public void customSizeRangeChecksInBothUnitsAndFallback() {
		PrefsActivity a = prefs();
		// Each row holds width, height, unit and the expected alert title. The values just outside
		// 10–70 mm, and just outside 0.394–2.756 in, are refused.
		String[][] refused = { { "9.9", "40", "mm", "Incorrect width" }, { "70", "70.1", "mm", "Incorrect height" },
				{ "0.39", "1", "in", "Incorrect width" }, { "1", "2.76", "in", "Incorrect height" } };
		for (String[] c : refused) {
			customSize(a, c[0], c[1], c[2].equals("mm") ? R.id.radio_mm : R.id.radio_inches);
			assertEquals(c[0], c[3], alertTitle());
			ShadowDialog.getLatestDialog().dismiss();
			// A refused size writes nothing.
			assertFalse(sp().contains("sp_custom_width"));
		}
		// The bounds themselves are accepted in both units.
		customSize(a, "10", "70", R.id.radio_mm);
		assertEquals("10 x 70 mm", summary(a, "sp_key_custom_photo_dimens"));
		customSize(a, "0.394", "2.756", R.id.radio_inches);
		assertEquals("0.394 x 2.756 Inches", summary(a, "sp_key_custom_photo_dimens"));

		// Text that does not parse, or an empty field, falls back to 50 x 50 mm.
		customSize(a, "wide", "", 0);
		assertEquals("50", sp().getString("sp_custom_width", null));
		assertEquals("50", sp().getString("sp_custom_height", null));
		assertEquals("mm", sp().getString("sp_metric", null));
		assertEquals("50 x 50 mm", summary(a, "sp_key_custom_photo_dimens"));
	}

	@Test
	public void foldersArePickedWithDirectoryPicker() {
		File root = Environment.getExternalStorageDirectory();
		// Both folders must be newly made under the external storage root for the picker to list
		// them.
		assertTrue(new File(root, "Photos/Passport").mkdirs() && new File(root, "Prints").mkdirs());
		PrefsActivity a = prefs();
		String[][] cases = { { "sp_key_photo_loc", "Photos/Passport" }, { "sp_key_photo_print_loc", "Prints" } };
		for (String[] c : cases) {
			click(a, c[0]);
			Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(DirectoryPicker.class.getName(), request.getComponent().getClassName());
			DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, request).setup().get();
			// The picker's content holds its confirm button first and its folder list second.
			ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
			ListView list = (ListView) content.getChildAt(1);
			// Walks the path one folder at a time, tapping each name in the list.
			for (String name : c[1].split("/")) {
				int i = 0;
				while (!name.equals(list.getAdapter().getItem(i))) {
					i++;
				}
				list.performItemClick(null, i, i);
			}
			((Button) content.getChildAt(0)).performClick();
			assertTrue(picker.isFinishing());
			// The picker's result is fed back by hand. The summary then shows the absolute path,
			// and getOutputMediaFile uses the new folders.
			shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
			idle();
			assertEquals(new File(root, c[1]).getAbsolutePath(), summary(a, c[0]));
		}
		assertEquals(new File(root, "Photos/Passport").getAbsolutePath(),
				PictureUtils.getOutputMediaFile(99, 98, a).getParent());
		assertEquals(new File(root, "Prints").getAbsolutePath(), PictureUtils.getOutputMediaFile(99, 97, a).getParent());
	}

	@Test
	public void tellFriendsSharesAndMoreAppsOpensCompanyPage() {
		PrefsActivity a = prefs();
		// Tell friends wraps an ACTION_SEND with subject and store link in a chooser.
		click(a, "sp_key_tell_friends");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Passport Photo", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(R.string.play_lite_package_url)));

		click(a, "sp_key_more_apps");
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// More apps opens a market search for the publisher name, in quotes.
		assertEquals("market://search?q=pub:\"" + a.getString(R.string.play_company) + "\"", store.getDataString());
	}

	/** Each list value is a 1-based index: its summary is that entry, and it gives the size the entry names. */
	@Test
	public void listSummariesAreOneBasedAndMatchTheSizeUsed() {
		PrefsActivity a = prefs();
		String[] entries = a.getResources().getStringArray(R.array.sp_photo_dimens_entries);
		String[] values = a.getResources().getStringArray(R.array.sp_photo_dimens_values);
		ListPreference size = (ListPreference) a.findPreference("sp_key_photo_dimens");
		for (int i = 0; i < values.length; i++) {
			// Sets each list value in turn, then checks the summary and the size PictureUtils
			// derives from it.
			size.setValue(values[i]);
			assertEquals(entries[i], summary(a, "sp_key_photo_dimens"));
			PictureUtils pu = new PictureUtils(a);
			int[] byValue = pu.getPhotoSize(true);
			String[] textByValue = pu.getPhotoSizeString();
			// The first-run dialog stores the entry itself; the summary shows it as it is.
			sp().edit().putString("sp_key_photo_dimens", entries[i]).commit();
			assertEquals(entries[i], summary(a, "sp_key_photo_dimens"));
			assertArrayEquals(entries[i], byValue, pu.getPhotoSize(true));
			assertArrayEquals(entries[i], textByValue, pu.getPhotoSizeString());
		}
	}
}
