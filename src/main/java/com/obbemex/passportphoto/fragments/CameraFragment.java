/*
 * Runs a full-screen camera screen that takes one photo at a time over a head-position guide, then
 * offers save, share, print or edit for it. onCreate reads the stored flash mode, camera facing
 * and photo location and hides the system bars, and onCreateView binds the views, opens the camera
 * through safeCameraOpen, applies flash and places the guide labels. Pressing capture calls
 * takePicture: the shutter callback freezes the controls, the JPEG callback rotates and writes the
 * image and appends its path to mPathList, and BitmapWorkerTask then shows the result with the
 * after-capture buttons and restarts the preview. mCamera, mPreview, currentCameraId and
 * currentFlashSettings are shared by every path, and onPause releases the camera that onResume
 * reopens.
 */
package com.obbemex.passportphoto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbemex.library.apprater.Store;
import com.obbemex.passportphoto.CameraPreview;
import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.MyBannerAd;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.FontUtils;
import com.obbemex.passportphoto.util.PictureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every button's click comes back to onClick here, which dispatches on the view id; the host
 * activity must implement both CameraCallbacks and PhotoEditFragment.PhotoEditCallbacks, since
 * onAttach casts it to each.
 */
@SuppressLint("ResourceAsColor") public class CameraFragment extends BaseFragment implements OnClickListener {

	public static String TAG = "com.obbemex.passportphoto.CameraFragment";
	private static final String EXTRA_TYPE = "com.obbemex.passport.extra_type";

	// flash settings as stored in the preferences
	private static final int FLASH_MODE_ON = 31;
	private static final int FLASH_MODE_OFF = 32;
	private static final int FLASH_MODE_AUTO = 33;

	private Camera mCamera;
	private CameraPreview mPreview;
	private ImageButton mCaptureButton, mSwitchCamButton, mFlashButton;
	private ImageView mPhotoPreview, mGuidelines;
	private ProgressBar mProgressBar;
	private FrameLayout mFrameLayout;
	private RelativeLayout mAfterCaptureLayout;
	private LinearLayout mLayoutCoverTop, mAfterCaptureButtonsLayout, mAfterSaveButtonsLayout;
	/**
	 * yCoord is the value returned by resizePicture for the guide image and drives the label
	 * paddings, and pxPhotoWidth and pxPhotoHeight are re-read on every onResume and used as the
	 * saved photo's size.
	 */
	private int currentCameraId, currentFlashSettings, winHeight, pxPhotoWidth, pxPhotoHeight, mHeightOfBars, yCoord;
	private Button mSaveButton, mShareButton, mPrintButton, mDoneTakingButton, mTakeAgainButton;
	private TextView mCrownOfHead, mBottomOfChin;
	private PictureUtils picUtil;
	private SharedPreferences sharedPref;
	private List<String> mSupportedFlashModes;
	private String SDCardLoc;
	private int xOffset = 0;
	/**
	 * isSwitchEnabled becomes true only when more than one camera is reported, isFlashEnabled
	 * follows whether the last opened camera listed flash modes, and isFrontCamOnly is set by
	 * checkCameraHardware.
	 */
	private boolean isSwitchEnabled = false, isFlashEnabled = false, isFrontCamOnly = false;
	/**
	 * Absolute paths of the captured photos in capture order; the last entry is the one that save,
	 * share and print act on, so those buttons need at least one capture first.
	 */
	private ArrayList<String> mPathList;
	private CameraCallbacks mCallbacks;
	private PhotoEditFragment.PhotoEditCallbacks photoEditCallbacks;
	
	/**
	 * Receives every path in mPathList when the user picks edit.
	 */
	public interface CameraCallbacks {
		void onEditSelected(String[] path);
	}

	// -------------------------------------------------- //
	// constructor methods
	// -------------------------------------------------- //
	public static CameraFragment newInstance(int type) {
		// The type goes into the arguments bundle so it is kept when the system recreates the
		// fragment.
		CameraFragment mFragment = new CameraFragment();
		Bundle mArgs = new Bundle();
		mArgs.putInt(EXTRA_TYPE, type);
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	// -------------------------------------------------- //
	// lifecycle methods
	// -------------------------------------------------- //
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		picUtil = new PictureUtils(getActivity());
		// This height is later added to both guide label paddings so they sit below the bars.
		mHeightOfBars = picUtil.getActionBarHeight();
		hideBars();
		
			mPathList = new ArrayList<String>();
			sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			currentFlashSettings = sharedPref.getInt("sp_flash_settings", FLASH_MODE_AUTO);
			// Front-facing is only the default; onCreateView switches to the back id when one
			// camera exists.
			currentCameraId = sharedPref.getInt("sp_camera_facing", Camera.CameraInfo.CAMERA_FACING_FRONT);
			SDCardLoc = sharedPref.getString("sp_key_photo_loc", "SD card");
		
	}

	@Override
	public String getScreenName() {
		return CameraFragment.class.getName();
	}

	



	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.camera, parent, false);

		winHeight = picUtil.getWinHeight();
		
		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		ViewGroup root = (ViewGroup) v.findViewById(R.id.camera_preview);
		FontUtils.setFont(root, mFont);
		
		// Without camera hardware none of the view fields are bound, which is why onResume checks
		// mFrameLayout for null before reopening.
		if (checkCameraHardware(getActivity())) {
			mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
			mProgressBar.setVisibility(View.INVISIBLE);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.camera_preview);
			mAfterCaptureLayout = (RelativeLayout) v.findViewById(R.id.layout_after_capture);
			mAfterCaptureLayout.setVisibility(View.INVISIBLE);
			mAfterCaptureButtonsLayout = (LinearLayout) v.findViewById(R.id.after_capture_buttons_layout);
			mAfterCaptureButtonsLayout.setVisibility(View.INVISIBLE);
			mAfterSaveButtonsLayout = (LinearLayout) v.findViewById(R.id.after_save_buttons_layout);
			mAfterSaveButtonsLayout.setVisibility(View.INVISIBLE);
			mLayoutCoverTop = (LinearLayout) v.findViewById(R.id.layout_cover_top);
			
			MyBannerAd ad = new MyBannerAd(mLayoutCoverTop, getActivity());
			ad.loadAd();
			
			mPhotoPreview = (ImageView) v.findViewById(R.id.photo_preview);
			mPhotoPreview.setVisibility(View.INVISIBLE);
			mGuidelines = (ImageView) v.findViewById(R.id.guidelines);
			mCrownOfHead = (TextView) v.findViewById(R.id.crown_of_head);
			mBottomOfChin = (TextView) v.findViewById(R.id.bottom_of_chin);
			mCaptureButton = (ImageButton) v.findViewById(R.id.button_capture);
			mSwitchCamButton = (ImageButton) v.findViewById(R.id.button_switch_camera);
			mFlashButton = (ImageButton) v.findViewById(R.id.button_flash);
			// Flash stays disabled until checkCameraFlash finds supported modes on the opened
			// camera.
			mFlashButton.setEnabled(false);
			mSaveButton = (Button) v.findViewById(R.id.button_save);
			mShareButton = (Button) v.findViewById(R.id.button_share);
			mPrintButton = (Button) v.findViewById(R.id.button_print);

			mDoneTakingButton = (Button) v.findViewById(R.id.button_edit);
			mTakeAgainButton = (Button) v.findViewById(R.id.button_capture_again);
			mCaptureButton.setOnClickListener(this);
			mSwitchCamButton.setOnClickListener(this);
			mFlashButton.setOnClickListener(this);
			mSaveButton.setOnClickListener(this);
			mShareButton.setOnClickListener(this);
			mPrintButton.setOnClickListener(this);
			mDoneTakingButton.setOnClickListener(this);
			mTakeAgainButton.setOnClickListener(this);

			// Camera.getNumberOfCameras and Camera.open(int) need API 9, so older devices always
			// use the default back camera.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {

				if (Camera.getNumberOfCameras() == 1) {
					mSwitchCamButton.setEnabled(false);
					currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				} else {
					mSwitchCamButton.setEnabled(true);
					mSwitchCamButton.setImageResource(R.drawable.ic_action_switch_camera_light);
					isSwitchEnabled = true;
				}
			} else {
				mSwitchCamButton.setEnabled(false);
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
			// Capture stays disabled when opening fails.
			boolean qOpened = safeCameraOpen(currentCameraId);
			if (!qOpened) {
				mCaptureButton.setEnabled(false);
			}
			checkCameraFlash();
			// The frame must be empty before addAllViews, because it re-adds mProgressBar and
			// addView throws IllegalStateException for a view that already has a parent.
			mFrameLayout.removeAllViews();
			yCoord = picUtil.resizePicture(mGuidelines, R.drawable.guidelines);
			// Labels sit at 2.5% and 84.5% of the guide height below the bars; e.g. yCoord 1000
			// and bars 56 give paddings 81 and 901.
			mCrownOfHead.setPadding(0, mHeightOfBars + (int) (0.025f * yCoord), 0, 0);
			mBottomOfChin.setPadding(0, mHeightOfBars + (int) (0.845f * yCoord), 0, 0);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAfterCaptureLayout.getLayoutParams();
			layoutParams.topMargin = 0;
			mAfterCaptureLayout.setLayoutParams(layoutParams);
			// When opening failed the frame stays empty and capture was already disabled above.
			if (mCamera != null) {
				mPreview = new CameraPreview(getActivity(), mCamera, currentCameraId, isFrontCamOnly);
				addAllViews();
			}
		}
		return v;
	}

	/**
	 * Releases any camera this fragment holds before opening, since Camera.open throws while the
	 * camera is held; on any exception mCamera stays null and false is returned.
	 */
	@SuppressLint("NewApi") private boolean safeCameraOpen(int id) {
		boolean qOpened = false;
		try {
			releaseCamera();
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
				mCamera = Camera.open();
			} else {
				mCamera = Camera.open(id);
			}
			qOpened = (mCamera != null);
			// Each camera opened, on any path, gets the callback that recovers from its errors.
			if (qOpened) {
				mCamera.setErrorCallback(mErrorCallback);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}
		return qOpened;
	}

	/**
	 * FEATURE_CAMERA reports a back-facing camera; a device with only a front camera is still
	 * accepted, and false comes back when neither feature exists or the lookup throws.
	 */
	private boolean checkCameraHardware(Context context) {
		try {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				return true;
			} else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				// the only camera has index 0
				currentCameraId = 0;
				isFrontCamOnly = true;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * A null list means the camera offers no flash control, and it is also null when no camera is
	 * open, so the true branch of toggleFlashAvailability always has a camera.
	 */
	private void checkCameraFlash() {

		mSupportedFlashModes = null;
		if (mCamera != null) {
			mSupportedFlashModes = mCamera.getParameters().getSupportedFlashModes();
		}
		if (mSupportedFlashModes == null) {
			isFlashEnabled = false;
			toggleFlashAvailability(false);
		} else {
			isFlashEnabled = true;
			toggleFlashAvailability(true);
		}
	}

	/**
	 * With flash available, the stored mode is applied to the camera, falling back AUTO to ON to
	 * OFF; e.g. stored AUTO with only on and off supported sets ON and changes
	 * currentFlashSettings to ON without saving it. If none of the three is supported,
	 * currentFlashSettings ends as OFF and the parameters keep their flash mode. With flash
	 * unavailable, only a dimmed icon for the current mode is shown and the camera is not touched.
	 */
	private void toggleFlashAvailability(boolean isAvailable) {

		if (isAvailable) {
			// interface for user
			mFlashButton.setEnabled(true);
			Parameters parameters = mCamera.getParameters();

			// falls through to the next mode when the current one is unsupported
			switch (currentFlashSettings) {
			case FLASH_MODE_AUTO:
				if (mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					mFlashButton.setImageResource(R.drawable.ic_action_flash_automatic_light);
					break;
				} else {
					currentFlashSettings = FLASH_MODE_ON;
				}
			case FLASH_MODE_ON:
				if (mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					mFlashButton.setImageResource(R.drawable.ic_action_flash_on_light);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;
				} else {
					currentFlashSettings = FLASH_MODE_OFF;
				}
			case FLASH_MODE_OFF:
				if (mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					mFlashButton.setImageResource(R.drawable.ic_action_flash_off_light);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
			}
			mCamera.setParameters(parameters);

		} else {

			mFlashButton.setEnabled(false);
			switch (currentFlashSettings) {
			case FLASH_MODE_AUTO:
				mFlashButton.setImageResource(R.drawable.ic_action_flash_automatic);
				break;
			case FLASH_MODE_ON:
				mFlashButton.setImageResource(R.drawable.ic_action_flash_on);
				break;
			case FLASH_MODE_OFF:
				mFlashButton.setImageResource(R.drawable.ic_action_flash_off);
				break;
			}
		}
	}

	/**
	 * Used by onResume and by error recovery, both of which empty the frame first; on failure
	 * capture is disabled, and checkCameraFlash then dims flash because mCamera is null.
	 */
	private void setupCamera() {
		boolean qOpened = safeCameraOpen(currentCameraId);
		if (!qOpened) {
			mCaptureButton.setEnabled(false);
		} else {
			mPreview = new CameraPreview(getActivity(), mCamera, currentCameraId, isFrontCamOnly);
			addAllViews();
		}
		// The reopened camera gets the flash mode chosen before.
		checkCameraFlash();
	}

	/**
	 * Flips between the back and front ids, e.g. front (1) becomes back (0), saves the choice and
	 * reopens; safeCameraOpen releases again, so a preview that is not shown still gets its camera
	 * released.
	 */
	private void switchCamera() {

		if (mPreview != null) {
			if (mPreview.isShown())
				releaseCamera();
		}
		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		if (mFrameLayout.getChildCount() != 0) {
			mFrameLayout.removeAllViews();
		}
		// commit writes synchronously, so the facing is stored before the new camera is opened.
		sharedPref.edit().putInt("sp_camera_facing", currentCameraId).commit();
		boolean qOpened = safeCameraOpen(currentCameraId);
		if (!qOpened) {
			mCaptureButton.setEnabled(false);
		}
		checkCameraFlash();
		if (mCamera != null) {
			mPreview = new CameraPreview(getActivity(), mCamera, currentCameraId, isFrontCamOnly);
			addAllViews();
		}
	}

	// -------------------------------------------------- //
	// public methods
	// -------------------------------------------------- //
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_capture:
			// The chin label is hidden only while a taken photo is on screen, so in that state the
			// capture button returns to the live view instead of shooting.
			if (mBottomOfChin.getVisibility() == View.INVISIBLE) {
				unfreezeCamera();
			} else {
				try {
					// takePicture throws RuntimeException when the camera cannot take a picture
					// right now; the shutter callback never runs then, so no controls are frozen.
					mCamera.takePicture(mShutterCallback, null, mJpegCallback);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.button_flash:
			toggleFlashSettings();
			break;
		case R.id.button_switch_camera:
			switchCamera();
			break;
		case R.id.button_capture_again:
			unfreezeCamera();
			break;

		// Saving shows the after-save buttons and writes a copy scaled to pxPhotoWidth by
		// pxPhotoHeight from the displayed bitmap; the raw capture is then deleted and its list
		// entry replaced by the new path only when the delete succeeds, otherwise the list still
		// ends with the raw capture.
		case R.id.button_save:

			mAfterCaptureButtonsLayout.setVisibility(View.INVISIBLE);
			mAfterSaveButtonsLayout.setVisibility(View.VISIBLE);
			// save the photo at the configured photo size to a new file
			String newestPath = picUtil.saveBitmapToFile((((BitmapDrawable) mPhotoPreview.getDrawable()).getBitmap()), pxPhotoWidth,
					pxPhotoHeight);
			// delete recently captured "before save" photo
			File deleteFile = new File(mPathList.get(mPathList.size() - 1));
			if (deleteFile.exists()) {
				boolean deleted = deleteFile.delete();
				if (deleted) {
					mPathList.remove(deleteFile.getAbsolutePath());
					mPathList.add(newestPath);
					// refresh Android image gallery
					Intent intentDelete = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					// Scanning the deleted file's path lets the media store drop its entry.
					intentDelete.setData(Uri.fromFile(deleteFile));
					getActivity().sendBroadcast(intentDelete);
				}
			}
			// refresh Android image gallery
			Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intentScan.setData(Uri.fromFile(new File(newestPath)));
			getActivity().sendBroadcast(intentScan);
			Toast.makeText(getActivity(), "Saved to " + SDCardLoc, Toast.LENGTH_SHORT).show();
			break;
		case R.id.button_share:

			final String NEWLINE = "\n";
			String appURI = "";
			Resources rs = getActivity().getResources();
			
			// The store decides which link goes into the message; any other store leaves the link
			// empty, so the text ends with blank lines only.
			switch (Store.get().getStore()) {

			case AMAZON:
				appURI = rs.getString(R.string.amazon_lite_package_url);
				break;
				
			case PLAY:
				
				appURI = rs.getString(R.string.play_lite_package_url);
				break;

			case SAMSUNG:
				appURI = rs.getString(R.string.samsung_lite_package_url);
				break;

			default:
				break;
			}
			
			String msgToFriends = rs.getString(R.string.share_photo_msg) + "\n\n";
			msgToFriends += appURI + NEWLINE + NEWLINE;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			// Shares the latest path as a file URI together with the message and subject.
			Uri pathUri = Uri.parse("file://" + mPathList.get(mPathList.size() - 1));
			intent.putExtra(Intent.EXTRA_STREAM, pathUri);
			intent.putExtra(Intent.EXTRA_TEXT, msgToFriends);
			intent.putExtra(Intent.EXTRA_SUBJECT, rs.getString(R.string.sp_tell_friends_subject));
			startActivity(intent);
			break;
		// Print scans the latest file, restores the bars and hands that single path to the
		// photo-edit host.
		case R.id.button_print:

			// refresh Android image gallery
			Intent intentScanAndPrint = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intentScanAndPrint.setData(Uri.fromFile(new File(mPathList.get(mPathList.size() - 1))));
			getActivity().sendBroadcast(intentScanAndPrint);
			Toast.makeText(getActivity(), "Saved to " + SDCardLoc, Toast.LENGTH_SHORT).show();
			showBars();

			photoEditCallbacks.onPrintPhotoSelected(mPathList.get(mPathList.size() - 1));
			break;
		case R.id.button_edit:
			// Edit gets every captured path as an array, the bars come back, and the preview
			// bitmap is freed.
			mCallbacks.onEditSelected(mPathList.toArray(new String[mPathList.size()]));
			showBars();
			picUtil.cleanImageView(mPhotoPreview);
			break;
		}
	}

	/**
	 * The progress bar is added after the preview, so the FrameLayout draws it on top of the
	 * camera image.
	 */
	private void addAllViews() {

		mFrameLayout.addView(mPreview);
		mFrameLayout.addView(mProgressBar);
	}

	// -------------------------------------------------- //
	// private methods
	// -------------------------------------------------- //

	private ShutterCallback mShutterCallback = new ShutterCallback() {

		// The shutter fires before the JPEG data arrives, so the controls are frozen while the
		// image is processed.
		@Override
		public void onShutter() {
			freezeCamera();
		}
	};

	private ErrorCallback mErrorCallback = new ErrorCallback() {

		@Override
		public void onError(int error, Camera camera) {
			// Only a dead media server is handled: the camera is released, which nulls mCamera,
			// the frame emptied and the camera reopened, then the spinner is hidden and capture
			// enabled again.
			if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
				Log.i("error", "error=" + String.valueOf(error));
				releaseCamera();
				if (mCamera == null) {
					if (mFrameLayout.getChildCount() != 0) {
						mFrameLayout.removeAllViews();
					}
					setupCamera();
					mProgressBar.setVisibility(View.INVISIBLE);
					mCaptureButton.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Restores the live-view layout and frees the previous preview bitmap; switching comes back
	 * only on devices with two cameras, and flash is re-applied to the camera only when the
	 * current camera listed flash modes.
	 */
	private void unfreezeCamera() {
		mPhotoPreview.setVisibility(View.INVISIBLE);
		mAfterCaptureLayout.setVisibility(View.INVISIBLE);
		mAfterCaptureButtonsLayout.setVisibility(View.INVISIBLE);
		mAfterSaveButtonsLayout.setVisibility(View.INVISIBLE);
		mCaptureButton.setVisibility(View.VISIBLE);
		mSwitchCamButton.setVisibility(View.VISIBLE);
		mFlashButton.setVisibility(View.VISIBLE);
		mGuidelines.setVisibility(View.VISIBLE);
		mCrownOfHead.setVisibility(View.VISIBLE);
		mBottomOfChin.setVisibility(View.VISIBLE);

		picUtil.cleanImageView(mPhotoPreview);
		if (isSwitchEnabled) {
			mSwitchCamButton.setEnabled(true);

			mSwitchCamButton.setImageResource(R.drawable.ic_action_switch_camera_light);
		}
		if (isFlashEnabled) {
			toggleFlashAvailability(true);
		}
	}

	private void freezeCamera() {
		mProgressBar.setVisibility(View.VISIBLE);
		mCaptureButton.setEnabled(false); // prevents a 2nd press while the
											// picture is being saved

		mSwitchCamButton.setEnabled(false); // no camera switch while the
											// picture is being taken
		mSwitchCamButton.setImageResource(R.drawable.ic_action_switch_camera);
		// Passing false only dims the icon and leaves the camera's flash mode as it is.
		toggleFlashAvailability(false);
	}

	/**
	 * A repeated call only calls removeView again, because the first call removed the preview
	 * view, so isShown is false, and nulled mCamera.
	 */
	private void releaseCamera() {
		if (mPreview != null) {
			if (mPreview.isShown()) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
			}
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		if (mPreview != null) {
			mFrameLayout.removeView(mPreview);
		}
	}

	/**
	 * Cycles AUTO to ON to OFF to AUTO without checking support; when setParameters rejects the
	 * mode the camera is reopened and checkCameraFlash applies a supported fallback, yet the
	 * cycled value is still saved below.
	 */
	private void toggleFlashSettings() {
		Parameters parameters = mCamera.getParameters();
		switch (currentFlashSettings) {
		case FLASH_MODE_AUTO:
			mFlashButton.setImageResource(R.drawable.ic_action_flash_on_light);
			currentFlashSettings = FLASH_MODE_ON;
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			break;
		case FLASH_MODE_ON:
			mFlashButton.setImageResource(R.drawable.ic_action_flash_off_light);
			currentFlashSettings = FLASH_MODE_OFF;
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			break;
		case FLASH_MODE_OFF:
			mFlashButton.setImageResource(R.drawable.ic_action_flash_automatic_light);
			currentFlashSettings = FLASH_MODE_AUTO;
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			break;
		}
		try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			releaseCamera();
			if (mCamera == null) {
				if (mFrameLayout.getChildCount() != 0) {
					mFrameLayout.removeAllViews();
				}
				setupCamera();
			}
		}
		sharedPref.edit().putInt("sp_flash_settings", currentFlashSettings).commit();
	}

	private PictureCallback mJpegCallback = new PictureCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			boolean isSaved = false;
			File pictureFile = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
					Constants.PASSPORT_PHOTO_DIR, getActivity());

			// pictureFile is null when the photo folder cannot be made.
			if (data != null && pictureFile != null) {

				// Screen size in pixels as currently oriented; both sizes feed the scaled bitmap
				// below.
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int screenHeight = getResources().getDisplayMetrics().heightPixels;

				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

				int degree = CameraPreview.getCameraDisplayOrientation(getActivity(), currentCameraId);
				// E.g. a 1080 by 1920 screen gives a 1920 by 1080 bitmap, which a 90 degree turn
				// below makes 1080 by 1920.
				bm = Bitmap.createScaledBitmap(bm, screenHeight, screenWidth, true); // swapped
																						// width
																						// and
																						// height
																						// to
																						// avoid
																						// conflict

				int w = bm.getWidth();
				int h = bm.getHeight();
				Matrix mtx = new Matrix();
				// Flipping vertically and then turning a further 180 degrees equals mirroring left
				// to right, so a front-camera shot is mirrored and then rotated by the display
				// degree; e.g. 90 becomes 270 with the flip.
				if ((currentCameraId != Camera.CameraInfo.CAMERA_FACING_BACK) || isFrontCamOnly) {
					degree += 180;
					mtx.preScale(1.0f, -1.0f);
				}
				mtx.postRotate(degree);
				bm = Bitmap.createBitmap(bm, 0, 0, w, h, mtx, true);

				bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					// Quality 100 writes the JPEG with the least compression loss.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					isSaved = true;
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				// If writing fails, no path is recorded and no preview task starts.
				if (isSaved) {
					Log.i(TAG, "JPEG saved at " + pictureFile.getAbsolutePath());
					mPathList.add(pictureFile.getAbsolutePath());
					BitmapWorkerTask task = new BitmapWorkerTask(mPhotoPreview, (pictureFile.getAbsolutePath()));
					task.execute();
				}
			}
			// Nothing was saved: the user is told, and the frozen state set on shutter is undone
			// for another try.
			if (!isSaved) {
				Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.INVISIBLE);
				mCaptureButton.setEnabled(true);
				unfreezeCamera();
				// The preview stopped for takePicture and is restarted here because no preview
				// task will run.
				mCamera.startPreview();
			}
			
		}

	};

	/**
	 * Below Jelly Bean window flags hide the status bar; from Jelly Bean on, the second
	 * setSystemUiVisibility call replaces the first with both flags combined; the cast needs an
	 * AppCompatActivity host.
	 */
	@SuppressLint("NewApi") 
	private void hideBars() {
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		} else {
			View decorView = getActivity().getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			// Hide the status bar.
			int uiOptionsExtra = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions | uiOptionsExtra);

		}

		if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
			((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		}

	}

	/**
	 * Reverses hideBars so the next screen gets its status bar and action bar back.
	 */
	@SuppressLint("NewApi") 
	private void showBars() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		} else {
			View decorView = getActivity().getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		}
		
		if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
			((AppCompatActivity) getActivity()).getSupportActionBar().show();
		}

	}

	@Override
	public void onAttach(Activity activity) {

		// Either cast throws ClassCastException when the activity lacks that interface.
		photoEditCallbacks = (PhotoEditFragment.PhotoEditCallbacks) activity;

		mCallbacks = (CameraCallbacks) activity;
		super.onAttach(activity);
	}

	@Override
	public void onPause() {

		// A preview taken off the screen, when reopening the camera failed, has no handler.
		if (mPreview != null && mPreview.getHandler() != null) {
			// Only queued messages and callbacks whose token is this preview are removed, before
			// the camera behind them is released.
			mPreview.getHandler().removeCallbacksAndMessages(mPreview);
		}
		// Releasing here frees the camera while the screen is not visible; onResume opens it
		// again.
		releaseCamera();
		super.onPause();
	}

	@Override
	public void onResume() {

		// mFrameLayout is null when the device has no camera.
		if (mCamera == null && mFrameLayout != null) {
			if (mFrameLayout.getChildCount() != 0) {
				mFrameLayout.removeAllViews();
			}
			setupCamera();
		}

		hideBars();

		// Reading the size on every resume lets a changed photo size setting apply to the next
		// save.
		int[] result = picUtil.getPhotoSize(false);
		pxPhotoWidth = result[0];
		pxPhotoHeight = result[1];
		super.onResume();
	}

	@Override
	public void onDetach() {
		// Clearing both callbacks keeps no reference to the departed activity.
		photoEditCallbacks = null;
		mCallbacks = null;
		picUtil.cleanImageView(mPhotoPreview);

		super.onDetach();
	}

	@Override
	public void onDestroy() {

		picUtil.cleanImageView(mPhotoPreview);
		// Restores the bars for whatever screen follows this one.
		showBars();

		super.onDestroy();
	}

	// -------------------------------------------------- //
	// private class
	// -------------------------------------------------- //
	class BitmapWorkerTask extends AsyncTask<Integer, Void, BitmapDrawable> {
		/**
		 * The weak reference only serves as a check that the view still exists; the drawable
		 * itself is set on mPhotoPreview.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String mPath;

		public BitmapWorkerTask(ImageView imageView, String path) {

			imageViewReference = new WeakReference<ImageView>(imageView);
			mPath = path;
		}

		@Override
		protected BitmapDrawable doInBackground(Integer... params) {
			// Runs off the main thread, so decoding the saved file does not block the UI; a null
			// result means onPostExecute shows nothing.
			return picUtil.autoAdjustBitmapFromFile(mPath);
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmapDrawable) {
			// Once complete, see if ImageView is still around and set bitmap.
			if (imageViewReference != null && bitmapDrawable != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					mPhotoPreview.setImageDrawable(bitmapDrawable);
					mPhotoPreview.setVisibility(View.VISIBLE);
					mPhotoPreview.setScaleType(ScaleType.CENTER_CROP);
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.after_capture_text),
							Toast.LENGTH_SHORT).show();
					mAfterCaptureLayout.setVisibility(View.VISIBLE);
					mAfterCaptureButtonsLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.INVISIBLE);
					mGuidelines.setVisibility(View.INVISIBLE);
					mCrownOfHead.setVisibility(View.INVISIBLE);
					mBottomOfChin.setVisibility(View.INVISIBLE);
					// Capture is enabled but hidden here, and its next press from the
					// after-capture state goes back to the live view.
					mCaptureButton.setEnabled(true);

					mCaptureButton.setVisibility(View.INVISIBLE);
					mSwitchCamButton.setVisibility(View.INVISIBLE);
					mFlashButton.setVisibility(View.INVISIBLE);
					// Preview stops after takePicture and must be restarted before the next
					// capture. A pause released the camera, and onResume starts it again.
					if (mCamera != null) {
						mCamera.startPreview();
					}
				}
			}
		}
	}

}
