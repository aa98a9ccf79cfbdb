/*
 * Shows the finished photo with its save location and file size, plus share, print, edit and
 * main-menu buttons. newInstance packs the path, message and size into arguments that onCreateView
 * unpacks. onCreateView also sizes the ImageView from the configured photo aspect and the window,
 * then starts BitmapWorkerTask to decode the file off the main thread. Print, edit and main menu
 * go to the host activity through PhotoDoneCallbacks, while share builds its own ACTION_SEND
 * intent; the action bar is hidden on resume and shown again before print, main menu and in
 * onDestroy.
 */
package com.obbemex.passportphoto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbemex.library.apprater.Store;
import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.FontUtils;
import com.obbemex.passportphoto.util.PictureUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class DoneFragment extends BaseFragment implements View.OnClickListener { 
	private ImageView mImageView;
	/**
	 * Last decoded bitmap, set by BitmapWorkerTask and cleared in onDetach and onDestroy.
	 */
	private Bitmap mOriginalBitmap;
	private Button btnShare;
	private Button btnPrint;
	private Button btnEdit;
	private Button btnMainMenu;
	private String mPath;
	private String mMessage;
	private double mFileSize;
	private TextView tvSaveLocation;
    private TextView tvFileSize;
	private ProgressBar mProgressBar;
    private ViewGroup rootView;
	
	/**
	 * Set in onAttach and cleared in onDetach, so the button handlers only work while the fragment
	 * is attached.
	 */
	private PhotoDoneCallbacks mCallbacks;
	private PictureUtils picUtil;
	
	/**
	 * Photo size in pixels from getPhotoSize(false), where index 0 is the width and index 1 the
	 * height; only their ratio is used for layout.
	 */
	private int pxWidth;
	private int pxHeight;
	
	/**
	 * Implemented by the host activity; onPrintPhotoSelected receives the saved file path.
	 */
	public interface PhotoDoneCallbacks {
		public void onEditPhotoSelected();
		public void onPrintPhotoSelected(String path);
		public void onMainMenuSelected();
	}
	
	/**
	 * These keys must match the ones read back in onCreateView.
	 */
	public static DoneFragment newInstance(String path, String message, double fileSize) {
		DoneFragment mFragment = new DoneFragment();
		Bundle mArgs = new Bundle();
		mArgs.putString("com.obbemex.passport.extra_string", path);
		mArgs.putString("com.obbemex.passport.extra_message", message);
		mArgs.putDouble("com.obbemex.passport.extra_double", fileSize);
		
		mFragment.setArguments(mArgs);
		return mFragment;
	}
	
	@Override
    public void onResume() {
    	// Re-reads the photo pixel size and hides the action bar each time the fragment returns to
    	// the foreground.
    	int[] result = picUtil.getPhotoSize(false);
		pxWidth = result[0];
		pxHeight = result[1];
    	
		hideBars();
		super.onResume();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// picUtil is created here because onCreateView and onResume, which both use it, run after
		// onCreate.
		picUtil = new PictureUtils(getActivity());
    }
    
    @Override
    public String getScreenName() {
    	return DoneFragment.class.getName();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
    		Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.done_fragment, parent, false);
    	
    	// getArguments returns null unless the fragment was built through newInstance, so it must
    	// always be created that way.
    	mPath = getArguments().getString("com.obbemex.passport.extra_string");
    	mMessage = getArguments().getString("com.obbemex.passport.extra_message");
    	mFileSize = getArguments().getDouble("com.obbemex.passport.extra_double");
    	
    	mProgressBar = (ProgressBar)v.findViewById(R.id.progress_bar_crop); 
    	mProgressBar.setVisibility(View.INVISIBLE);
    	
    	final Typeface mFont = Typeface.createFromAsset(
				getActivity().getAssets() , "fonts/RobotoCondensed-Light.ttf");
    	rootView = (ViewGroup)v.findViewById(R.id.photo_done_root);
		FontUtils.setFont(rootView, mFont);
		
		MyBannerAd ad = new MyBannerAd(v, getActivity().getApplicationContext());
    	ad.loadAd();
		
    	// Buttons
    	btnShare = (Button)v.findViewById(R.id.btn_share_photo);
    	btnPrint = (Button)v.findViewById(R.id.btn_print_photo);
    	btnEdit = (Button)v.findViewById(R.id.btn_edit_photo);
    	btnMainMenu = (Button)v.findViewById(R.id.btn_main_menu);
    	btnShare.setOnClickListener(this);
    	btnPrint.setOnClickListener(this);
    	btnEdit.setOnClickListener(this);
    	btnMainMenu.setOnClickListener(this);
    	
    	tvSaveLocation = (TextView)v.findViewById(R.id.tv_save_location);
    	tvFileSize = (TextView)v.findViewById(R.id.tv_file_size);
    	
    	SpannableStringBuilder sb = new SpannableStringBuilder(mMessage);
    	StyleSpan bss = new StyleSpan(Typeface.BOLD);
    	// Bolds the label up to and including the first colon: "Saved to: /a.jpg" bolds "Saved
    	// to:". With no colon, indexOf gives -1, the end becomes 0 and nothing is bolded.
    	sb.setSpan(bss, 0, (mMessage.indexOf(":") + 1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    	tvSaveLocation.setText(sb);
    	
    	DecimalFormat df = new DecimalFormat("0.00");
    	// Two decimal places, so a size of 1.5 is shown as "1.50" inside the file_size string.
    	String sFileSize = String.format(getResources().getString(R.string.file_size), df.format(mFileSize));
    	SpannableStringBuilder sbFileSize = new SpannableStringBuilder(sFileSize);
    	sbFileSize.setSpan(bss, 0, (sFileSize.indexOf(":") + 1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    	tvFileSize.setText(sbFileSize);

    	
    	final int[] result = picUtil.getPhotoSize(false);
		pxWidth = result[0];
		pxHeight = result[1];
		
		final int winWidth = picUtil.getWinWidth();
		final int winHeight = picUtil.getWinHeight();
		final double logicalDensity = picUtil.getLogicalDensity();

    	mImageView = (ImageView)v.findViewById(R.id.iv_photo);
    	int pictureHeight =  mImageView.getLayoutParams().height;
    	// The width follows the photo's aspect at the layout's fixed height: a 600 by 800 photo at
    	// height 400 gives width 400 × 0.75 = 300.
    	int pictureWidth = (int) (pictureHeight * ((float)pxWidth / (float)pxHeight));
    	
    	// Caps the width at the window width and leaves the height as laid out.
    	if (pictureWidth > winWidth) {
    		pictureWidth = winWidth;
    	}
    	
    	// Tall screens (height over width above 1.5) with density above 1.5 keep the layout
    	// height. Any other screen scales both sides by two thirds, so 300 by 400 becomes 200 by
    	// 266 after truncation.
    	if (((float)winHeight / (float)winWidth) > 1.5 && logicalDensity > 1.5) {
    		mImageView.getLayoutParams().width = pictureWidth;
    	} else {
    		pictureHeight =  (int)(pictureHeight * 0.66666667f);
    		pictureWidth = (int)(pictureWidth * 0.66666667f);

    		mImageView.getLayoutParams().width = pictureWidth;
    		mImageView.getLayoutParams().height = pictureHeight;    
    	}
    	
    	// The task holds the view only weakly, so a decode that finishes after the view is gone
    	// does not keep it alive.
    	BitmapWorkerTask task = new BitmapWorkerTask(mImageView);
		task.execute();
		
		return v;
    }
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	switch(id) {
    		case R.id.btn_share_photo:
    			String appURI = "";
    			// Picks the share link for the store this build reports; an unknown store leaves
    			// the link empty.
    			switch (Store.get().getStore()) {
    			case AMAZON:
    				appURI = this.getResources().getString(R.string.amazon_lite_package_url);
    				break;
    			case PLAY:
    				appURI = this.getResources().getString(R.string.play_lite_package_url);
    				break;
    			case SAMSUNG:
    				appURI =this.getResources().getString(R.string.samsung_lite_package_url);
    				break;
    			default:
    				break;
    			}

    			String msgToFriends = this.getResources().getString(R.string.share_photo_msg)
    					+ "\n\n";
    			msgToFriends += appURI + "\n\n";

    			Intent intent = new Intent(Intent.ACTION_SEND);
    			intent.setType("image/jpeg");
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    			Uri pathUri = Uri.parse("file://" + mPath);
    			intent.putExtra(Intent.EXTRA_STREAM, pathUri);
    			intent.putExtra(Intent.EXTRA_TEXT, msgToFriends);
    			intent.putExtra(Intent.EXTRA_SUBJECT,
    					this.getResources().getString(R.string.sp_tell_friends_subject));
    			this.startActivity(intent);

    			break;
    		case R.id.btn_print_photo:
    			// The action bar is restored before leaving this screen for print or the main
    			// menu.
    			showBars();
    			mCallbacks.onPrintPhotoSelected(mPath);
    			break;
    		case R.id.btn_edit_photo:
    			mCallbacks.onEditPhotoSelected();
    			break;
    		case R.id.btn_main_menu:
    			showBars();
    			mCallbacks.onMainMenuSelected();
    			break;
    		default: 
    			break;
    	}
    }
    
    private void hideBars() {
    	((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }
 
    private void showBars() {
    	((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }
    
    /**
     * Saves nothing, because onCreateView rebuilds everything from the arguments.
     */
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
    
    @Override
    public void onAttach(Activity activity) {
    	// Throws ClassCastException if the host activity does not implement PhotoDoneCallbacks.
    	mCallbacks = (PhotoDoneCallbacks)activity;
    	super.onAttach(activity);
    }
    
    @Override
    public void onDetach() {
    	mCallbacks = null;
    	mOriginalBitmap = null;
    	// mImageView is null only if onCreateView never ran.
    	if (mImageView != null) {
    		picUtil.cleanImageView(mImageView);
    	}
    	super.onDetach();
    }
    
    @Override
    public void onDestroy() {
    	mOriginalBitmap = null;
    	showBars();
    	super.onDestroy();
    }
    
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    	private final WeakReference<ImageView> imageViewReference;
    	
    	public BitmapWorkerTask(ImageView imageView) {
    		imageViewReference = new WeakReference<ImageView>(imageView);
    	}
		
    	@Override
    	protected void onPreExecute() {
    		// Runs on the main thread before the decode; the bar is hidden again in onPostExecute
    		// only if a bitmap arrives and the view still exists.
    		mProgressBar.setVisibility(View.VISIBLE);
    	}
    	
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Decodes the saved file off the main thread, passing the window width as both size
			// bounds.
			return picUtil.decodeSampledBitmapFromFile(
					mPath, 0, picUtil.getWinWidth(), picUtil.getWinWidth());
		}
    	
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed decode returns null, and then nothing in the view changes.
			if (imageViewReference != null && bitmap != null) {
				ImageView imageView = imageViewReference.get();
				
				mOriginalBitmap = bitmap;
				
				if (imageView != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
					imageView.setImageBitmap(mOriginalBitmap);
					// ViewCompat lets this call run on every API level; the shadow appears only
					// where the platform supports elevation.
					ViewCompat.setElevation(imageView, (float) 4.0);
				}
			}
		}
    }
}
