/*
 * Builds one printable page from the photo paths passed in. onCreateView reads paper and photo
 * pixel sizes from PictureUtils and works out how many photos fit in a grid. It scales a bitmap
 * for each cell by cycling through the paths, then starts BitmapWorkerTask to draw the grid onto a
 * single page-sized bitmap off the main thread. Once drawn, the page is shown in the ImageView
 * with PhotoViewAttacher for zooming, and the menu saves, prints or explains printing of that
 * shown bitmap. onDestroy cancels the task before recycling the cell bitmaps.
 */
package com.obbemex.passportphoto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.activities.PrintDialogActivity;
import com.obbemex.passportphoto.dialogfragments.BeforePrintDialogFragment;
import com.obbemex.passportphoto.dialogfragments.PreKitkatPrintDialogFragment;
import com.obbemex.passportphoto.dialogfragments.PrintDialogFragment;
import com.obbemex.passportphoto.util.FontUtils;
import com.obbemex.passportphoto.util.PictureUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PrintFragment extends BaseFragment
{
	private static final String DIALOG_PRINT = "dialog_print";
	private static final String DIALOG_PRINT_PRE_KITKAT = "dialog_print_pre_kitkat";
	private static final String DIALOG_BEFORE_PRINT = "dialog_before_print";
	
	private TextView photoSizeInfo;
	private TextView paperSizeInfo;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private Bitmap[] mPhotoArray;
	private String SDCardLocPrints;
	private SharedPreferences sp;
	private Toast mCurrentToast;

	private String[] mPaths;
	private int pxPaperWidth;
	private int pxPaperHeight;
	private int pxPhotoWidth;
	private int pxPhotoHeight;
	private int maxX, maxY;
	
	private PictureUtils picUtil;

	private String sPaperSize;

	private final Paint mPaint = new Paint();

	private PhotoViewAttacher mAttacher;
	private BitmapWorkerTask mTask;


	/**
	 * The arguments hold the photo paths under a fixed key that onCreateView reads back. The array
	 * must not be empty: with no paths, the fill loop in onCreateView never advances while any
	 * cell is left.
	 */
	public static PrintFragment newInstance(String[] paths)
	{
		PrintFragment mFragment = new PrintFragment();
		Bundle mArgs = new Bundle();
		mArgs.putStringArray("com.obbemex.passport.extra_string_array", paths);
		mFragment.setArguments(mArgs);
		return mFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		picUtil = new PictureUtils(getActivity());

		setHasOptionsMenu(true);

		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Instructions show unless the preference has been set to false, so by default they appear
		// on every visit.
		boolean isShowInstructions = sp.getBoolean("sp_key_remove_print_instructions", true);

		if(isShowInstructions)
		{
			BeforePrintDialogFragment dialog = new BeforePrintDialogFragment();
			// The request code comes back in onActivityResult: OK opens the print dialog for this
			// version, and cancel leaves the screen.
			dialog.setTargetFragment(PrintFragment.this, Constants.BEFORE_PRINT_DIALOG_INSTRUCTIONS);
			dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PRINT);
		}

		SDCardLocPrints = sp.getString("sp_key_photo_print_loc",
				getResources().getString(R.string.sp_photo_loc_default));
	}


	@Override
	public String getScreenName()
	{
		return PrintFragment.class.getName();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.print_menu, menu);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.print_fragment, parent, false);

		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		ViewGroup root = (ViewGroup) v.findViewById(R.id.myPrintLayout);
		FontUtils.setFont(root, mFont);

		// Offsets the whole layout downward by the action bar height taken from PictureUtils.
		root.setPadding(0, picUtil.getActionBarHeight(), 0, 0);


		MyBannerAd ad = new MyBannerAd(v , getActivity().getApplicationContext());
		ad.loadAd();


		mPaths = getArguments().getStringArray("com.obbemex.passport.extra_string_array");

		int[] resultPaper = picUtil.getPaperSize();
		pxPaperWidth = resultPaper[0];
		pxPaperHeight = resultPaper[1];

		int[] resultPhoto = picUtil.getPhotoSize(true);
		pxPhotoWidth = resultPhoto[0];
		pxPhotoHeight = resultPhoto[1];

		// maxY counts the columns across the paper width and maxX the rows down its height.
		// Integer division drops the leftover pixels, which doInBackground later spreads as
		// borders; for example, paper 1200 wide and photo 350 wide give maxY 3 with 150 pixels
		// left.
		maxY = pxPaperWidth / pxPhotoWidth;
		maxX = pxPaperHeight / pxPhotoHeight;

		// If a photo is larger than the paper in either direction, this is zero, the array is
		// empty and the fill loop ends at once.
		final int numPhotos = maxX * maxY; 

		mPhotoArray = new Bitmap[numPhotos];

		// Fill the page by cycling through the given paths
		for (int photoNum = 0; photoNum < numPhotos;) 
			for (int x = 0; x < mPaths.length && photoNum != numPhotos; photoNum++, x++)
			{
				// The inner loop walks the paths once per pass, and the outer loop restarts it
				// until every cell is filled. With 2 paths and 6 cells, the cells get paths
				// 0,1,0,1,0,1, each as its own scaled bitmap.
				mPhotoArray[photoNum] = picUtil.getBitmapToPrint(mPaths[x], pxPhotoWidth, pxPhotoHeight);
			}

		paperSizeInfo = (TextView) v.findViewById(R.id.paperSizeInfo);
		photoSizeInfo = (TextView) v.findViewById(R.id.photoSizeInfo);

		paperSizeInfo.setTypeface(mFont);
		photoSizeInfo.setTypeface(mFont);

		sPaperSize = picUtil.getPaperSizeString();
		String leftText = String.format(getResources().getString(R.string.paper_size), sPaperSize);
		paperSizeInfo.setText(leftText);

		String[] photoSizeString = picUtil.getPhotoSizeString();
		String rightText = String.format(getResources().getString(R.string.photo_size), photoSizeString[0], photoSizeString[1]);
		photoSizeInfo.setText(rightText);

		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_print);
		mProgressBar.setVisibility(View.INVISIBLE);
		mImageView = (ImageView) v.findViewById(R.id.iv_print_photo);

		// The task reads the size fields and mPhotoArray set above, so it must start after them.
		mTask = new BitmapWorkerTask(mImageView);
		mTask.execute();

		return v;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.print_photo_after_preview:
			printPhotoAfterPreview();
			return true;

		case R.id.save_photo_after_preview:
			// Saves the composed page that onPostExecute placed in the ImageView, not the single
			// photos.
			Bitmap bitmapSave = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();

			String newestPath = picUtil.savePrintToFile(bitmapSave);

			// The media-scan broadcast lets gallery apps list the saved file.
			Intent intentScanAndPrint = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intentScanAndPrint.setData(Uri.fromFile(new File(newestPath)));
			getActivity().sendBroadcast(intentScanAndPrint);

			// An empty path from savePrintToFile counts as a failed save, so no toast is shown.
			if(!newestPath.equals(""))
				Toast.makeText(getActivity(), getResources().getString(R.string.saved_to) + SDCardLocPrints, 
						Toast.LENGTH_SHORT).show();
			return true;

		case R.id.print_photo_guidelines:

			// Uses the same version split as the instructions-accepted branch in onActivityResult.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) 
			{// android version before KitKat
				PreKitkatPrintDialogFragment dialog = new PreKitkatPrintDialogFragment();
				dialog.setTargetFragment(PrintFragment.this, Constants.PRE_KITKAT_PRINT_DIALOG_INSTRUCTIONS);
				dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PRINT_PRE_KITKAT);
			}
			else 
			{
				PrintDialogFragment dialog = new PrintDialogFragment();
				dialog.setTargetFragment(PrintFragment.this, Constants.PRINT_DIALOG_INSTRUCTIONS);
				dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PRINT);
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}


	private void printPhotoAfterPreview() 
	{
		Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
		// The page is written to a file on every print. On KitKat and later PrintHelper gets the
		// bitmap itself, while before KitKat the saved file's path is what PrintDialogActivity
		// receives.
		String newPath = picUtil.savePrintToFile(bitmap);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			PrintHelper photoPrinter = new PrintHelper(getActivity());
			// SCALE_MODE_FIT fits the whole page inside the printable area without cropping.
			photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);

			photoPrinter.printBitmap("Passport Photo print", bitmap);
		}
		else 
		{
			Uri pathUri = Uri.parse("file://" + newPath);
			Intent printIntent = new Intent(getActivity(), PrintDialogActivity.class);
			printIntent.setDataAndType(pathUri, "image/jpeg");
			printIntent.putExtra(Intent.EXTRA_TITLE, "Passport Photo print");
			startActivity(printIntent);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the instructions dialog's request code is acted on; results from the two print
		// dialogs match no case and do nothing.
		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
			case Constants.BEFORE_PRINT_DIALOG_INSTRUCTIONS:

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// android version before KitKat
					PreKitkatPrintDialogFragment dialog = new PreKitkatPrintDialogFragment();
					dialog.setTargetFragment(PrintFragment.this, Constants.PRE_KITKAT_PRINT_DIALOG_INSTRUCTIONS);
					dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PRINT_PRE_KITKAT);
				}
				else {
					PrintDialogFragment dialog = new PrintDialogFragment();
					dialog.setTargetFragment(PrintFragment.this, Constants.PRINT_DIALOG_INSTRUCTIONS);
					dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PRINT);
				}
				break;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED){
			switch (requestCode) {
			case Constants.BEFORE_PRINT_DIALOG_INSTRUCTIONS:
				// Declining the instructions closes this screen as if Back were pressed.
				getActivity().onBackPressed();
				break;
			}
		}

	}


	@Override
	public void onResume() 
	{
		// Reloads the paper and photo pixel sizes, which doInBackground reads when it draws the
		// page.
		int[] resultPaper = picUtil.getPaperSize();
		pxPaperWidth = resultPaper[0];
		pxPaperHeight = resultPaper[1];

		int[] resultPhoto = picUtil.getPhotoSize(true);
		pxPhotoWidth = resultPhoto[0];
		pxPhotoHeight = resultPhoto[1];
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				getActivity().getResources().getString(R.string.print_fragment_title));
		((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);
		super.onResume();
	}


	@Override
	public void onDestroy()
	{
		// The page is no longer wanted: the task stops before the photos it draws are recycled.
		mTask.cancel(true);
		picUtil.cleanImageView(mImageView);
		mImageView = null;

		// Each cell bitmap was created in onCreateView and is freed here, and nulling the array
		// drops the last reference.
		for (int i = 0; i < mPhotoArray.length; i++) {
			mPhotoArray[i].recycle();
		}
		mPhotoArray = null;

		if(mAttacher!=null)
			mAttacher.cleanup();

		if(mCurrentToast!=null)
			mCurrentToast.cancel();

		((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.toolbar_icon);
		super.onDestroy();
	}



	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap>{

		/**
		 * A weak reference lets the view be collected if the screen goes away while the page is
		 * still drawing, and onPostExecute then skips it.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		};

		// Compose the print page in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {

			final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			// One ARGB_8888 bitmap the full paper size holds the page, at four bytes per pixel.
			final Bitmap bmp = Bitmap.createBitmap(pxPaperWidth, pxPaperHeight, conf);
			final Canvas canvas = new Canvas(bmp);
			canvas.drawColor(getActivity().getResources().getColor(R.color.photo_page_background));

			// The leftover width after the columns is split into maxY+1 equal gaps, one before
			// each column and one after the last. Paper 1200, photo 350 and maxY 3 give 150 / 4 =
			// 37, divided as integers before the float is stored, so the columns start at 37, 424
			// and 811.
			float borderY = (pxPaperWidth % pxPhotoWidth) / (maxY + 1);
			// The same split runs down the height, with maxX+1 gaps between and around the rows.
			float borderX = (pxPaperHeight % pxPhotoHeight) / (maxX + 1);

			// counter walks mPhotoArray row by row, and the maxX by maxY draws match the numPhotos
			// cells filled in onCreateView.
			int counter = 0;
			for (int x = 0; x < maxX; x++) 
				for (int y = 0; y < maxY; y++) {

					// x picks the row and y the column. The left edge is y+1 gaps plus y photo
					// widths, and the top is x+1 gaps plus x photo heights.
					canvas.drawBitmap(mPhotoArray[counter], (y + 1) * borderY + pxPhotoWidth * y,
							( x + 1) * borderX + pxPhotoHeight * x, 
							mPaint);

					counter++;
				}


			return bmp;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Skips showing the page if the ImageView has already been collected.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
					imageView.setImageBitmap(bitmap);     

					// The attacher is kept in a field so MatrixChangeListener can read its scale
					// and onDestroy can clean it up. Zoom is limited to 0.2x to 4x.
					mAttacher = new PhotoViewAttacher(imageView);
					mAttacher.setMinimumScale(.2f);
					mAttacher.setMaximumScale(4.0f);
					mAttacher.setOnMatrixChangeListener(new MatrixChangeListener()); 
				}
			}
		}
	}


	/**
	 * Called on every zoom or pan of the attacher. It computes the share of the page width shown
	 * as a percent: a window 1080 wide at scale 1 over a page 2480 wide gives about 43.5.
	 */
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			float bitmapWidth = ((BitmapDrawable)mImageView.getDrawable()).getBitmap().getWidth();
			int winWidth = picUtil.getWinWidth();

			float currShowingWidth =  winWidth * mAttacher.getScale();

			@SuppressWarnings("unused")
			final float zoomPercent = (currShowingWidth/bitmapWidth)*100;
		}
	}

}
