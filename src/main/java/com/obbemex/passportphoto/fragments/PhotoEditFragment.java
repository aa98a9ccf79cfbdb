/*
 * Shows a photo from a file path in a zoomable preview, lets the user rotate, mirror and change
 * brightness and contrast, then saves the visible crop at a chosen output size. A background
 * decode fills mOriginalBitmap, and only then are the zoom attacher and seek bars activated. Every
 * later adjustment redraws from mOriginalBitmap with the current mContrast and mBrightness, while
 * rotate and flip decode the file at newestPath again. Each zoom or pan reports the displayed
 * bounds, which MatrixChangeListener scales into mRect in photo pixels. Save copies mRect into the
 * rect fields before opening the confirm dialog, and onSuccess rescales them to the requested
 * width, writes the file and reports it to the hosting activity through PhotoEditCallbacks.
 */
package com.obbemex.passportphoto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.Photo;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.dialogfragments.ConfirmSaveDialogFragment;
import com.obbemex.passportphoto.dialogfragments.EditPhotoDialogFragment;
import com.obbemex.passportphoto.util.PictureUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("deprecation")
public class PhotoEditFragment extends
		BaseFragment implements ConfirmSaveDialogFragment.ConfirmSaveInterface{
	/**
	 * Brightness offset applied on every redraw; it is set to seek bar progress minus 255, so it
	 * starts at zero.
	 */
	private int mBrightness = DEFAULT_BRIGHTNESS_VALUES;
	/**
	 * Contrast passed with mBrightness to changeBitmapContrastBrightness; once the seek bar moves
	 * it is set to progress minus 50.
	 */
	private int mContrast = DEFAULT_CONTRAST_VALUES;
	/**
	 * Orientation in degrees from the arguments, used for the first decode and to seed rotation.
	 */
	private int mOrientation = 0;
	/**
	 * Count of clockwise quarter turns; after the view is created it only increases, and
	 * getRotation reduces it modulo 4.
	 */
	private int rotation = 0;
	/**
	 * 1 for normal and -1 for mirrored; each Flip negates it.
	 */
	private int flip = 1;
	/**
	 * Output photo size in pixels from getPhotoSize; it sets the preview aspect ratio and the
	 * preview-to-photo scale for the crop.
	 */
	private int pxWidth,pxHeight;



	
	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface PhotoEditCallbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onSavePhotoSelected(String path, String saveLoc, double size);
		public void onPrintPhotoSelected(String path);
	};

	private static final String DIALOG_CONFIRM_SAVE = "dialog_confirm_save";
	/**
	 * Bundle key for the four crop edges, stored in left, top, right, bottom order.
	 */
	private static final String SAVED_RECT = "saved_rect";


	private static final int DEFAULT_BRIGHTNESS_VALUES = 0;
	private static final int DEFAULT_CONTRAST_VALUES = 1;

	private static final String DIALOG_EDIT_PHOTO = "dialog_edit_photo";
	/**
	 * Folder name shown in the save message, read from preferences.
	 */
	private String SDCardLoc;
	/**
	 * Crop edges in photo pixels, copied from mRect when Save is chosen; onSuccess reads these
	 * rather than mRect.
	 */
	private float rectL,rectT,rectR,rectB;
	private String mPath;
	/**
	 * File that rotate and flip decode from; it starts as mPath and becomes the saved file after a
	 * successful save.
	 */
	private String newestPath;
	private ImageView mImageView;
	/**
	 * Unadjusted bitmap from the last decode or rotation; brightness and contrast are always
	 * applied to it rather than to the shown image, so repeated changes do not stack.
	 */
	private Bitmap mOriginalBitmap;
	private ProgressBar mProgressBar;
	private TextView seekBarValue;
	private SeekBar brightnessSeek;
	private SeekBar contrastSeek;
	private ViewGroup rootView;
	private PictureUtils picUtil;




	/**
	 * Crop rectangle, in photo pixels while the user zooms and in output pixels once onSuccess
	 * rescales it.
	 */
	private RectF mRect;
	private PhotoEditCallbacks mCallbacks;
	private PhotoViewAttacher mAttacher;



	/**
	 * instance of this fragment with the photo path and orientation sent as arguments.
	 */
	public static PhotoEditFragment newInstance(String path, int orientation) {
		// The argument keys must match the ones read in onCreateView.
		PhotoEditFragment mFragment = new PhotoEditFragment();
		Bundle mArgs = new Bundle();
		mArgs.putString("com.obbemex.passport.extra_string", path);
		mArgs.putInt("com.obbemex.passport.extra_int", orientation);
		mFragment.setArguments(mArgs);
		return mFragment;
	}


	
	@Override
	public void onResume() {
		// Reads the output size again on every resume, so the crop scale in MatrixChangeListener
		// uses the current values.
		int[] result = picUtil.getPhotoSize(false);
		pxWidth = result[0];//width
		pxHeight = result[1];//height
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.photo_edit_fragment_title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picUtil = new PictureUtils(getActivity());
		setHasOptionsMenu(true);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A missing preference defaults to true, so the instructions dialog appears until that key
		// is stored as false.
		boolean isShowInstructions= sharedPref.getBoolean("sp_key_remove_instructions", true);
		if(isShowInstructions){
			EditPhotoDialogFragment dialog =new EditPhotoDialogFragment();
			dialog.setTargetFragment(this, Constants.DIALOG_INSTRUCTIONS);
			dialog.show(getActivity().getSupportFragmentManager(), DIALOG_EDIT_PHOTO);
		}
		SDCardLoc = sharedPref.getString("sp_key_photo_loc",getResources().getString(R.string.sp_photo_loc_default));
		// After a recreation the size dialog may come back: it saves the crop taken at Save.
		if (savedInstanceState != null) {
			// Assumes the key is present whenever a saved state exists, which onSaveInstanceState
			// always ensures.
			float[] rect = savedInstanceState.getFloatArray(SAVED_RECT);
			rectL = rect[0];
			rectT = rect[1];
			rectR = rect[2];
			rectB = rect[3];
		}
	}


	@Override
	public String getScreenName() {
		return PhotoEditFragment.class.getName();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.photo_edit_menu, menu);
	}





	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_edit_fragment, parent, false);
		mPath = getArguments().getString("com.obbemex.passport.extra_string");
		mOrientation = getArguments().getInt("com.obbemex.passport.extra_int");
		// Turns degrees into quarter turns, for example 270 becomes 3, so getRotation returns the
		// same angle before any Rotate press.
		rotation = getInitialRotation();
		flip = 1;
		newestPath = mPath;
		
		// Stays empty until the attacher reports its first matrix.
		mRect = new RectF();
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_crop);
		mProgressBar.setVisibility(View.INVISIBLE);
		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Black.ttf");
			
		rootView = (ViewGroup) v.findViewById(R.id.photo_edit_root);
		// Offsets the content by the action bar height.
		rootView.setPadding(0, picUtil.getActionBarHeight(), 0, 0);

		 MyBannerAd ad =new MyBannerAd(v,getActivity().getApplicationContext());
			ad.loadAd();
		
		int[] result = picUtil.getPhotoSize(false);
		pxWidth = result[0];//width
		pxHeight = result[1];//height
		float logicalDensity =picUtil.getLogicalDensity();
		int winWidth = picUtil.getWinWidth();
		int winHeight = picUtil.getWinHeight();
		
		FrameLayout mFrameLayout = (FrameLayout) v.findViewById(R.id.frameLayout_photoEdit);
	
		ImageView mHorizontalLines = (ImageView) v.findViewById(R.id.head_guidelines);
		mImageView = (ImageView) v.findViewById(R.id.iv_photo);
		// Tall, dense screens give the frame the full window width; others use two thirds of it.
		// Example: a 1080x1920 screen at density 3 has ratio 1.78, so the frame is 1080 high, and
		// a 600x800 photo gets height 1080 and width 1080*600/800 = 810.
		if((winHeight/(float)winWidth > 1.5) && (logicalDensity > 1.5)){//adjust the sizes according to screen size
			mFrameLayout.getLayoutParams().height = winWidth;
			if(pxWidth > pxHeight){
				mImageView.getLayoutParams().width = winWidth;
				mImageView.getLayoutParams().height = (int) (winWidth * ((float) pxHeight / pxWidth));
				mHorizontalLines.getLayoutParams().width = winWidth;
				mHorizontalLines.getLayoutParams().height = (int) (winWidth * ((float) pxHeight / pxWidth));

			}else{
				mImageView.getLayoutParams().height = winWidth;
				mImageView.getLayoutParams().width = (int) (winWidth * ((float) pxWidth / pxHeight));
				mHorizontalLines.getLayoutParams().height = winWidth;
				mHorizontalLines.getLayoutParams().width = (int) (winWidth * ((float) pxWidth / pxHeight));

			}	

		}else{
			// Example: a window width of 720 gives a 480x480 frame, and a 600x800 photo is shown
			// 480 high and 360 wide.
			mFrameLayout.getLayoutParams().width =(int) (winWidth*0.6666667f);
			mFrameLayout.getLayoutParams().height =(int) (winWidth*0.6666667f);
			if(pxWidth > pxHeight){
				mImageView.getLayoutParams().width = (int) (winWidth*0.6666667f);
				// Uses the width set on the line above, so the preview keeps the photo's aspect
				// ratio.
				mImageView.getLayoutParams().height = (int) (mImageView.getLayoutParams().width * ((float) pxHeight / pxWidth));
				mHorizontalLines.getLayoutParams().width = (int) (winWidth*0.6666667f);
				mHorizontalLines.getLayoutParams().height = (int) (mImageView.getLayoutParams().width * ((float) pxHeight / pxWidth));

			}else{
				mImageView.getLayoutParams().height = (int) (winWidth*0.6666667f);
				mImageView.getLayoutParams().width = (int) (mImageView.getLayoutParams().height * ((float) pxWidth / pxHeight));
				mHorizontalLines.getLayoutParams().height = (int) (winWidth*0.6666667f);
				mHorizontalLines.getLayoutParams().width = (int) (mImageView.getLayoutParams().height * ((float) pxWidth / pxHeight));

			}	

		}

			// Decoding runs off the UI thread, and the seek bars stay disabled until it finishes.
			BitmapWorkerTask task = new BitmapWorkerTask(mImageView);
			task.execute();
		brightnessSeek = (SeekBar)v.findViewById(R.id.brightnessSeek);
		contrastSeek = (SeekBar)v.findViewById(R.id.contrastSeek);
		TextView mCrownOfHead = (TextView) v.findViewById(R.id.crown_of_head_edit);
		TextView mBottomOfChin = (TextView) v.findViewById(R.id.bottom_of_chin_edit);
		// Places the crown and chin labels at 2.5% and 84.5% of the frame height, for example 12
		// and 405 pixels in a 480 frame.
		mCrownOfHead.setPadding(0, (int) (0.025f*mFrameLayout.getLayoutParams().height), 0, 0);
		mBottomOfChin.setPadding(0, (int) (0.845f*mFrameLayout.getLayoutParams().height), 0, 0);
		
		
		
		brightnessSeek.setEnabled(false);//disable initially until the pic loaded
		contrastSeek.setEnabled(false);

		seekBarValue = (TextView) v.findViewById(R.id.seekBarValue);
		seekBarValue.setVisibility(View.INVISIBLE);
		seekBarValue.setTypeface(mFont);

		
		return v;
	}

	// maps the quarter-turn counter to degrees
	private int getRotation(){

		int rotation;// choose the rotation angle
		// The modulo keeps any number of Rotate presses in 0 to 3; five presses from 0 give 1,
		// which is 90 degrees.
		switch (this.rotation % 4) {
		case 0:
			rotation = 0; // 0 degree
			break;
		case 1:
			rotation = 90; // 90 degree
			break;
		case 2:
			rotation = 180; // 180 degree
			break;
		case 3:
			rotation = 270; // 270 degree
			break;
		case 4:
			rotation=0;
		default:
			rotation=0;
			break;
		}
		return rotation;
	}
	
	private int getInitialRotation(){

		int rotation;// choose the rotation angle
		// Inverse of getRotation; any angle other than 0, 90, 180 or 270 is treated as 0.
		switch (this.mOrientation) {
		case 0:
			rotation = 0; // 0 degree
			break;
		case 90:
			rotation = 1; // 90 degree
			break;
		case 180:
			rotation = 2; // 180 degree
			break;
		case 270:
			rotation = 3; // 270 degree
			break;
		default:
			rotation=0;
			break;
		}
		return rotation;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledMenuSelection = false;
		switch (item.getItemId()) {
		case R.id.flip_photo:
			    // Only the sign changes. The task applies the full current rotation and flip to
			    // the file, so flipping twice shows the unflipped image again.
			    flip*=-1;
				 RotateAndFlipBitmapTask flipBitmapTask = new RotateAndFlipBitmapTask(mImageView);
				 flipBitmapTask.execute();
			handledMenuSelection = true;
			break;
		case R.id.rotate_photo:
			// Rotation is applied from the file as an absolute angle, not to the bitmap already on
			// screen.
			rotation++;
			RotateAndFlipBitmapTask task = new RotateAndFlipBitmapTask(mImageView);
			task.execute();
			handledMenuSelection = true;
			break;
		case R.id.save_photo_after_edit:
			  Bitmap currBitmap =null;
              try{
      		    // If the view holds no bitmap drawable yet, the cast or call throws, currBitmap
      		    // stays null and Save only consumes the menu item.
      		    currBitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
              }catch(Exception ex){
              	ex.printStackTrace();
              }
			    if(currBitmap != null){
			    	// Copies the crop so it survives a recreation while the dialog is open.
			    	rectB = mRect.bottom;
					rectL = mRect.left;
					rectT = mRect.top;
					rectR = mRect.right;

					// The dialog gets the shown bitmap size and the output size; through
					// setListener it calls onSuccess with the chosen width, height and quality.
					ConfirmSaveDialogFragment dialog =new ConfirmSaveDialogFragment(currBitmap.getWidth(),currBitmap.getHeight(),pxWidth,pxHeight);
					dialog.setListener(this);
					dialog.setTargetFragment(this, Constants.DIALOG_CONFIRM_SAVE);
					dialog.show(getActivity().getSupportFragmentManager(), DIALOG_CONFIRM_SAVE);						

			    }
			    
			handledMenuSelection = true;
			break;

		default:
			handledMenuSelection = super.onOptionsItemSelected(item);
			break;
		}
		return handledMenuSelection;
	}




	/**
	 * Decodes mPath in the background, turned by mOrientation. On success it stores
	 * mOriginalBitmap, shows the adjusted copy and sets up zooming and the seek bars.
	 */
	class BitmapWorkerTask extends  AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}


		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {

			// Both bounds are the window width, a square target for sampling.
			return picUtil.decodeSampledBitmapFromFile(mPath, mOrientation, picUtil.getWinWidth(), picUtil.getWinWidth());

		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {	
			// A null bitmap leaves the progress bar showing and the seek bars disabled.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				mOriginalBitmap = bitmap;
				if (imageView != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
					imageView.setImageBitmap(picUtil.changeBitmapContrastBrightness(mOriginalBitmap, mContrast, mBrightness));
					// Only this task creates the attacher. Its listener keeps mRect in step with
					// every zoom and pan.
					mAttacher = new PhotoViewAttacher(mImageView);
					mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mAttacher.setMaximumScale(4.0f);
					mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
					brightnessSeek.setEnabled(true);
					contrastSeek.setEnabled(true);
					activateSeekBarListeners();

				}
			}
			
		}
	}

	/**
	 * Decodes newestPath again with the current absolute rotation and flip, then redraws it with
	 * the current adjustments.
	 */
	class RotateAndFlipBitmapTask extends  AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public RotateAndFlipBitmapTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected void onPreExecute() {
			// Disabled while working, so adjustments are not applied to a bitmap that is about to
			// be replaced.
			brightnessSeek.setEnabled(false);
			contrastSeek.setEnabled(false);
			mProgressBar.setVisibility(View.VISIBLE);
		}


		// Rotate and flip image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {

			// getRotation and flip are read when the background work runs.
			return picUtil.rotateAndFlipBitmapCW(newestPath, getRotation(), flip, picUtil.getWinWidth(), picUtil.getWinWidth());

		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {	
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				mOriginalBitmap = bitmap;
				if (imageView != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
					imageView.setImageBitmap(picUtil.changeBitmapContrastBrightness(mOriginalBitmap, mContrast, mBrightness));
					// The turned or mirrored photo starts again from the default fill of the frame;
					// the listener gets its new rect for the crop.
					mAttacher.update();
					brightnessSeek.setEnabled(true);
					contrastSeek.setEnabled(true);

				}
			}
			
		}
	}

	/**
	 * Called once, after the first decode, so mOriginalBitmap is set before any listener fires.
	 */
	private void activateSeekBarListeners(){
		brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				try{
					// Example: progress 255 gives 0 and progress 300 gives 45.
					mBrightness = progress-255;
					seekBarValue.setText(String.valueOf(mBrightness));
					picUtil.cleanImageView(mImageView);
					// A bitmap of the same size keeps the image matrix, so the zoom and position
					// stay as they are.
					mImageView.setImageBitmap(picUtil.changeBitmapContrastBrightness(mOriginalBitmap, mContrast, mBrightness));
				}
				catch(IllegalArgumentException ex){
					mImageView.setImageBitmap(mOriginalBitmap);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekBarValue.setText(String.valueOf(mBrightness));
				seekBarValue.setVisibility(View.VISIBLE);
				contrastSeek.setEnabled(false);// only one seekbar can be dragged at a time
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBarValue.setVisibility(View.INVISIBLE);
				contrastSeek.setEnabled(true);
			}
		});

		contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				try{
					// Example: progress 50 gives 0 and progress 80 gives 30.
					mContrast = progress-50;
					seekBarValue.setText(String.valueOf(mContrast));
					mImageView.setImageBitmap(picUtil.changeBitmapContrastBrightness(mOriginalBitmap, mContrast, mBrightness));
				}
				catch(IllegalArgumentException ex){
					mImageView.setImageBitmap(mOriginalBitmap);
				}
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekBarValue.setText(String.valueOf(mContrast));
				seekBarValue.setVisibility(View.VISIBLE);
				// Only one seek bar can be dragged at a time.
				brightnessSeek.setEnabled(false);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBarValue.setVisibility(View.INVISIBLE);
				brightnessSeek.setEnabled(true);
			}
		});


	}
	
	/**
	 * The attacher passes the displayed image bounds in view coordinates after each zoom or pan.
	 */
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			// Example: pxWidth 600 and a view 360 wide give a scale of 1.667, so a left edge of
			// -30 becomes -50 photo pixels.
			float scale = (float)pxWidth/mImageView.getWidth();// scale from preview to real photo size
			mRect.left = (rect.left *scale);
			mRect.top = (rect.top * scale);
			mRect.right = (rect.right* scale);
			mRect.bottom= (rect.bottom *scale);


			Log.i("rect", "mRect=" + mRect.toString() + " width="+ (mRect.right-mRect.left) + " height=" +
			(mRect.top - mRect.bottom)+ " pxWdith= " + pxWidth + " mImageView.getWidth()=" + mImageView.getWidth());                            
            
		}
		
	 }
	


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the copies taken at Save, which onCreate reads back after a recreation.
		savedInstanceState.putFloatArray(SAVED_RECT, new float[] { rectL, rectT, rectR, rectB });
	}
	@Override
	public void onSuccess(int newWidth, int newHeight, int newQuality) {
		Photo savedPhoto=new Photo();
		try{
		((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.toolbar_icon);

			// Example: a crop taken at pxWidth 600 and saved at newWidth 300 has every edge
			// halved.
			float scaleFloat = ((float) newWidth/pxWidth);
		mRect.left = (rectL *scaleFloat);
		mRect.right = (rectR *scaleFloat);
		mRect.top = (rectT *scaleFloat);
		mRect.bottom = (rectB *scaleFloat);
		Log.i("rect", "onSuccessMRect=" + mRect.toString() + " width= "+ (mRect.right-mRect.left) + " height= " +
			(mRect.top - mRect.bottom)+ " newWidth= "+ newWidth + " mImageView.getWidth()=" + mImageView.getWidth());                            

			// The shown bitmap already includes the brightness and contrast changes, and the crop
			// is now in output pixels.
			savedPhoto = picUtil.saveBitmapToFile(((BitmapDrawable)mImageView.getDrawable()).getBitmap(),
					 mRect, newWidth, newHeight, newQuality);
		newestPath = savedPhoto.getFilePath();
	    // Asks the media scanner to index the new file so gallery apps list it.
	    Intent intentScanAndSave = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    intentScanAndSave.setData(Uri.fromFile(new File(newestPath)));
	    getActivity().sendBroadcast(intentScanAndSave);

		}catch(NullPointerException ex){
			newestPath="";
		}
		if(!newestPath.equals("")){
			// Passes the new path, the formatted location message and the file size to the host.
			mCallbacks.onSavePhotoSelected(newestPath,String.format(getResources().getString(R.string.save_location, SDCardLoc)),savedPhoto.getFileSize());
		}else{
			// Rotate and Flip read the photo again from this path.
			newestPath = mPath;
			Toast.makeText(getActivity(), getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement PhotoEditCallbacks.
		mCallbacks = (PhotoEditCallbacks) activity;
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		// Drops the references to the activity and the bitmap once the fragment leaves it.
		mCallbacks = null;
		mOriginalBitmap = null;
		if(mImageView != null){
			picUtil.cleanImageView(mImageView);
		}
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		mOriginalBitmap = null;
		if (mAttacher != null) {
			// Releases the attacher, which exists only if the first decode succeeded.
			mAttacher.cleanup();
		}
		((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.toolbar_icon);

		super.onDestroy();
	}
	
}
