package com.obbemex.passportphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.fragments.GalleryFragment;
import com.obbemex.passportphoto.fragments.PhotoEditFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 to 9: gallery, import, print sheet, choosing photos to print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class GalleryPrintTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loaders and page tasks run on background threads: idles the main looper until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A JPEG of one colour in the bucket's folder under Pictures, recorded as the media scanner would. */
	private static String photo(String bucket, int color, long dateTaken) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), bucket);
		dir.mkdirs();
		File f = File.createTempFile("IMG_", ".jpg", dir);
		Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri row = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		v.clear();
		v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
		v.put(MediaStore.Images.Media.ORIENTATION, 90);
		RuntimeEnvironment.getApplication().getContentResolver().update(row, v, null, null);
		return f.getAbsolutePath();
	}

	private static MainActivity main() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Constants.SP_FIRST_RUN, false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		return main;
	}

	private static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** The grid's header texts, in order. */
	private static List<String> headers(StickyGridHeadersGridView grid) {
		StickyGridHeadersBaseAdapter adapter = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		List<String> h = new ArrayList<String>();
		for (int i = 0; i < adapter.getNumHeaders(); i++) {
			h.add(((TextView) adapter.getHeaderView(i, null, grid)).getText() + ":" + adapter.getCountForHeader(i));
		}
		return h;
	}

	/** The grid position that shows this photo. */
	private static int position(StickyGridHeadersGridView grid, String path) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (path.equals(grid.getItemAtPosition(i))) {
				return i;
			}
		}
		throw new AssertionError(path);
	}

	private static void tap(StickyGridHeadersGridView grid, String path) {
		int pos = position(grid, path);
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, grid.getItemIdAtPosition(pos));
		idle();
	}

	/** Taps the action (bar or mode) item showing this text. */
	private static void action(MainActivity main, String text) {
		View v = find(main.getWindow().getDecorView(), text);
		assertTrue(text, v != null);
		v.performClick();
		idle();
	}

	private static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " " + v.getVisibility() + " " + v.isShown() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), ind + "  ");
			}
		}
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String edited(MainActivity main) {
		PhotoEditFragment f = (PhotoEditFragment) current(main);
		return f.getArguments().getString(Constants.EXTRA_STRING) + "@" + f.getArguments().getInt(Constants.EXTRA_INT);
	}

	private static StickyGridHeadersGridView grid(MainActivity main, int id) throws InterruptedException {
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) current(main).getView().findViewById(id);
		await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return grid;
	}

	private static List<Object> items(StickyGridHeadersGridView grid) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemAtPosition(i) != null) {
				items.add(grid.getItemAtPosition(i));
			}
		}
		return items;
	}

	private static AlertDialog dialog() {
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void galleryShowsPhotosUnderDatesSharesPrintsAndOpensEditor() throws Exception {
		long now = System.currentTimeMillis();
		String a = photo("PassportPhotos", Color.RED, now);
		String b = photo("PassportPhotos", Color.BLUE, now - 1000);
		String old = photo("PassportPhotos", Color.GREEN, now - 3L * 366 * 24 * 3600 * 1000);
		photo("Camera", Color.BLACK, now);
		MainActivity main = main();
		StickyGridHeadersGridView grid = grid(main, R.id.gallery_gridview);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now - 3L * 366 * 24 * 3600 * 1000);
		assertEquals(Arrays.asList("Recent:2", c.get(Calendar.YEAR) + ":1"), headers(grid));
		assertEquals(Arrays.asList(a, b, old), items(grid));

		grid.setItemChecked(position(grid, a), true);
		grid.setItemChecked(position(grid, old), true);
		idle();
		assertTrue(find(main.getWindow().getDecorView(), "2 Selected") != null);
		action(main, "Share");
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(Arrays.asList(Uri.parse("file://" + a), Uri.parse("file://" + old)),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.play_lite_package_url)));

		grid.setItemChecked(position(grid, b), true);
		idle();
		java.lang.reflect.Field fld0 = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode"); fld0.setAccessible(true);
		View pv = find(main.getWindow().getDecorView(), "Print");
		pv.performClick();
		System.out.println("DBG after click " + fld0.get(grid));
		idle();
		System.out.println("DBG after idle " + fld0.get(grid));
		assertTrue(Arrays.equals(new String[] { b },
				current(main).getArguments().getStringArray(Constants.EXTRA_STRING_ARRAY)));
		// The before-print dialog's Cancel returns to the gallery.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(current(main) instanceof GalleryFragment);

		grid = grid(main, R.id.gallery_gridview);
		java.lang.reflect.Field fld = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode"); fld.setAccessible(true);
		System.out.println("DBG mode " + fld.get(grid));
		dump(main.getWindow().getDecorView(), "");
		tap(grid, b);
		System.out.println(main.getSupportFragmentManager().getFragments() + " " + main.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(b + "@0", edited(main));
	}

	@Test
	public void deleteKeepsListsAndHeadersAligned() throws Exception {
		long now = System.currentTimeMillis();
		String a = photo("PassportPhotos", Color.RED, now);
		String b = photo("PassportPhotos", Color.BLUE, now - 1000);
		String old = photo("PassportPhotos", Color.GREEN, now - 3L * 366 * 24 * 3600 * 1000);
		MainActivity main = main();
		StickyGridHeadersGridView grid = grid(main, R.id.gallery_gridview);
		grid.setItemChecked(position(grid, old), true);
		grid.setItemChecked(position(grid, a), true);
		idle();
		action(main, "Delete");
		assertFalse(new File(a).exists() || new File(old).exists());
		assertTrue(new File(b).exists());
		assertEquals(Arrays.asList("Recent:1"), headers(grid));
		assertEquals(Arrays.asList(b), items(grid));
		tap(grid, b);
		assertEquals(b + "@0", edited(main));
	}

	@Test
	public void dateLabelsAndThirteenDigitCut() throws Exception {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
		// 16 digits (microseconds) are cut to the 13 of milliseconds: taken now.
		photo("PassportPhotos", Color.RED, now.getTimeInMillis() * 1000);
		expected.put("Recent", 1);
		String[] weeks = { "Last week", "Two weeks ago", "Three weeks ago" };
		for (int k = 1; k <= 3; k++) {
			Calendar c = (Calendar) now.clone();
			c.add(Calendar.DAY_OF_MONTH, -7 * k);
			photo("PassportPhotos", Color.RED, c.getTimeInMillis());
			// Late in December the week of year starts again at 1: those weeks get the month name.
			expect(expected, c.get(Calendar.YEAR) != year ? "" + c.get(Calendar.YEAR)
					: c.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR) - k ? weeks[k - 1]
					: month(c));
		}
		for (int m = 1; m <= 2; m++) {
			Calendar c = (Calendar) now.clone();
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -m);
			photo("PassportPhotos", Color.RED, c.getTimeInMillis());
			expect(expected, c.get(Calendar.YEAR) != year ? "" + c.get(Calendar.YEAR)
					: m == 1 ? "Previous month" : month(c));
		}
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.YEAR, -3);
		photo("PassportPhotos", Color.RED, c.getTimeInMillis());
		expect(expected, "" + (year - 3));
		// 10 digits (seconds) are kept as they are: read as milliseconds, in 1970.
		photo("PassportPhotos", Color.RED, 1400000000L);
		expect(expected, "1970");

		List<String> labels = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : expected.entrySet()) {
			labels.add(e.getKey() + ":" + e.getValue());
		}
		assertEquals(labels, headers(grid(main(), R.id.gallery_gridview)));
	}

	private static void expect(Map<String, Integer> expected, String label) {
		expected.put(label, expected.containsKey(label) ? expected.get(label) + 1 : 1);
	}

	private static String month(Calendar c) {
		return new DateFormatSymbols(Locale.getDefault()).getMonths()[c.get(Calendar.MONTH)];
	}
}
