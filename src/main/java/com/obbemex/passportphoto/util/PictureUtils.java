/*
 * Decodes, samples, rotates, mirrors, crops and colour-adjusts images from files, app resources
 * and camera JPEG bytes, and writes the results as JPEGs into folders chosen by shared
 * preferences. It also converts between millimetres, inches, dp and pixels, and turns the stored
 * photo-size and paper-size preferences into pixel sizes and labels. The Context constructor must
 * run first: it stores the context, window size and unit labels in static fields that the static
 * getScaledDrawable and every instance then read, and it records the display density used by the
 * dp conversions. Each save method gets a timestamped path from getOutputMediaFile and reports
 * failure as an empty string, an empty Photo or false. getPhotoSize and getPhotoSizeString map a
 * preference to one of sixteen size types with the same rules, and several methods cast the
 * context to AppCompatActivity, so they need an activity.
 */
package com.obbemex.passportphoto.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.Photo;
import com.obbemex.passportphoto.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureUtils {
	/**
	 * Static, so the most recent PictureUtils(Context) sets it for every instance, including ones
	 * made with the no-argument constructor.
	 */
	private static Context mContext;
	/**
	 * Density scale from DisplayMetrics, filled by getWinParam; it stays 0 when the no-argument
	 * constructor is used.
	 */
	private float logicalDensity;
	/**
	 * Display size in pixels, written only by getWinParam; getScaledDrawable and the one-argument
	 * resizePicture read these cached values instead of querying the display again.
	 */
	private static int winWidth;
	private static int winHeight;
	/**
	 * Localized unit labels. They are appended to size strings and also compared with the stored
	 * sp_metric value, so that preference must hold exactly the same text as these resources.
	 */
	private static String mm;
	private static String inches;
	private static String inchesShortForm;

	/**
	 * Assigns the context first because getWinParam reads mContext; the unit labels come from
	 * string resources of the same context.
	 */
	public PictureUtils(Context context) {
		this.mContext = context;
		getWinParam();
		this.mm = mContext.getResources().getString(
				R.string.millimetres_short_form);
		this.inches = mContext.getResources().getString(R.string.inches);
		this.inchesShortForm = mContext.getResources().getString(
				R.string.inches_short_form);
	}

	/**
	 * Sets nothing: the static fields keep whatever an earlier PictureUtils(Context) stored, and
	 * logicalDensity stays 0, so dpToPixel gives (int) 0.5 = 0 for any dp.
	 */
	public PictureUtils() {
	}

	public float getLogicalDensity() {
		return logicalDensity;
	}

	/**
	 * Recycling frees the pixel memory at once, so any other holder of the same Bitmap can no
	 * longer draw it.
	 */
	public void cleanImageView(ImageView imageView) {
		// Check if imageView is attached to bitmap; a screen shown without a camera has no view.
		if (imageView == null || !(imageView.getDrawable() instanceof BitmapDrawable)) {
			return;
		}

		// Stop all drawing
		BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
				.getDrawable();
		bitmapDrawable.getBitmap().recycle();
		// Detaching the drawable and clearing the view after the recycle leaves the view with no
		// reference to the freed bitmap, so it will not try to draw it.
		bitmapDrawable.setCallback(null);
		imageView.setImageDrawable(null);
	}

	/**
	 * Decodes file to BitmapDrawable, sampled down relative to the window
	 * dimension.
	 * 
	 * @param a
	 *            The activity whose resources are used for the drawable
	 * @param path
	 *            The file path of the photo file
	 * @return the decoded and sampled bitmap drawable
	 */
	public static BitmapDrawable getScaledDrawable(FragmentActivity a,
			String path) {
		// Read in the dimensions of the image on disk
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		float srcWidth = options.outWidth;
		float srcHeight = options.outHeight;

		// The inSampleSize value denote for how much should the original
		// image be sampled down
		int inSampleSize = 1;
		
		// Only the shorter side is compared with the matching window side. With a 1080 × 1920
		// window, a 3000 × 4000 photo gives round(3000 / 1080) = 3, and a 4000 × 3000 photo gives
		// round(3000 / 1920) = 2. If no Context constructor has run, winWidth and winHeight are
		// still 0.
		if (srcHeight > winHeight || srcWidth > winWidth) {
			if (srcWidth > srcHeight) {
				inSampleSize = Math.round(srcHeight / winHeight);
			} else {
				inSampleSize = Math.round(srcWidth / winWidth);
			}
		}

		// A new Options object has inJustDecodeBounds false, so this pass decodes pixels.
		// BitmapFactory rounds inSampleSize down to a power of two, so a value of 3 decodes like
		// 2.
		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inSampleSize = inSampleSize;
		Bitmap sampledBitmap = BitmapFactory.decodeFile(path,
				sampleOptions);
		return new BitmapDrawable(a.getResources(), sampledBitmap);

	}

	/**
	 * Scales a drawable resource to the full cached window width and keeps its aspect ratio. With
	 * winWidth 1080 and a 540 × 300 image the factor is 2.0, so 600 is both the new height and the
	 * return value, which callers can use to size the layout.
	 */
	@SuppressLint("NewApi")
	public int resizePicture(ImageView imgView, int pictureId) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				mContext.getResources(), pictureId);
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		float scaleFactor = (float) winWidth / (float) imageWidth;
		int newHeight = (int) (imageHeight * scaleFactor);

		bitmap = Bitmap.createScaledBitmap(bitmap, winWidth, newHeight, true);
		imgView.setImageBitmap(bitmap);

		return newHeight;
	}

	/**
	 * Stretches the resource to exactly reqWidth × reqHeight, so the aspect ratio changes whenever
	 * the two ratios differ; CENTER_INSIDE then fits that bitmap within the view.
	 */
	public void resizePicture(ImageView imgView, int pictureId, int reqWidth,
			int reqHeight) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				mContext.getResources(), pictureId);
		bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgView.setImageBitmap(bitmap);

	}

	/**
	 * Caches the display size in winWidth and winHeight and the density in logicalDensity. Before
	 * API 13 it takes the display from the activity's WindowManager, which needs mContext to be an
	 * AppCompatActivity; from API 13 on it uses the window system service and Display.getSize.
	 */
	@SuppressLint("NewApi")
	private void getWinParam() {
		Display display;
		int width = 0;
		int height = 0;
		Point size = new Point();
		DisplayMetrics outMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

			display = ((AppCompatActivity) this.mContext).getWindowManager()
					.getDefaultDisplay();
			display.getMetrics(outMetrics);
			width = display.getWidth();
			height = display.getHeight();
		} else {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			display.getMetrics(outMetrics);
			display.getSize(size);
			width = size.x;
			height = size.y;
		}

		winWidth = width;
		winHeight = height;
		logicalDensity = outMetrics.density;
	}

	/**
	 * Queries the display again on every call rather than returning the cached winWidth, so it
	 * reflects the current rotation; the pre-API-13 path needs an AppCompatActivity.
	 */
	@SuppressLint("NewApi")
	public int getWinWidth() {
		Display display;
		int width = 0;
		Point size = new Point();
		DisplayMetrics outMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

			display = ((AppCompatActivity) this.mContext).getWindowManager()
					.getDefaultDisplay();
			display.getMetrics(outMetrics);
			width = display.getWidth();
		} else {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			display.getMetrics(outMetrics);
			display.getSize(size);
			width = size.x;
		}

		return width;
	}

	/**
	 * Same query as getWinWidth, returning the height.
	 */
	@SuppressLint("NewApi")
	public int getWinHeight() {
		Display display;
		int height = 0;
		Point size = new Point();
		DisplayMetrics outMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

			display = ((AppCompatActivity) this.mContext).getWindowManager()
					.getDefaultDisplay();
			display.getMetrics(outMetrics);
			height = display.getHeight();
		} else {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			display.getMetrics(outMetrics);
			display.getSize(size);
			height = size.y;
		}

		return height;
	}

	/** Create a File for saving an image */
	@SuppressLint("SimpleDateFormat")
	public static File getOutputMediaFile(int type, int dir, Context ctx) {
		File mediaFile = null;
		File mediaStorageDir = null;
		// Both folder preferences default to an empty string, which selects the Pictures fallback
		// described below; only the entry that matches dir is used.
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String photoPath = sharedPref.getString("sp_key_photo_loc", "");
		String printPath = sharedPref.getString("sp_key_photo_print_loc", "");
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
		} else if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
		}

		// PASSPORT_PHOTO_DIR uses the photo folder preference and PASSPORT_PHOTO_PRINTS_DIR the print
		// folder preference. An empty preference falls back to a folder under the public Pictures
		// directory.
		if (dir == Constants.PASSPORT_PHOTO_DIR) {
			if (photoPath.equals("")) {
				// This location works best if you want the created images to be
				// shared
				// between applications and persist after your app has been
				// uninstalled.
				mediaStorageDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						"PassportPhotos");
			} else {
				mediaStorageDir = new File(photoPath);
			}
		} else if (dir == Constants.PASSPORT_PHOTO_PRINTS_DIR) {
			if (printPath.equals("")) {
				// This location works best if you want the created images to be
				// shared
				// between applications and persist after your app has been
				// uninstalled.
				mediaStorageDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						"PassportPhotoPrints");
			} else {
				mediaStorageDir = new File(printPath);
			}
		}

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// A folder that cannot be created yields null, which the save methods in this class
			// turn into an empty result before any write.
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Only MEDIA_TYPE_IMAGE produces a file; any other type returns null after the folder has
		// been created. Names have one-second resolution, so two calls within the same second get
		// the same path.
		if (type == Constants.MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}

		return mediaFile;
	}

	/**
	 * Picks the sample factor from the shorter source side and the matching requested side. The
	 * division is between ints, so it truncates before Math.round: 3000 × 4000 against 1000 × 1000
	 * gives 3000 / 1000 = 3, and 2999 / 1000 gives 2. A source that fits within the requested size
	 * keeps 1.
	 */
	public int calculateInSampleSize(int srcWidth, int srcHeight, int reqWidth,
			int reqHeight) {
		// The inSampleSize value denote for how much should the original
		// image be sampled down
		int inSampleSize = 1;

		if (srcHeight > reqHeight || srcWidth > reqWidth) {
			if (srcWidth > srcHeight) {
				inSampleSize = Math.round(srcHeight / reqHeight);
			} else {
				inSampleSize = Math.round(srcWidth / reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * Decodes the file at full resolution and returns a drawable with the contrast and brightness
	 * levels from Constants applied.
	 */
	public BitmapDrawable autoAdjustBitmapFromFile(String path) {
		// Read in the dimensions of the image on disk
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Passing the source size as the requested size makes calculateInSampleSize return 1, so
		// the image is not sampled down.
		options.inSampleSize = calculateInSampleSize(options.outWidth,
				options.outHeight, options.outWidth, options.outHeight);

		options.inJustDecodeBounds = false;
		Bitmap bitmapOrg = BitmapFactory.decodeFile(path, options);
		Bitmap newBitmap = changeBitmapContrastBrightness(bitmapOrg, Constants.CONTRAST_LEVEL,
				Constants.BRIGHTNESS_LEVEL);

		return new BitmapDrawable(mContext.getResources(), newBitmap);
	}

	/**
	 * Decodes the file sampled toward reqWidth × reqHeight, rotates it by rotation degrees and
	 * then mirrors it: a flip of -1 reverses the x axis and 1 leaves it unchanged. The result is
	 * null when createBitmap throws IllegalArgumentException, for example when a flip of 0
	 * collapses the width.
	 */
	public Bitmap rotateAndFlipBitmapCW(String path, int rotation, int flip,
			int reqWidth, int reqHeight) {
		// Read in the dimensions of the image on disk
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		// postScale runs after postRotate, so the mirror applies to the already-rotated image.
		matrix.postScale(flip, 1);

		options.inSampleSize = calculateInSampleSize(options.outWidth,
				options.outHeight, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		Bitmap bitmapOrg = BitmapFactory.decodeFile(path, options);
		Bitmap newBitmap = null;
		try {
			newBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
					bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
		} catch (IllegalArgumentException e) {
		}

		return newBitmap;
	}

	/**
	 * Decodes a sampled bitmap and rotates it by orientation degrees; a file that cannot be
	 * decoded leaves bitmapOrg null, and the NullPointerException handler then returns null.
	 */
	public Bitmap decodeSampledBitmapFromFile(String path, int orientation,
			int reqWidth, int reqHeight) {
		// Read in the dimensions of the image on disk
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);

		options.inSampleSize = calculateInSampleSize(options.outWidth,
				options.outHeight, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		Bitmap bitmapOrg = BitmapFactory.decodeFile(path, options);
		Bitmap newBitmap = null;
		try {
			// After a full decode, outWidth and outHeight hold the sampled bitmap's size, so the
			// region passed here covers the whole decoded bitmap.
			newBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, options.outWidth,
					options.outHeight, matrix, true);
		} catch (IllegalArgumentException e) {
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			newBitmap = null;
		}

		return newBitmap;
	}

	/**
	 * Decodes at full resolution and stretches to exactly reqWidth × reqHeight without keeping the
	 * aspect ratio.
	 */
	public Bitmap getBitmapToPrint(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap bitmapOrg = BitmapFactory.decodeFile(path, bmOptions);

		return Bitmap.createScaledBitmap(bitmapOrg, reqWidth, reqHeight, true);
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 +
	 * 0.5 = 11.
	 */
	public int dpToPixel(int dp) {
		return (int) (dp * this.logicalDensity + 0.5);
	}

	/**
	 * Subtracts 0.5 and truncates before dividing, then truncates again: 100 px at density 2 gives
	 * (int) 99.5 = 99, then 99 / 2 = 49.5, then 49.
	 */
	public int pixelToDp(float px) {
		return (int) ((int) (px - 0.5) / this.logicalDensity);
	}

	/**
	 * applyDimension converts millimetres through the horizontal xdpi, and the result is rounded
	 * up: 50 mm at 320 xdpi is 50 × 320 / 25.4 ≈ 629.9, returned as 630.
	 */
	public float mmToPixel(float mm) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm,
				mContext.getResources().getDisplayMetrics());

		return (float) Math.ceil(px);
	}

	/**
	 * The inverse of mmToPixel using xdpi, rounded down: 630 px at 320 xdpi gives about 50.006,
	 * returned as 50.
	 */
	public float pixelToMm(float px) {
		float mm = px
				/ mContext.getResources().getDisplayMetrics().xdpi
				* 25.4f;

		return (float) Math.floor(mm);
	}

	/**
	 * Unlike mmToPixel this rounds down: 1.5 in at 320 xdpi gives 480.
	 */
	public float inToPixel(float in) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, in,
				mContext.getResources().getDisplayMetrics());

		return (float) Math.floor(px);
	}

	/**
	 * Commas become dots so that either decimal separator parses, and Locale.US forces a dot in
	 * the output so the text can be parsed again with Float.parseFloat: "50,8" gives 2.0 and then
	 * "2.00".
	 */
	public String mmToInches(String mm) {
		float result = Float.parseFloat(mm.replaceAll(",", ".")) / 25.4f;
		return String.format(Locale.US, "%.2f", result);
	}

	/**
	 * Same separator handling as mmToInches: "1.5" gives 38.1, returned as "38.10"; getPhotoSize
	 * parses this text back into a float.
	 */
	public String inchesToMm(String inches) {
		float result = Float
				.parseFloat(inches.replaceAll(",", ".")) * 25.4f;
		return String.format(Locale.US, "%.2f", result);
	}

	/**
	 * Uses getByteCount where the SDK check allows it; otherwise it multiplies row stride by
	 * height, which counts any row padding.
	 */
	@SuppressLint("NewApi")
	public int getSizeInBytes(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return bitmap.getByteCount();
		else
			return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Draws bmp into a new bitmap of the same size and config through a ColorMatrix filter and
	 * leaves bmp unchanged. The scale is ((100 + contrast) / 100)², so a contrast of 10 gives
	 * 1.21, and a contrast of 0 with a brightness of 0 reproduces the image.
	 */
	public Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast,
			float brightness) {
		float scale = (float) Math.pow(((100 + contrast) / 100), 2);
		// Each of R, G and B becomes scale × channel + brightness, with brightness on the 0–255
		// channel scale, and alpha passes through unchanged.
		ColorMatrix cm = new ColorMatrix(new float[] {
				scale, 0, 0, 0, brightness, 0, scale, 0, 0, brightness, 0, 0,
				scale, 0, brightness, 0, 0, 0, 1, 0 });

		Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				bmp.getConfig());

		Canvas canvas = new Canvas(ret);

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bmp, 0, 0, paint);

		return ret;
	}

	/**
	 * Draws bmp stretched into rect on a new w × h canvas and writes it as a JPEG into the photo
	 * folder. The Photo gets a path and size only when the write succeeds; on any exception it
	 * comes back without them.
	 */
	public Photo saveBitmapToFile(Bitmap bmp, RectF rect, int w, int h,
			int quality) {
		// quality is on a 0–10 scale and JPEG compression expects 0–100, so 8 becomes 80.
		int compressQuality = quality * 10;
		Photo photo = new Photo();
		File pictureFile = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
				Constants.PASSPORT_PHOTO_DIR, mContext);
		boolean success = true;
		// No folder to write to: the Photo comes back empty, as on any other failure.
		if (pictureFile == null) {
			return photo;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			Bitmap ret = Bitmap.createBitmap(w, h, bmp.getConfig());
			Canvas canvas = new Canvas(ret);
			// A null source rect means the whole of bmp is scaled into rect, while parts of the
			// canvas outside rect keep the new bitmap's initial pixels.
			canvas.drawBitmap(bmp, null, rect, null);

			ret.compress(Bitmap.CompressFormat.JPEG, compressQuality, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		}

		if (success) {
			photo.setFilePath(pictureFile.getAbsolutePath());
			// The size is read from the written file, so it reflects the JPEG's compressed size.
			photo.setFileSize(bytesToKb(pictureFile.length()));
		}

		return photo;
	}

	/**
	 * Divides by 1000, not 1024: 2048 bytes gives 2.048.
	 */
	public double bytesToKb(long b) {
		return b * 0.001;
	}

	public String saveBitmapToFile(Bitmap bmp, int w, int h) {
		String newPath = "";
		// Writes into the photo folder at JPEG quality 100; w and h are not used.
		File pictureFile = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
				Constants.PASSPORT_PHOTO_DIR, mContext);
		boolean success = true;
		if (pictureFile == null) {
			return newPath;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);

			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		}

		if (success) {
			newPath = pictureFile.getAbsolutePath();
		}

		return newPath;
	}

	/**
	 * Crops the camera JPEG in data to the w:h aspect, scales it so the output takes the requested
	 * size, mirrors it for the front camera, rotates it, and writes it to path at JPEG quality
	 * 100. Only stream failures return false; exceptions from decoding or cropping reach the
	 * caller.
	 */
	public boolean saveImageToFile(byte[] data, String path, int w, int h,
			boolean isFrontCamOnly, boolean isFrontFacing, int heightOfBars) {
		File pictureFile = new File(path);
		boolean success = true;
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Get the dimensions of the image
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		int newWidth, newHeight;
		int offsetX = heightOfBars;
		int offsetY = 0;

		// For a portrait frame, w and h are swapped so that the ratios below are measured along
		// the frame's own axes.
		if (srcHeight > srcWidth) {
			int temp = w;
			w = h;
			h = temp;
		}

		// Landscape frame: the crop takes the full height and a width of height × h / w. For a
		// 1920 × 1080 frame with w = 400 and h = 500 that is 1350 × 1080; if the width would
		// exceed the frame, width becomes the limit and height is derived from it instead.
		if (srcWidth > srcHeight) {
			newHeight = srcHeight;
			newWidth = (int) (newHeight * ((float) h / (float) w));
			if (newWidth > srcWidth) {
				newWidth = srcWidth;
				newHeight = (int) (newWidth * ((float) w / (float) h));
			}

			// The crop starts heightOfBars pixels further along x; when that pushes its right edge
			// past the frame it is centred instead.
			offsetX += (srcHeight - newWidth) / 2;
			if ((offsetX + newWidth) > srcWidth) {
				offsetX = (srcWidth - newWidth) / 2;
			}
		} else if (srcWidth == srcHeight) {
			if (w > h) {
				newHeight = srcHeight;
				newWidth = (int) (newHeight * ((float) h / (float) w));

				offsetX += (srcWidth - newWidth) / 2;
			} else {
				newWidth = srcWidth;
				newHeight = (int) (newWidth * ((float) w / (float) h));

				offsetY = (srcHeight - newHeight) / 2;
			}
		} else {
			// Portrait frame: the crop spans the full width, its height is width × w / h, and it
			// is centred vertically with no bar offset.
			offsetX = 0;

			if (w > h) {
				newWidth = srcWidth;
				newHeight = (int) (newWidth * ((float) w / (float) h));

				offsetY = (srcHeight - newHeight) / 2;
			} else {
				newWidth = srcWidth;
				newHeight = (int) (newWidth * ((float) w / (float) h));

				offsetY = (srcHeight - newHeight) / 2;
			}
		}

		// Negative offsets arise when the crop is larger than the frame on that axis; starting at
		// 0 keeps the origin inside the bitmap.
		if (offsetX < 0) {
			offsetX = 0;
		}

		if (offsetY < 0) {
			offsetY = 0;
		}

		// set the appropriate scale
		float scaleHeight;
		float scaleWidth;

		// The crop's longer side maps to the target side that ends up vertical after the rotation.
		// In the 1920 × 1080 example the scale is 500 / 1350 ≈ 0.37, so the 1350 × 1080 crop
		// becomes 500 × 400 and, after the 90-degree turn, 400 × 500 = w × h.
		if (srcWidth > srcHeight) {
			scaleHeight = (float) h / (float) newWidth;
			scaleWidth = scaleHeight;
		} else {
			scaleWidth = (float) w / (float) newHeight;
			scaleHeight = scaleWidth;
		}

		Matrix matrix = new Matrix();
		// A negative x scale mirrors the front camera image. For a landscape frame the x offset is
		// reset: to heightOfBars for a square target, or to the activity's own bar height for a
		// tall target, while a wide target keeps the earlier offset. A portrait frame starts at x
		// = 0.
		if (isFrontFacing) {
			matrix.postScale(-scaleWidth, scaleHeight);
			if (srcWidth > srcHeight) {
				if (w == h) {
					offsetX = heightOfBars;
				} else if (w < h) {
					offsetX = getHeightOfBars();
				}
			} else {
				offsetX = 0;
			}
		} else {
			matrix.postScale(scaleWidth, scaleHeight);
		}

		// Without the 90-degree turn the crop is taken in the other orientation, so its size and
		// offsets swap axes instead.
		if (!isFrontCamOnly) {
			matrix.postRotate(90);
		} else {
			int temp = newWidth;
			newWidth = newHeight;
			newHeight = temp;

			int temp2 = offsetX;
			offsetX = offsetY;
			offsetY = temp2;
		}

		// On a device with a back camera this 270-degree turn combines with the earlier 90 to make
		// 360, so a portrait frame is not rotated overall.
		if (srcHeight > srcWidth) {
			matrix.postRotate(270);
		}

		// Decode the file to bitmap
		options.inJustDecodeBounds = false;
		Bitmap bitmapOrg = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);

		// createBitmap throws IllegalArgumentException if the region leaves the bitmap, so an
		// oversized crop is cut to the frame and one that merely overflows is re-centred.
		if (offsetX + newWidth > srcWidth) {
			if (newWidth > srcWidth) {
				newWidth = srcWidth;
				offsetX = 0;
			} else {
				offsetX = (srcWidth - newWidth) / 2;
			}
		}

		if (offsetY + newHeight > srcHeight) {
			if (newHeight > srcHeight) {
				newHeight = srcHeight;
				offsetY = 0;
			} else {
				offsetY = (srcHeight - newHeight) / 2;
			}
		}

		// Crop, scale and rotate the picture
		Bitmap newBitmap = Bitmap.createBitmap(bitmapOrg, offsetX, offsetY,
				newWidth, newHeight, matrix, true);

		// A failure to open or write the stream returns false and leaves the file incomplete or
		// absent.
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);

			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		}

		return success;
	}

	/**
	 * Same orientation handling as saveImageToFile but with no crop or scale: the whole frame is
	 * mirrored for the front camera, rotated and written to path at quality 100.
	 */
	public boolean saveImageToFile2(byte[] data, String path,
			boolean isFrontCamOnly, boolean isFrontFacing) {
		File pictureFile = new File(path);
		boolean success = true;
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Get the dimensions of the image
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;

		// Create a new matrix for the modification
		Matrix matrix = new Matrix();
		if (isFrontFacing) {
			matrix.postScale(-1, 1);
		}

		if (!isFrontCamOnly) {
			matrix.postRotate(90);
		}

		// As in saveImageToFile, a portrait frame on a device with a back camera gets 90 + 270 =
		// 360 degrees.
		if (srcHeight > srcWidth) {
			matrix.postRotate(270);
		}

		// Decode the file to bitmap
		options.inJustDecodeBounds = false;
		Bitmap bitmapOrg = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);

		// The region is the full decoded frame, so the output size is the frame size, with its
		// axes swapped whenever the net rotation is 90 or 270 degrees.
		Bitmap newBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, srcWidth,
				srcHeight, matrix, true);

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);

			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		}

		return success;
	}

	/**
	 * Same write path as saveBitmapToFile(Bitmap, int, int), but the target is the print folder.
	 */
	public String savePrintToFile(Bitmap bmp) {
		String newPath = "";
		// Writes into the print folder and returns an empty string on failure.
		File pictureFile = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
				Constants.PASSPORT_PHOTO_PRINTS_DIR, mContext);
		boolean success = true;
		if (pictureFile == null) {
			return newPath;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);

			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		}

		if (success) {
			newPath = pictureFile.getAbsolutePath();
		}

		return newPath;
	}

	/**
	 * Returns {width, height} in pixels for the chosen photo size, either from the custom width
	 * and height preferences or from a preset chosen by sp_key_photo_dimens. isForPrint changes
	 * only types 1 and 3, which switch from fixed pixel constants to millimetre sizes.
	 */
	public int[] getPhotoSize(boolean isForPrint) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isCustom = sp.getBoolean("sp_key_set_custom", false);
		int pxWidth = 0;
		int pxHeight = 0;
		int[] result = new int[2];
		String metric = sp.getString("sp_metric", this.mm);
		Resources res = mContext.getResources();

		if (isCustom) {
			String width = sp.getString("sp_custom_width", "50");
			String height = sp.getString("sp_custom_height", "50");
			// Both values are parsed before the unit is checked, so the custom fields must hold
			// text that Float.parseFloat accepts for either unit.
			float fWidth = Float.parseFloat(width);
			float fHeight = Float.parseFloat(height);
			// A stored unit matching neither label leaves the result at 0 × 0. The inches path
			// goes through the dot-formatted text from inchesToMm back to a float.
			if (metric.equals(this.mm)) {
				pxWidth = (int) mmToPixel(fWidth);
				pxHeight = (int) mmToPixel(fHeight);
			} else if (metric.equals(this.inches)) {
				pxWidth = (int) mmToPixel(Float.parseFloat(inchesToMm(width)));
				pxHeight = (int) mmToPixel(Float
						.parseFloat(inchesToMm(height)));
			}
		} else {
			// The preset may be stored as a number or as text containing one of the photo_dimens
			// labels; parseInt decides which path is taken.
			String photoDimens = sp.getString("sp_key_photo_dimens", mContext
					.getResources().getString(R.string.sp_photo_dimens_default));
			int iPhotoDimens = 1;
			int typeOfDimens = 1;
			boolean isNumber = true;

			try {
				iPhotoDimens = Integer.parseInt(photoDimens);
			} catch (NumberFormatException e) {
				isNumber = false;
			}

			// Numbers map to types 1–13; any number not listed gives type 3. Types 14–16 can only
			// come from the text path.
			if (isNumber) {
				if (iPhotoDimens == 1 || iPhotoDimens == 6
						|| iPhotoDimens == 21 || iPhotoDimens == 22
						|| iPhotoDimens == 30
						|| (iPhotoDimens >= 38 && iPhotoDimens <= 40)
						|| iPhotoDimens == 53 || iPhotoDimens == 54
						|| iPhotoDimens == 56 || iPhotoDimens == 57) {
					typeOfDimens = 1;
				} else if (iPhotoDimens == 11) {
					typeOfDimens = 2;
				} else if (iPhotoDimens == 3) {
					typeOfDimens = 4;
				} else if (iPhotoDimens == 2 || iPhotoDimens == 7
						|| iPhotoDimens == 20 || iPhotoDimens == 28) {
					typeOfDimens = 5;
				} else if (iPhotoDimens == 8 || iPhotoDimens == 13) {
					typeOfDimens = 6;
				} else if (iPhotoDimens == 12) {
					typeOfDimens = 7;
				} else if (iPhotoDimens == 16) {
					typeOfDimens = 8;
				} else if (iPhotoDimens == 19 || iPhotoDimens == 59) {
					typeOfDimens = 9;
				} else if (iPhotoDimens == 31) {
					typeOfDimens = 10;
				} else if (iPhotoDimens == 46) {
					typeOfDimens = 11;
				} else if (iPhotoDimens == 49) {
					typeOfDimens = 12;
				} else if (iPhotoDimens == 55) {
					typeOfDimens = 13;
				} else {
					typeOfDimens = 3;
				}
			} else {
				// The labels are tried in order and the first one contained in the text wins, so a
				// label that contains another must come earlier; text matching none keeps type 1.
				if (photoDimens.contains(res.getString(R.string.photo_dimens_1))) {
					typeOfDimens = 1;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_2))) {
					typeOfDimens = 2;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_3))) {
					typeOfDimens = 3;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_4))) {
					typeOfDimens = 4;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_5))) {
					typeOfDimens = 5;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_6))) {
					typeOfDimens = 6;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_7))) {
					typeOfDimens = 7;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_8))) {
					typeOfDimens = 8;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_9))) {
					typeOfDimens = 9;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_10))) {
					typeOfDimens = 10;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_11))) {
					typeOfDimens = 11;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_12))) {
					typeOfDimens = 12;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_13))) {
					typeOfDimens = 13;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_14))) {
					typeOfDimens = 14;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_15))) {
					typeOfDimens = 15;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_16))) {
					typeOfDimens = 16;
				}
			}

			// Most types convert millimetres with mmToPixel, types 4 and 6 use inToPixel, and the
			// results therefore depend on the display's xdpi.
			switch (typeOfDimens) {
			case 1:
				if (isForPrint) {
					pxWidth = (int) mmToPixel(50f);
					pxHeight = (int) mmToPixel(50f);
				} else {
					pxWidth = Constants.WIDTH_PX_US;
					pxHeight = Constants.HEIGHT_PX_US;
				}
				break;
			case 2:
				pxWidth = (int) mmToPixel(50f);
				pxHeight = (int) mmToPixel(70f);
				break;
			case 3:
				if (isForPrint) {
					pxWidth = (int) mmToPixel(35f);
					pxHeight = (int) mmToPixel(45f);
				} else {
					pxWidth = Constants.WIDTH_PX_SG;
					pxHeight = Constants.HEIGHT_PX_SG;
				}
				break;
			case 4:
				pxWidth = (int) inToPixel(1.5f);
				pxHeight = (int) inToPixel(1.5f);
				break;
			case 5:
				pxWidth = (int) mmToPixel(40f);
				pxHeight = (int) mmToPixel(50f);
				break;
			case 6:
				pxWidth = (int) inToPixel(1.5f);
				pxHeight = (int) inToPixel(2.5f);
				break;
			case 7:
				pxWidth = (int) mmToPixel(33f);
				pxHeight = (int) mmToPixel(48f);
				break;
			case 8:
				pxWidth = (int) mmToPixel(36f);
				pxHeight = (int) mmToPixel(47f);
				break;
			case 9:
				pxWidth = (int) mmToPixel(40f);
				pxHeight = (int) mmToPixel(60f);
				break;
			case 10:
				pxWidth = (int) mmToPixel(35f);
				pxHeight = (int) mmToPixel(50f);
				break;
			case 11:
				pxWidth = (int) mmToPixel(30f);
				pxHeight = (int) mmToPixel(40f);
				break;
			case 12:
				pxWidth = (int) mmToPixel(40f);
				pxHeight = (int) mmToPixel(40f);
				break;
			case 13:
				pxWidth = (int) mmToPixel(50f);
				pxHeight = (int) mmToPixel(60f);
				break;
			case 14:
				pxWidth = (int) mmToPixel(30f);
				pxHeight = (int) mmToPixel(35f);
				break;
			case 15:
				pxWidth = (int) mmToPixel(51f);
				pxHeight = (int) mmToPixel(51f);
				break;
			case 16:
				pxWidth = (int) mmToPixel(45f);
				pxHeight = (int) mmToPixel(45f);
				break;

			default:
				pxWidth = (int) mmToPixel(50f);
				pxHeight = (int) mmToPixel(50f);
				break;
			}
		}

		result[0] = pxWidth;
		result[1] = pxHeight;

		return result;
	}

	/**
	 * Builds {width, height} labels for the same choice that getPhotoSize resolves. The type
	 * mapping is repeated here, so a change to one method's table must also be made in the other.
	 */
	public String[] getPhotoSizeString() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isCustom = sp.getBoolean("sp_key_set_custom", false);
		String sWidth = "0";
		String sHeight = "0";
		String[] result = new String[2];
		String metric = sp.getString("sp_metric", this.mm);
		Resources res = mContext.getResources();

		if (isCustom) {
			String width = sp.getString("sp_custom_width", "50");
			String height = sp.getString("sp_custom_height", "50");

			// Custom sizes echo the stored text unchanged with the unit label; a unit matching
			// neither label leaves "0" for both.
			if (metric.equals(this.mm)) {
				sWidth = width + mm;
				sHeight = height + mm;
			} else if (metric.equals(this.inches)) {
				sWidth = width + inchesShortForm;
				sHeight = height + inchesShortForm;
			}
		} else {
			String photoDimens = sp.getString("sp_key_photo_dimens", mContext
					.getResources().getString(R.string.sp_photo_dimens_default));
			int iPhotoDimens = 1;
			int typeOfDimens = 1;
			boolean isNumber = true;

			try {
				iPhotoDimens = Integer.parseInt(photoDimens);
			} catch (NumberFormatException e) {
				isNumber = false;
			}

			if (isNumber) {
				if (iPhotoDimens == 1 || iPhotoDimens == 6
						|| iPhotoDimens == 21 || iPhotoDimens == 22
						|| iPhotoDimens == 30
						|| (iPhotoDimens >= 38 && iPhotoDimens <= 40)
						|| iPhotoDimens == 53 || iPhotoDimens == 54
						|| iPhotoDimens == 56 || iPhotoDimens == 57) {
					typeOfDimens = 1;
				} else if (iPhotoDimens == 11) {
					typeOfDimens = 2;
				} else if (iPhotoDimens == 3) {
					typeOfDimens = 4;
				} else if (iPhotoDimens == 2 || iPhotoDimens == 7
						|| iPhotoDimens == 20 || iPhotoDimens == 28) {
					typeOfDimens = 5;
				} else if (iPhotoDimens == 8 || iPhotoDimens == 13) {
					typeOfDimens = 6;
				} else if (iPhotoDimens == 12) {
					typeOfDimens = 7;
				} else if (iPhotoDimens == 16) {
					typeOfDimens = 8;
				} else if (iPhotoDimens == 19 || iPhotoDimens == 59) {
					typeOfDimens = 9;
				} else if (iPhotoDimens == 31) {
					typeOfDimens = 10;
				} else if (iPhotoDimens == 46) {
					typeOfDimens = 11;
				} else if (iPhotoDimens == 49) {
					typeOfDimens = 12;
				} else if (iPhotoDimens == 55) {
					typeOfDimens = 13;
				} else {
					typeOfDimens = 3;
				}
			} else {
				if (photoDimens.contains(res.getString(R.string.photo_dimens_1))) {
					typeOfDimens = 1;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_2))) {
					typeOfDimens = 2;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_3))) {
					typeOfDimens = 3;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_4))) {
					typeOfDimens = 4;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_5))) {
					typeOfDimens = 5;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_6))) {
					typeOfDimens = 6;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_7))) {
					typeOfDimens = 7;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_8))) {
					typeOfDimens = 8;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_9))) {
					typeOfDimens = 9;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_10))) {
					typeOfDimens = 10;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_11))) {
					typeOfDimens = 11;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_12))) {
					typeOfDimens = 12;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_13))) {
					typeOfDimens = 13;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_14))) {
					typeOfDimens = 14;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_15))) {
					typeOfDimens = 15;
				} else if (photoDimens.contains(res
						.getString(R.string.photo_dimens_16))) {
					typeOfDimens = 16;
				}
			}

			// Labels follow the millimetre print sizes in getPhotoSize, so types 1 and 3 show 50 ×
			// 50 mm and 35 × 45 mm even when getPhotoSize returns its fixed pixel constants.
			switch (typeOfDimens) {
			case 1:
				sWidth = String.valueOf(50) + mm;
				sHeight = String.valueOf(50) + mm;
				break;
			case 2:
				sWidth = String.valueOf(50) + mm;
				sHeight = String.valueOf(70) + mm;
				break;
			case 3:
				sWidth = String.valueOf(35) + mm;
				sHeight = String.valueOf(45) + mm;
				break;
			case 4:
				// String.valueOf(1.5) gives "1.5", so the inch labels keep one decimal place.
				sWidth = String.valueOf(1.5) + inchesShortForm;
				sHeight = String.valueOf(1.5) + inchesShortForm;
				break;
			case 5:
				sWidth = String.valueOf(40) + mm;
				sHeight = String.valueOf(50) + mm;
				break;
			case 6:
				sWidth = String.valueOf(1.5) + inchesShortForm;
				sHeight = String.valueOf(2.5) + inchesShortForm;
				break;
			case 7:
				sWidth = String.valueOf(33) + mm;
				sHeight = String.valueOf(48) + mm;
				break;
			case 8:
				sWidth = String.valueOf(36) + mm;
				sHeight = String.valueOf(47) + mm;
				break;
			case 9:
				sWidth = String.valueOf(40) + mm;
				sHeight = String.valueOf(60) + mm;
				break;
			case 10:
				sWidth = String.valueOf(35) + mm;
				sHeight = String.valueOf(50) + mm;
				break;
			case 11:
				sWidth = String.valueOf(30) + mm;
				sHeight = String.valueOf(40) + mm;
				break;
			case 12:
				sWidth = String.valueOf(40) + mm;
				sHeight = String.valueOf(40) + mm;
				break;
			case 13:
				sWidth = String.valueOf(50) + mm;
				sHeight = String.valueOf(60) + mm;
				break;
			case 14:
				sWidth = String.valueOf(30) + mm;
				sHeight = String.valueOf(35) + mm;
				break;
			case 15:
				sWidth = String.valueOf(51) + mm;
				sHeight = String.valueOf(51) + mm;
				break;
			case 16:
				sWidth = String.valueOf(45) + mm;
				sHeight = String.valueOf(45) + mm;
				break;

			default:
				sWidth = String.valueOf(50) + mm;
				sHeight = String.valueOf(50) + mm;
				break;
			}
		}

		result[0] = sWidth;
		result[1] = sHeight;

		return result;
	}

	/**
	 * Returns the paper size as {width, height} in pixels via mmToPixel, so the result depends on
	 * xdpi.
	 */
	public int[] getPaperSize() {
		PreferenceManager.getDefaultSharedPreferences(mContext);
		String paperSize = "2";

		int pxWidth = 0;
		int pxHeight = 0;
		int[] result = new int[2];

		// paperSize is fixed at "2", so the size is always 102 × 152 mm.
		switch (Integer.parseInt(paperSize)) {
		case 1:
			pxWidth = (int) mmToPixel(Constants.WIDTH_MM_3R);
			pxHeight = (int) mmToPixel(Constants.HEIGHT_MM_3R);
			break;

		case 2:
			pxWidth = (int) mmToPixel(Constants.WIDTH_MM_4R);
			pxHeight = (int) mmToPixel(Constants.HEIGHT_MM_4R);
			break;

		case 3:
			pxWidth = (int) mmToPixel(Constants.WIDTH_MM_5R);
			pxHeight = (int) mmToPixel(Constants.HEIGHT_MM_5R);
			break;

		default:
			pxWidth = (int) mmToPixel(Constants.WIDTH_MM_4R);
			pxHeight = (int) mmToPixel(Constants.HEIGHT_MM_4R);
			break;
		}

		result[0] = pxWidth;
		result[1] = pxHeight;

		return result;
	}

	/**
	 * Matches the case 2 size that getPaperSize selects.
	 */
	public String getPaperSizeString() {
		return "4R";
	}

	/**
	 * Adds the system status bar height, found by resource name in the android package, to the
	 * support action bar's current height; it needs mContext to be an AppCompatActivity.
	 */
	public int getHeightOfBars() {
		int heightOfBars = 0;
		// getIdentifier returns 0 when no such resource exists, and the check below then leaves
		// the status bar part at 0.
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	           heightOfBars = mContext.getResources().getDimensionPixelSize(resourceId);
	    }
	    
	    // getHeight reports 0 until the action bar has been laid out, so an early call counts only
	    // the status bar.
	    if (((AppCompatActivity) mContext).getSupportActionBar() != null) {
			heightOfBars += ((AppCompatActivity) mContext).getSupportActionBar().getHeight();
		}
	    
	    return heightOfBars;
	}
	
	/**
	 * Prefers the laid-out support action bar height and, when that is 0 or there is no bar, falls
	 * back to the theme's actionBarSize converted to pixels.
	 */
	public int getActionBarHeight() {
		int actionBarHeight = 0;
	    if (((AppCompatActivity) mContext).getSupportActionBar() != null) {
			actionBarHeight = ((AppCompatActivity) mContext).getSupportActionBar().getHeight();
		}
	    
	    // If the theme does not resolve actionBarSize, the height stays 0.
	    if (actionBarHeight == 0) {
	    	TypedValue tv = new TypedValue();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			    if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			        
			        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
			        
			    }
			} else {
				// Below API 11 no theme lookup is made and a fixed 80 is used.
				actionBarHeight = 80;
			}
	    }
	    
	    return actionBarHeight;
	}
}
