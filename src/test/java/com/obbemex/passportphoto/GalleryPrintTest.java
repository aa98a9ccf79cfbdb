/*
 * Robolectric tests that drive MainActivity through the gallery, the import picker, the print
 * sheet and the shortcut print screen. The photos are JPEGs written to the Pictures folder and
 * registered in the media store by the test. Each test seeds its photos and starts the activity
 * with the first-run flag cleared. It then waits with await for background loaders and page tasks,
 * idling the paused main looper between checks. Helpers read grid headers as "label:count", find
 * views by text or content description, and tap cells, action items and dialog buttons, idling
 * after each tap so posted work runs. Native graphics mode lets the composed print page be checked
 * pixel by pixel.
 */
package com.obbemex.passportphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.fragments.GalleryFragment;
import com.obbemex.passportphoto.fragments.PhotoEditFragment;
import com.obbemex.passportphoto.fragments.PrintFragment;
import com.obbemex.passportphoto.fragments.ShortcutPrintFragment;
import com.obbemex.passportphoto.pictureselector.ImageItem;
import com.obbemex.passportphoto.pictureselector.PhotoPicker;
import com.obbemex.passportphoto.util.PictureUtils;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Gallery, import, print sheet, choosing photos to print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class GalleryPrintTest {

	/**
	 * Runs every task queued on the paused main looper, so clicks, fragment transactions and
	 * posted callbacks have taken effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loaders and page tasks run on background threads: idles the main looper until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds. If the condition still fails after
		// that, the assertTrue below fails the test instead of letting it hang.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A JPEG of one colour in the bucket's folder under Pictures, recorded as the media scanner would. */
	private static String photo(String bucket, int color, long dateTaken) throws Exception {
		// createTempFile gives each photo a fresh random name, so several photos in one bucket
		// never overwrite each other.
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
		// The row is inserted with only its name and MIME type, and the remaining columns are
		// written by an update of the returned row.
		Uri row = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		v.clear();
		v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		// The bucket id comes from the bucket name's hashCode, so every photo in the same bucket
		// shares one id.
		v.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
		// The import test expects this orientation to reach the editor, as "@90".
		v.put(MediaStore.Images.Media.ORIENTATION, 90);
		RuntimeEnvironment.getApplication().getContentResolver().update(row, v, null, null);
		return f.getAbsolutePath();
	}

	private static MainActivity main() {
		// Storing the first-run flag as false before the activity is built makes it open as on a
		// later launch.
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
		// The grid wraps its sectioned adapter, which is unwrapped to count headers and read their
		// views; a header "Recent" holding two photos yields "Recent:2".
		StickyGridHeadersBaseAdapter adapter = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		List<String> h = new ArrayList<String>();
		for (int i = 0; i < adapter.getNumHeaders(); i++) {
			h.add(((TextView) adapter.getHeaderView(i, null, grid)).getText() + ":" + adapter.getCountForHeader(i));
		}
		return h;
	}

	/** The grid position that shows this photo. */
	private static int position(StickyGridHeadersGridView grid, String path) {
		// Positions whose item is not this path are skipped, including header cells. A path that
		// is not in the grid throws an AssertionError naming it.
		for (int i = 0; i < grid.getCount(); i++) {
			if (path.equals(grid.getItemAtPosition(i))) {
				return i;
			}
		}
		throw new AssertionError(path);
	}

	private static void tap(StickyGridHeadersGridView grid, String path) {
		int pos = position(grid, path);
		// Only laid-out cells are children, so the child index is the position minus the first
		// visible position; the photo must be on screen.
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, grid.getItemIdAtPosition(pos));
		idle();
	}

	/** Taps the action (bar or mode) item showing this text. */
	private static void action(MainActivity main, String text) {
		// Searches the whole window, so both action bar items and action mode items are found.
		View v = find(main.getWindow().getDecorView(), text, true);
		assertTrue(text, v != null);
		v.performClick();
		idle();
	}

	private static View find(View v, String text, boolean clickable) {
		// A view matches by its text or by its content description, must be shown, and must be
		// clickable when clickable is true. The search is depth-first and returns the first match.
		if ((v instanceof TextView && text.equals(((TextView) v).getText().toString())
				|| text.equals(v.getContentDescription())) && v.isShown() && (v.isClickable() || !clickable)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, clickable);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String edited(MainActivity main) {
		PhotoEditFragment f = (PhotoEditFragment) current(main);
		// Joins the editor fragment's string and int arguments as "path@n". The gallery test
		// expects b + "@0", and the import test expects own + "@90".
		return f.getArguments().getString(Constants.EXTRA_STRING) + "@" + f.getArguments().getInt(Constants.EXTRA_INT);
	}

	private static StickyGridHeadersGridView grid(MainActivity main, int id) throws InterruptedException {
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) current(main).getView().findViewById(id);
		// Waits until the adapter is set and at least one cell is laid out, because the loader
		// fills the grid off the main thread.
		await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return grid;
	}

	private static List<Object> items(StickyGridHeadersGridView grid) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < grid.getCount(); i++) {
			// Positions with a null item, such as header cells, are left out, so only photo paths
			// remain.
			if (grid.getItemAtPosition(i) != null) {
				items.add(grid.getItemAtPosition(i));
			}
		}
		return items;
	}

	private static AlertDialog dialog() {
		idle();
		// Takes the most recently created dialog and requires it to be on screen.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void galleryShowsPhotosUnderDatesSharesPrintsAndOpensEditor() throws Exception {
		// a and b are recent (b one second older), the Camera photo is outside the expected lists,
		// and old is dated three years back.
		Calendar c = Calendar.getInstance();
		String a = photo("PassportPhotos", Color.RED, c.getTimeInMillis());
		String b = photo("PassportPhotos", Color.BLUE, c.getTimeInMillis() - 1000);
		photo("Camera", Color.BLACK, c.getTimeInMillis());
		c.add(Calendar.YEAR, -3);
		String old = photo("PassportPhotos", Color.GREEN, c.getTimeInMillis());
		MainActivity main = main();
		StickyGridHeadersGridView grid = grid(main, R.id.gallery_gridview);
		// Two sections are expected: "Recent" with a and b, then the year of old with one photo.
		assertEquals(Arrays.asList("Recent:2", c.get(Calendar.YEAR) + ":1"), headers(grid));
		// Photos are listed newest first, and the Camera photo is absent.
		assertEquals(Arrays.asList(a, b, old), items(grid));

		// Checking items puts the grid in selection mode, whose title counts them ("2 Selected").
		grid.setItemChecked(position(grid, a), true);
		grid.setItemChecked(position(grid, old), true);
		idle();
		assertTrue(find(main.getWindow().getDecorView(), "2 Selected", false) != null);
		action(main, "Share");
		// The share intent carries file URIs in grid order, a then old, plus the store link in its
		// text.
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(Arrays.asList(Uri.parse("file://" + a), Uri.parse("file://" + old)),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.play_lite_package_url)));

		// Only b is expected in the print arguments, so the earlier selection of a and old does
		// not carry over into this print.
		grid.setItemChecked(position(grid, b), true);
		idle();
		action(main, "Print");
		assertTrue(Arrays.equals(new String[] { b },
				current(main).getArguments().getStringArray(Constants.EXTRA_STRING_ARRAY)));
		// The before-print dialog's Cancel returns to the gallery.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(current(main) instanceof GalleryFragment);

		// The grid is looked up again after the gallery fragment returns.
		grid = grid(main, R.id.gallery_gridview);
		tap(grid, b);
		assertEquals(b + "@0", edited(main));
	}

	@Test
	public void deleteKeepsListsAndHeadersAligned() throws Exception {
		// 1400000000 is ten digits, so it is read as milliseconds and falls in 1970.
		long now = System.currentTimeMillis();
		String a = photo("PassportPhotos", Color.RED, now);
		String b = photo("PassportPhotos", Color.BLUE, now - 1000);
		String old = photo("PassportPhotos", Color.GREEN, 1400000000L);
		MainActivity main = main();
		StickyGridHeadersGridView grid = grid(main, R.id.gallery_gridview);
		assertEquals(Arrays.asList("Recent:2", "1970:1"), headers(grid));
		grid.setItemChecked(position(grid, old), true);
		grid.setItemChecked(position(grid, a), true);
		idle();
		// Delete removes the checked files a and old. The headers and items must shrink together,
		// and tapping b must still open b, so positions stay matched to photos.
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
		// Photos 7, 14 and 21 days back. Each expected label depends on whether the week crosses
		// into another year or another week numbering.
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
			// Setting the day to 1 before stepping back a month avoids day-of-month overflow, such
			// as March 31 rolling over to early March.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -m);
			photo("PassportPhotos", Color.RED, c.getTimeInMillis());
			// One month back expects "Previous month" and two months back the month's name, unless
			// the date is in an earlier year.
			expect(expected, c.get(Calendar.YEAR) != year ? "" + c.get(Calendar.YEAR)
					: m == 1 ? "Previous month" : month(c));
		}
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.YEAR, -3);
		photo("PassportPhotos", Color.RED, c.getTimeInMillis());
		// The year three years back shows as the number itself.
		expect(expected, "" + (year - 3));
		// 10 digits (seconds) are kept as they are: read as milliseconds, in 1970.
		photo("PassportPhotos", Color.RED, 1400000000L);
		expect(expected, "1970");

		// The expected map keeps first-insertion order, so these labels follow the order in which
		// sections are expected on screen.
		List<String> labels = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : expected.entrySet()) {
			labels.add(e.getKey() + ":" + e.getValue());
		}
		assertEquals(labels, headers(grid(main(), R.id.gallery_gridview)));
	}

	@Test
	public void importListsAlbumsAndOpensThePickedPhotoInTheEditor() throws Exception {
		MainActivity main = main();
		// Drawer item 2 starts PhotoPicker for a result. With no photos stored, the picker only
		// shows the toast.
		drawer(main, 2);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(PhotoPicker.class, pick).setup().visible();
		idle();
		assertEquals("No albums found.", ShadowToast.getTextOfLatestToast());

		long now = System.currentTimeMillis();
		String own = photo("PassportPhotos", Color.RED, now);
		String cam1 = photo("Camera", Color.BLUE, now - 2000);
		String cam2 = photo("Camera", Color.GREEN, now - 1000);
		// Opens the picker again, now with three photos across two buckets.
		drawer(main, 2);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, started.intent).setup().visible().get();
		idle();
		Spinner albums = (Spinner) picker.getSupportActionBar().getCustomView().findViewById(R.id.spinner);
		// Two albums; Camera comes first and is shown first.
		assertEquals(2, albums.getCount());
		assertEquals("Camera", albums.getItemAtPosition(0));
		GridView grid = (GridView) picker.findViewById(R.id.galleryGrid);
		// cam2 is newer than cam1 and is listed first.
		assertEquals(Arrays.asList(cam2, cam1), paths(grid));
		albums.setSelection(1);
		idle();
		assertEquals(Arrays.asList(own), paths(grid));

		// Tapping a photo finishes the picker. Its result is then fed back to the main activity by
		// hand, which opens the editor with orientation 90.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		assertEquals(own + "@90", edited(main));
	}

	/**
	 * Reads each picker cell's ImageItem path, in grid order.
	 */
	private static List<String> paths(GridView grid) {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			paths.add(((ImageItem) grid.getItemAtPosition(i)).getPath());
		}
		return paths;
	}

	private static void drawer(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		idle();
	}

	/** The print page, once composed. */
	private static Bitmap page(MainActivity main) throws InterruptedException {
		// The page task composes off the main thread, so this waits until the ImageView holds a
		// BitmapDrawable.
		final ImageView page = (ImageView) current(main).getView().findViewById(R.id.iv_print_photo);
		await(() -> page.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) page.getDrawable()).getBitmap();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) current(main).getView().findViewById(id)).getText().toString();
	}

	@Test
	public void printSheetShowsInstructionsTilesPhotosSavesAndPrints() throws Exception {
		// dateTaken values of 1 and 2 only set the order; both fall in 1970.
		String red = photo("PassportPhotos", Color.RED, 1);
		String blue = photo("PassportPhotos", Color.BLUE, 2);
		MainActivity main = main();
		// Called directly, as the gallery's Print does. The before-print dialog comes first.
		main.onPrintPhotosSelected(new String[] { red, blue });
		AlertDialog before = dialog();
		assertEquals(main.getString(R.string.dialog_before_print_instructions), message(before));
		// Ticking "Do not show again" and confirming stores the print-instructions preference as
		// false. The default is read as true, so the assertion proves it was written.
		find(before.getWindow().getDecorView(), "Do not show again", true).performClick();
		before.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog guidelines = dialog();
		assertEquals(main.getString(R.string.dialog_print_guidelines), message(guidelines));
		guidelines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sp_key_remove_print_instructions", true));

		PictureUtils pu = new PictureUtils(main);
		Bitmap page = page(main);
		// The page bitmap is exactly the paper size in pixels that PictureUtils gives.
		assertEquals(pu.getPaperSize()[0], page.getWidth());
		assertEquals(pu.getPaperSize()[1], page.getHeight());
		assertEquals("Paper size: 4R", text(main, R.id.paperSizeInfo));
		assertEquals("Photo size: 50mm x 50mm", text(main, R.id.photoSizeInfo));

		action(main, "Save");
		// getOutputMediaFile(99, 97, ...) resolves inside the print folder, the same folder the
		// settings show for the print location. Exactly one file must be there, decoding to the
		// page's width.
		File[] saved = PictureUtils.getOutputMediaFile(99, 97, main).getParentFile().listFiles();
		assertEquals(1, saved.length);
		assertEquals(page.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertEquals("Saved to: ", ShadowToast.getTextOfLatestToast().substring(0, 10));
		// No print folder can be made: nothing is saved, and the sheet stays.
		File file = new File(main.getFilesDir(), "file");
		// A plain file is created and the print folder is set beneath it, so that folder cannot be
		// made.
		assertTrue(file.createNewFile());
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("sp_key_photo_print_loc", file.getPath() + "/Prints").commit();
		action(main, "Save");
		assertTrue(current(main) instanceof PrintFragment);

		// Printing hands the page to the system PrintManager; the only check is its log message.
		action(main, "Print");
		// The host has no print service: the system's print manager says so when handed the job.
		assertTrue(ShadowLog.getLogsForTag("PrintManager").get(0).msg.contains("print not available"));

		// The Guidelines action reopens the guidelines dialog over the sheet.
		action(main, "Guidelines");
		assertEquals(main.getString(R.string.dialog_print_guidelines), message(dialog()));
	}

	@Test
	public void pageRowsColumnsAndBorders() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("sp_key_photo_dimens", "11").putBoolean("sp_key_remove_print_instructions", false).commit();
		int[] colors = { Color.RED, Color.BLUE, Color.GREEN };
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			paths[i] = photo("PassportPhotos", colors[i], i);
		}
		MainActivity main = main();
		// Left before the page is composed (its task held back here): the task stops with the screen.
		List<Runnable> later = new ArrayList<Runnable>();
		// Queues the page task instead of running it, so the screen can be left before the page is
		// composed.
		ShadowPausedAsyncTask.overrideExecutor(later::add);
		main.onPrintPhotosSelected(paths);
		idle();
		main.onBackPressed();
		idle();
		// The held tasks run only after Back. The gallery must still be current afterwards, so the
		// finished task does not bring the sheet back.
		for (int i = 0; i < later.size(); i++) {
			later.get(i).run();
		}
		idle();
		assertTrue(current(main) instanceof GalleryFragment);
		// Restores a real executor so the next page is composed.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		main.onPrintPhotosSelected(paths);
		idle();
		Bitmap page = page(main);
		PictureUtils pu = new PictureUtils(main);
		int w = pu.getPhotoSize(true)[0], h = pu.getPhotoSize(true)[1];
		// Whole photos that fit on each axis. Example: a width of 1200 with w of 500 gives 2
		// columns and a remainder of 200.
		int cols = page.getWidth() / w, rows = page.getHeight() / h;
		assertEquals(2, cols);
		assertEquals(2, rows);
		// Equal gaps around and between the photos; the paths repeat row by row to fill the page.
		int gapX = page.getWidth() % w / (cols + 1), gapY = page.getHeight() % h / (rows + 1);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int left = gapX + c * (w + gapX), top = gapY + r * (h + gapY);
				// Tiles take the paths in row-major order and wrap: with 2 x 2 tiles and 3 photos,
				// the colours are red, blue, green, red. Samples sit 2 px inside the tile's
				// corners.
				near(colors[(r * cols + c) % 3], page.getPixel(left + 2, top + 2));
				near(colors[(r * cols + c) % 3], page.getPixel(left + w - 3, top + h - 3));
				// One pixel left of and above each tile must be white background, so the tiles are
				// drawn without borders overlapping them.
				near(Color.WHITE, page.getPixel(left - 1, top + h / 2));
				near(Color.WHITE, page.getPixel(left + w / 2, top - 1));
			}
		}
		// The bottom-right corner lies beyond the last gap and stays white.
		near(Color.WHITE, page.getPixel(page.getWidth() - 1, page.getHeight() - 1));
	}

	private static void near(int expected, int actual) {
		// The summed channel difference must stay under 60, which allows for JPEG compression and
		// scaling. The hex value of the actual pixel is shown on failure.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
	}

	@Test
	public void choosePhotosToPrintCountsThemAndOpensTheSheet() throws Exception {
		String a = photo("PassportPhotos", Color.RED, 2);
		String b = photo("PassportPhotos", Color.BLUE, 1);
		MainActivity main = main();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		// Runs the transaction now, so current returns the new fragment before the grid has
		// loaded.
		main.getSupportFragmentManager().executePendingTransactions();
		// Before the first load: Select all and Print find nothing to act on.
		current(main).onOptionsItemSelected(new RoboMenuItem(R.id.toggle_checkbox_all));
		current(main).onOptionsItemSelected(new RoboMenuItem(R.id.print_photos));
		StickyGridHeadersGridView grid = grid(main, R.id.shortcut_print_gridview);
		// Print with nothing checked leaves the screen in place.
		action(main, "Print");
		assertTrue(current(main) instanceof ShortcutPrintFragment);
		// A photo added while the screen is open is listed once, as are the others.
		String c = photo("PassportPhotos", Color.GREEN, 3);
		// The media store tells its observers, as it does on a new row.
		RuntimeEnvironment.getApplication().getContentResolver()
				.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		// Waits for the reload after the change notice to list the new photo.
		await(() -> items(grid).size() > 2);
		// Listed newest first by dateTaken: c (3), a (2), b (1).
		assertEquals(Arrays.asList(c, a, b), items(grid));

		// Photos are checked through each cell's CheckBox, and the action bar title counts them.
		check(grid, b);
		assertEquals("1 Selected", main.getSupportActionBar().getTitle());
		// Select all checks every photo; pressed again it unchecks them all.
		action(main, "Select all");
		assertEquals("3 Selected", main.getSupportActionBar().getTitle());
		action(main, "Select all");
		assertEquals("0 Selected", main.getSupportActionBar().getTitle());
		check(grid, a);
		action(main, "Print");
		assertTrue(Arrays.equals(new String[] { a },
				current(main).getArguments().getStringArray(Constants.EXTRA_STRING_ARRAY)));
		// The action bar it leaves still shows the screens' titles.
		assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
	}

	/**
	 * Clicks the CheckBox inside the cell rather than the cell itself; the photo must be on
	 * screen.
	 */
	private static void check(StickyGridHeadersGridView grid, String path) {
		int pos = position(grid, path);
		View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		checkBox(cell).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first CheckBox found, or null if there is none.
	 */
	private static View checkBox(View v) {
		if (v instanceof CheckBox) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = checkBox(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	private static void expect(Map<String, Integer> expected, String label) {
		// Counts one more photo under the label. A label seen again keeps its first position in
		// the LinkedHashMap.
		expected.put(label, expected.containsKey(label) ? expected.get(label) + 1 : 1);
	}

	private static String month(Calendar c) {
		// The full month name in the default locale, indexed by the 0-based Calendar.MONTH.
		return new DateFormatSymbols(Locale.getDefault()).getMonths()[c.get(Calendar.MONTH)];
	}
}
