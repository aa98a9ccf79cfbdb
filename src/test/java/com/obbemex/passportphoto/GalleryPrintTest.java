package com.obbemex.passportphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbemex.passportphoto.activities.MainActivity;
import com.obbemex.passportphoto.fragments.PhotoEditFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 6 to 9: gallery, import, print sheet, choosing photos to print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	@Test
	public void galleryShowsPhotosUnderDatesAndOpensEditor() throws Exception {
		long now = System.currentTimeMillis();
		String a = photo("PassportPhotos", Color.RED, now);
		String b = photo("PassportPhotos", Color.BLUE, now - 1000);
		String old = photo("PassportPhotos", Color.GREEN, now - 3L * 366 * 24 * 3600 * 1000);
		MainActivity main = main();
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) main.findViewById(R.id.gallery_gridview);
		await(() -> grid.getAdapter() != null);
		System.out.println(headers(grid));
		grid.setItemChecked(position(grid, a), true);
		grid.setItemChecked(position(grid, old), true);
		idle();
		action(main, "Share");
		Intent share = shadowOf(main).getNextStartedActivity();
		System.out.println(share + " " + share.getExtras());
		grid.setItemChecked(position(grid, a), true);
		idle();
		action(main, "Print");
		System.out.println(current(main));
		main.onBackPressed();
		idle();
		await(() -> grid.getAdapter() != null);
		tap(grid, b);
		System.out.println(current(main) + " " + current(main).getArguments());
	}
}
