/*
 * Runs a full-screen camera screen for taking passport photos. onCreate reads the saved flash mode
 * and camera facing. onCreateView opens the camera through safeCameraOpen, applies flash in
 * checkCameraFlash, sizes the guide overlay in switchCamSettings and adds a CameraPreview to the
 * frame. A capture passes through the shutter callback (freezeCamera), the JPEG callback that
 * crops and saves the image through PictureUtils, and BitmapWorkerTask, which decodes the file and
 * shows the after-capture controls. Save, share and print act on the last path in mPathList, and
 * edit hands the whole list to the activity; the camera is released in onPause and reopened in
 * onResume or after a server-died error.
 */
package com.obbemex.passportphoto.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CopyOfCameraFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Log tag used when a JPEG has been written.
	 */
	public static String TAG = "com.obbemex.passportphoto.CameraFragment";
	
	/**
	 * Argument key under which newInstance stores the type passed to it.
	 */
	private static final String EXTRA_TYPE = "com.obbemex.passport.extra_type";

	// Stored flash setting values
	private static final int FLASH_SETTING_ON = 31;
	/**
	 * These three codes are persisted under "sp_flash_settings"; toggleFlashSettings cycles them
	 * ON, then OFF, then AUTO, then back to ON.
	 */
	private static final int FLASH_SETTING_OFF = 32;
	private static final int FLASH_SETTING_AUTO = 33;

	/**
	 * Null whenever no camera is open; releaseCamera releases and nulls it, and onResume and the
	 * error paths use that null to decide whether to reopen.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private PictureUtils picUtil;
	// Views
	private FrameLayout mFrameLayout;
	/**
	 * The two lines are guide images scaled by picUtil; mPhotoPreview shows the decoded captured
	 * photo in the after-capture state.
	 */
	private ImageView mHorizontalLine, mVerticalLine, mPhotoPreview;
	private ImageButton mCaptureButton, mSwitchCamButton, mFlashButton;

	/**
	 * The cover layouts mask the preview above and below the photo frame; switchCamSettings sets
	 * their heights and margins, and the top after-capture layout copies the top cover height.
	 */
	private LinearLayout mAfterCaptureButtonsLayout,
			mAfterSaveButtonsLayout, mLayoutCoverTop, mLayoutCoverBottom,
			mAfterCaptureTopLayout;
	private Button mSaveButton, mShareButton, mPrintButton,
			mDoneTakingButton, mTakeAgainButton;
	private RelativeLayout mAfterCaptureLayout;
	/**
	 * Holds the keys "sp_flash_settings", "sp_camera_facing" and "sp_key_photo_loc" read in
	 * onCreate.
	 */
	private SharedPreferences sharedPref;
	// Flash settings
	private int currentFlashSettings;
	// Camera facing settings
	private int currentCameraId;
	/**
	 * Null when no camera is open or the camera reports no flash modes; toggleFlashAvailability
	 * reads it when applying the stored mode.
	 */
	private List<String> mSupportedFlashModes;
	/**
	 * True only when the device reports more than one camera; unfreezeCamera uses it to re-enable
	 * the switch button that freezeCamera disabled.
	 */
	private boolean isSwitchEnabled = false;
	/**
	 * Mirrors the last result of checkCameraFlash, so unfreezeCamera knows whether to re-enable
	 * the flash button.
	 */
	private boolean isFlashEnabled = false;
	/**
	 * Set by checkCameraHardware when the device lacks the main camera feature but has a front
	 * camera.
	 */
	private boolean isFrontCamOnly = false;
	/**
	 * Only shown in the "Saved to" toasts.
	 */
	private String SDCardLoc;
	private TextView mCrownOfHead, mBottomOfChin;
	/**
	 * Height returned by resizePicture for the vertical guide; switchCamSettings uses it as the
	 * height of the photo frame.
	 */
	private int yCoord;
	private PhotoEditFragment.PhotoEditCallbacks photoEditCallbacks;
	private CameraCallbacks mCallbacks;
	/**
	 * Absolute paths of saved photos in capture order; the last entry is the photo that save,
	 * share and print act on.
	 */
	private ArrayList<String> mPathList;
	/**
	 * Photo size comes from getPhotoSize(false) and is refreshed on resume; xOffset is set only in
	 * the front-camera branch of switchCamSettings and passed to saveImageToFile.
	 */
	private int pxPhotoWidth, pxPhotoHeight, winHeight, xOffset;
	private ProgressBar mProgressBar;
	/**
	 * Combined height of the status and navigation bars, used to offset the overlay and as the
	 * crop offset for the back camera.
	 */
	private int mHeightOfBars;
	
	public CopyOfCameraFragment() {

	}
	
	/**
	 * Factory that stores the type in the fragment arguments.
	 */
	public static CopyOfCameraFragment newInstance(int type) {
		CopyOfCameraFragment mFragment = new CopyOfCameraFragment();
		Bundle mArgs = new Bundle();
		mArgs.putInt(EXTRA_TYPE, type);
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	/**
	 * picUtil must exist before getHeightOfBars is read. Defaults are AUTO flash and the front
	 * camera when nothing has been saved yet.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		picUtil = new PictureUtils(getActivity());
		setBgColor(R.color.very_dark_gray);
		
		// Get height of navigation and status bars
		mHeightOfBars = picUtil.getHeightOfBars();

		// Fullscreen is applied here and again in onResume; showBars undoes it when leaving for
		// print, edit or on destroy.
		hideBars();

		mPathList = new ArrayList<String>();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		currentFlashSettings = sharedPref.getInt("sp_flash_settings", FLASH_SETTING_AUTO);
		// This saved facing may be overridden in onCreateView when only one camera exists.
		currentCameraId = sharedPref.getInt("sp_camera_facing", Camera.CameraInfo.CAMERA_FACING_FRONT);
		SDCardLoc = sharedPref.getString("sp_key_photo_loc", "SD card");
	}
	
	@Override
	public String getScreenName() {
		return CopyOfCameraFragment.class.getName();
	}

	/**
	 * Builds the views, opens the camera and adds the preview. When checkCameraHardware fails,
	 * every camera field stays null and only the view, the ad and the font are set up.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.camera, parent, false);

		// Entry 0 is the width and entry 1 is the height, in pixels.
		int[] result = picUtil.getPhotoSize(false);
		pxPhotoWidth = result[0];
		pxPhotoHeight = result[1];

		winHeight = picUtil.getWinHeight();

		MyBannerAd ad = new MyBannerAd(v, getActivity().getApplicationContext());
		ad.loadAd();

		Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		ViewGroup root = (ViewGroup) v.findViewById(R.id.camera_preview);
		FontUtils.setFont(root, mFont);

		// create a basic camera preview
		if (checkCameraHardware(getActivity())) {
			
			// The progress bar is later added to the preview frame by addAllViews, so it draws
			// over the preview while a capture is processed.
			mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
			mProgressBar.setVisibility(View.INVISIBLE);
			
			mFrameLayout = (FrameLayout) v.findViewById(R.id.camera_preview);

			mAfterCaptureLayout = (RelativeLayout) v.findViewById(R.id.layout_after_capture);
			mAfterCaptureLayout.setVisibility(View.INVISIBLE);

			MyBannerAd adAfterCapture = new MyBannerAd(mAfterCaptureLayout, getActivity().getApplicationContext());
			adAfterCapture.loadAd();

			mAfterCaptureButtonsLayout = (LinearLayout) v.findViewById(R.id.after_capture_buttons_layout);
			mAfterCaptureButtonsLayout.setVisibility(View.INVISIBLE);

			mAfterSaveButtonsLayout = (LinearLayout) v.findViewById(R.id.after_save_buttons_layout);
			mAfterSaveButtonsLayout.setVisibility(View.INVISIBLE);

			mLayoutCoverTop = (LinearLayout) v.findViewById(R.id.layout_cover_top);
			mAfterCaptureTopLayout = (LinearLayout) v.findViewById(R.id.after_capture_top_layout);
			mLayoutCoverBottom = (LinearLayout) v.findViewById(R.id.layout_cover_bottom);

			mPhotoPreview = (ImageView) v.findViewById(R.id.photo_preview);
			mPhotoPreview.setVisibility(View.INVISIBLE);

			mVerticalLine = (ImageView) v.findViewById(R.id.vertical_line);
			mHorizontalLine = (ImageView) v.findViewById(R.id.horizontal_line);

			mCrownOfHead = (TextView) v.findViewById(R.id.crown_of_head);
			mBottomOfChin = (TextView) v.findViewById(R.id.bottom_of_chin);

			mCaptureButton = (ImageButton) v.findViewById(R.id.button_capture);
			mSwitchCamButton = (ImageButton) v.findViewById(R.id.button_switch_camera);
			mFlashButton = (ImageButton) v.findViewById(R.id.button_flash);
			// Stays disabled until checkCameraFlash finds supported flash modes.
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

			// See if switch camera button is available
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

				// A single camera forces the back id, and the switch button stays disabled with
				// isSwitchEnabled false.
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

			// Create an instance of Camera; it gets the error callback to recover if a failure
			// occurs
			if (!safeCameraOpen(currentCameraId)) {
				// With no camera open, capture stays disabled and no preview is added below.
				mCaptureButton.setEnabled(false);
			}

			// Must follow the open attempt, because the flash modes are read from mCamera.
			checkCameraFlash();
			
			// Clears the frame before the preview and progress bar are added, so neither is added
			// twice.
			mFrameLayout.removeAllViews();

			// yCoord has to be known before switchCamSettings, which derives all overlay positions
			// from it.
			yCoord = picUtil.resizePicture(mVerticalLine,
					R.drawable.vertical_dotted_line_512);

			picUtil.resizePicture(mHorizontalLine, R.drawable.horizontal_dotted_lines);

			switchCamSettings();

			FrameLayout.LayoutParams captureLayoutParams = (FrameLayout.LayoutParams) mAfterCaptureLayout
					.getLayoutParams();
			captureLayoutParams.topMargin = 0;

			mAfterCaptureLayout.setLayoutParams(captureLayoutParams);

			// The preview is built only for an opened camera; otherwise the frame stays empty.
			if (mCamera != null) {
				mPreview = new CameraPreview(getActivity(), mCamera,
						currentCameraId, isFrontCamOnly);
				addAllViews();
			}
		}

		return v;
	}

	/**
	 * Releases any current camera first, then opens the given id, or the default camera through
	 * the no-argument open before Gingerbread. Returns true only when a non-null camera came back
	 * without an exception; any exception is logged and gives false.
	 */
	private boolean safeCameraOpen(int id) {
		boolean qOpened = false;

		try {
			releaseCamera();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				mCamera = Camera.open();
			} else {
				mCamera = Camera.open(id);
			}

			if (mCamera != null) {
				qOpened = true;
				// Each camera opened, on any path, gets the callback that recovers from its errors.
				mCamera.setErrorCallback(mErrorCallback);
			} else {
				qOpened = false;
			}

		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}

		return qOpened;
	}

	/**
	 * Returns true when the device has a main camera, or has only a front camera, in which case
	 * isFrontCamOnly is set and currentCameraId is changed. Any exception while querying gives
	 * false.
	 */
	private boolean checkCameraHardware(Context context) {
		try {
			if (context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				return true;
				// Check for front camera only
			} else if (context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FRONT)) {
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				isFrontCamOnly = true;
				return true;
				// no camera on this device
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Cleared first so a closed camera is reported as having no flash.
	 */
	private void checkCameraFlash() {
		// Check for flash
		mSupportedFlashModes = null;

		if (mCamera != null) {
			mSupportedFlashModes = mCamera.getParameters()
					.getSupportedFlashModes();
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
	 * With flash available, applies the stored mode, falling through AUTO, then ON, then OFF when
	 * a mode is unsupported. For example, stored AUTO with supported modes [off, on] sets
	 * currentFlashSettings to ON and applies FLASH_MODE_ON. The adjusted value is not committed to
	 * preferences here. Passing true needs an open mCamera.
	 */
	private void toggleFlashAvailability(boolean isAvailable) {
		if (isAvailable) {
			mFlashButton.setEnabled(true);
			Camera.Parameters parameters = mCamera.getParameters();

			switch (currentFlashSettings) {

			case FLASH_SETTING_AUTO:

				if (mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					mFlashButton.setImageResource(R.drawable.ic_action_flash_automatic_light);
					break;
				} else {
					// Fall through
					currentFlashSettings = FLASH_SETTING_ON;
				}

			case FLASH_SETTING_ON:

				if (mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					mFlashButton.setImageResource(R.drawable.ic_action_flash_on_light);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON); 
					break;
				} else {
					// Fall through
					currentFlashSettings = FLASH_SETTING_OFF;
				}

			// If even OFF is unsupported, no mode is set and the parameters are applied unchanged.
			case FLASH_SETTING_OFF:
				if (mSupportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					mFlashButton.setImageResource(R.drawable.ic_action_flash_off_light);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

			}

			mCamera.setParameters(parameters);

		} else {
			// Only the button and its dim icon change; the camera parameters are left as they
			// were.
			mFlashButton.setEnabled(false);

			// Select icon appropriately
			switch (currentFlashSettings) {
			case FLASH_SETTING_ON:
				mFlashButton.setImageResource(R.drawable.ic_action_flash_on);
				break;

			case FLASH_SETTING_AUTO:
				mFlashButton.setImageResource(R.drawable.ic_action_flash_automatic);
				break;

			case FLASH_SETTING_OFF:
				mFlashButton.setImageResource(R.drawable.ic_action_flash_off);
				break;
			}
		}
	}

	/**
	 * Reopens the current camera id and rebuilds the preview; callers clear the frame first.
	 * Capture stays disabled when opening fails.
	 */
	private void setupCamera() {
		 if (!safeCameraOpen(currentCameraId)) {
		 mCaptureButton.setEnabled(false);
		 } else {
		 mPreview = new CameraPreview(getActivity(), mCamera, currentCameraId,
		 isFrontCamOnly);
		 addAllViews();
		 }
		 // The reopened camera gets the flash mode chosen before.
		 checkCameraFlash();
	}

	/**
	 * Toggles between the back and front ids, saves the choice, then reopens and re-lays out the
	 * overlay for the new facing.
	 */
	private void switchCamera() {
		if (mPreview != null && mPreview.isShown()) {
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

		// Persisting the facing makes the next onCreate start with this camera.
		sharedPref.edit().putInt("sp_camera_facing", currentCameraId).commit();

		if (!safeCameraOpen(currentCameraId)) {
			mCaptureButton.setEnabled(false);
		}

		// Flash modes are read again because the two cameras can support different modes.
		checkCameraFlash();
		switchCamSettings();

		if (mCamera != null) {
			mPreview = new CameraPreview(getActivity(), mCamera, currentCameraId, isFrontCamOnly);
			addAllViews();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button id is handled on its own; the save, share, print and edit cases need at
		// least one entry in mPathList.
		switch (v.getId()) {
		case R.id.button_capture:
			
			// mBottomOfChin is made invisible only in the after-capture state set by
			// BitmapWorkerTask, so in that state this button returns to live capture instead of
			// shooting.
			if (mBottomOfChin.getVisibility() == View.INVISIBLE) {
				unfreezeCamera();
			} else {
			
				try {
					// The shutter callback freezes the controls, no raw callback is requested, and
					// the JPEG callback saves the image.
					mCamera.takePicture(mShutterCallback, null, mJpegCallback);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.button_capture_again:
			unfreezeCamera();
			break;

		case R.id.button_switch_camera:
			switchCamera();
			break;

		// Writes the shown bitmap at pxPhotoWidth by pxPhotoHeight as a new file, then replaces
		// the last captured file with it.
		case R.id.button_save:
			mAfterCaptureButtonsLayout.setVisibility(View.INVISIBLE);
			mAfterSaveButtonsLayout.setVisibility(View.VISIBLE);

			// Save cropped file bitmap
			String newestPath = picUtil.saveBitmapToFile(((BitmapDrawable) mPhotoPreview.getDrawable()).getBitmap(), 
					pxPhotoWidth, pxPhotoHeight);

			// Delete the previously saved file
			File deleteFile = new File(mPathList.get(mPathList.size() - 1));
			// For example, list [a, b] with new file c becomes [a, c] once b is deleted. If the
			// delete fails, b stays in the list and c is not added, though c is still scanned.
			if (deleteFile.exists()) {
				boolean deleted = deleteFile.delete();
				if (deleted) {

					mPathList.remove(deleteFile.getAbsolutePath());
					mPathList.add(newestPath);
					Intent intentDelete = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri pictureUri = Uri.fromFile(deleteFile);
					intentDelete.setData(pictureUri);
					getActivity().sendBroadcast(intentDelete);
				}
			}

			// Add to gallery
			Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri pictureUri = Uri.fromFile(new File(newestPath));
			intentScan.setData(pictureUri);
			getActivity().sendBroadcast(intentScan);

			Toast.makeText(getActivity(), "Saved to " + SDCardLoc, Toast.LENGTH_SHORT).show();

			break;

		// The link comes from the store reported by Store.get(); for any other store it stays
		// empty.
		case R.id.button_share:

			String appURI = "";
			String msgToFriends = "";

			Resources rs = getActivity().getResources();

			switch (Store.get().getStore()) {
			case PLAY:
				appURI = rs.getString(R.string.play_lite_package_url);
				break;
			case SAMSUNG:
				appURI = rs.getString(R.string.samsung_lite_package_url);
				break;
			case AMAZON:
				appURI = rs.getString(R.string.amazon_lite_package_url);
				break;
			}

			msgToFriends = rs.getString(R.string.share_photo_msg) + "\n\n";
			msgToFriends = msgToFriends + appURI + "\n\n";

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// Shares the last saved file as a file URI along with the message and subject.
			Uri pathUri = Uri.parse("file://" + mPathList.get(mPathList.size() - 1)); 
			intent.putExtra(Intent.EXTRA_STREAM, pathUri);
			intent.putExtra(Intent.EXTRA_TEXT, msgToFriends);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, rs.getString(R.string.sp_tell_friends_subject));
			startActivity(intent);

			break;

		// Scans the last file so it appears in the gallery, restores the system bars and hands
		// that path to the print flow.
		case R.id.button_print:
			Intent intentScanAndPrint = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri pictureUriPrint = Uri.fromFile(new File(mPathList.get(mPathList.size() - 1)));
			intentScanAndPrint.setData(pictureUriPrint);
			getActivity().sendBroadcast(intentScanAndPrint);

			Toast.makeText(getActivity(), "Saved to " + SDCardLoc, Toast.LENGTH_SHORT).show();

			showBars();
			photoEditCallbacks.onPrintPhotoSelected(mPathList.get(mPathList.size() - 1));

			break;

		// Passes every saved path to the activity, then restores the bars and frees the preview
		// bitmap.
		case R.id.button_edit:
			
			// Send array back to Activity
			mCallbacks.onEditSelected(mPathList.toArray(new String[mPathList.size()]));
			
			showBars();
			
			picUtil.cleanImageView(mPhotoPreview);
			
			break;

		case R.id.button_flash:
			toggleFlashSettings();
			break;
		}
	}

	/**
	 * The progress bar is added after the preview so it draws on top. Callers that clear the frame
	 * also remove it, so both are re-added each time.
	 */
	private void addAllViews() {
		mFrameLayout.addView(mPreview);
		mFrameLayout.addView(mProgressBar);
	}

	/**
	 * Returns to live capture: it reverses the visibility changes made in onPostExecute and
	 * restores the switch and flash buttons that freezeCamera disabled.
	 */
	private void unfreezeCamera() {
		
		mPhotoPreview.setVisibility(View.INVISIBLE);
		mAfterCaptureLayout.setVisibility(View.INVISIBLE);
		mAfterCaptureButtonsLayout.setVisibility(View.INVISIBLE);
		mAfterSaveButtonsLayout.setVisibility(View.INVISIBLE);
		
		mCaptureButton.setVisibility(View.VISIBLE);
		mSwitchCamButton.setVisibility(View.VISIBLE);
		mFlashButton.setVisibility(View.VISIBLE);
		
		mVerticalLine.setVisibility(View.VISIBLE);
		mHorizontalLine.setVisibility(View.VISIBLE);
		mCrownOfHead.setVisibility(View.VISIBLE);
		mBottomOfChin.setVisibility(View.VISIBLE);

		picUtil.cleanImageView(mPhotoPreview);
		
		// Keep switch enabled icon the same
		if (isSwitchEnabled) {
			mSwitchCamButton.setEnabled(true);
			mSwitchCamButton.setImageResource(R.drawable.ic_action_switch_camera_light);
		}
		
		// Keep flash enabled icon the same
		if (isFlashEnabled) {
			toggleFlashAvailability(true);
		}

	}

	/**
	 * Runs from the shutter callback: shows progress and disables every control, giving the switch
	 * and flash buttons their dim icons. The flash mode on the camera is not changed.
	 */
	private void freezeCamera() {
		mProgressBar.setVisibility(View.VISIBLE);
		
		mCaptureButton.setEnabled(false);
		
		mSwitchCamButton.setEnabled(false);
		mSwitchCamButton.setImageResource(R.drawable.ic_action_switch_camera);

		toggleFlashAvailability(false);
	}

	// Release the camera and preview
	// Preview must be stopped before releasing the camera
	private void releaseCamera() {

		if (mPreview != null && mPreview.isShown()) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
		}

		// Nulling the field lets onResume and the error paths detect that the camera must be
		// reopened.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		// Safely remove from parent view
		if (mPreview != null) {
			// Taking the old preview out of the frame leaves room for the new CameraPreview that
			// each reopen path adds.
			mFrameLayout.removeView(mPreview);
		}
	}

	/**
	 * Fires when the picture is taken, before the JPEG bytes arrive.
	 */
	private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			freezeCamera();
		}
	};

	/**
	 * Crops and saves the JPEG. Front-camera or front-only shots use the flag true and xOffset,
	 * back shots use false and mHeightOfBars. On success the path is appended to mPathList and
	 * decoding starts.
	 */
	private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			File pictureFile = PictureUtils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE,
					Constants.PASSPORT_PHOTO_DIR, getActivity());

			boolean success = false;

			// Check for front camera and crop out the right portion of the
			// picture. pictureFile is null when the photo folder cannot be made.
			if (pictureFile == null) {
				success = false;
			} else if (currentCameraId != Camera.CameraInfo.CAMERA_FACING_BACK || isFrontCamOnly) {

				success = picUtil.saveImageToFile(data,
						pictureFile.getAbsolutePath(), pxPhotoWidth,
						pxPhotoHeight, isFrontCamOnly, true, xOffset);

			} else {
				success = picUtil.saveImageToFile(data,
						pictureFile.getAbsolutePath(), pxPhotoWidth,
						pxPhotoHeight, isFrontCamOnly, false, mHeightOfBars);
			}

			// Verify if bytes were written
			if (success) {
				Log.i(TAG, "JPEG saved at " + pictureFile.getAbsolutePath());

				// Save filename
				mPathList.add(pictureFile.getAbsolutePath());

				// Show the picture
				BitmapWorkerTask task = new BitmapWorkerTask(mPhotoPreview,
						pictureFile.getAbsolutePath());
				task.execute();
			} else {
				// Nothing was saved: the user is told, and the frozen state set on shutter is
				// undone for another try.
				Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.INVISIBLE);
				mCaptureButton.setEnabled(true);
				unfreezeCamera();
				mCamera.startPreview();
			}
		}
	};

	/**
	 * Decodes the saved file off the UI thread, then on the UI thread shows it and switches the
	 * screen into the after-capture state.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, BitmapDrawable> {
		private final WeakReference<ImageView> imageViewReference;
		private String mPath;

		public BitmapWorkerTask(ImageView imageView, String path) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			mPath = path;
		}

		@Override
		protected BitmapDrawable doInBackground(Integer... params) {
			return picUtil.autoAdjustBitmapFromFile(mPath);
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmapDrawable) {
			// A null drawable leaves the screen as it is, with the progress bar still showing.
			if ((imageViewReference != null) && (bitmapDrawable != null)) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					mPhotoPreview.setImageDrawable(bitmapDrawable);
					mPhotoPreview.setVisibility(View.VISIBLE);

					// Auto stretches the photo for rear facing camera
					if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK && !isFrontCamOnly) {
						// For example, a portrait photo size (height greater than width) from the
						// back camera is center-cropped to fill the preview.
						if (pxPhotoHeight > pxPhotoWidth) {
							mPhotoPreview
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					}

					mAfterCaptureLayout.setVisibility(View.VISIBLE);
					mAfterCaptureButtonsLayout.setVisibility(View.VISIBLE);
					
					mProgressBar.setVisibility(View.INVISIBLE);
					
					mVerticalLine.setVisibility(View.INVISIBLE);
					mHorizontalLine.setVisibility(View.INVISIBLE);
					mCrownOfHead.setVisibility(View.INVISIBLE);
					mBottomOfChin.setVisibility(View.INVISIBLE);
					
					mCaptureButton.setEnabled(true);
					mCaptureButton.setVisibility(View.INVISIBLE);
					mSwitchCamButton.setVisibility(View.INVISIBLE);
					mFlashButton.setVisibility(View.INVISIBLE);

					// takePicture stops the preview, so it is restarted only once the captured
					// photo is shown and the controls are back in their after-capture state. A
					// pause released the camera, and onResume starts it again.
					if (mCamera != null) {
						mCamera.startPreview();
					}
				}
			}
		}
	}

	/**
	 * Only CAMERA_ERROR_SERVER_DIED is handled; other error codes are ignored.
	 */
	private Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {

		@Override
		public void onError(int error, Camera camera) {
			// The camera object is unusable after this error, so it is released and a fresh camera
			// and preview are built.
			if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
				Log.i("error", "error=" + error);
				releaseCamera();
				
				if (mCamera == null) {
					if (mFrameLayout.getChildCount() != 0) {
						mFrameLayout.removeAllViews();
					}
					setupCamera();
					
					// Recovery also undoes a capture that was interrupted mid-way by hiding the
					// progress bar and re-enabling capture.
					mProgressBar.setVisibility(View.INVISIBLE);
					mCaptureButton.setEnabled(true);
				}
				
			}
		}
	};

	/**
	 * Advances the flash mode one step, for example AUTO to ON, and applies it. If the camera
	 * rejects the parameters, it is reopened, and setupCamera's checkCameraFlash reapplies the new
	 * mode with the usual fallback. The new mode is saved either way.
	 */
	private void toggleFlashSettings() {
		Camera.Parameters parameters = mCamera.getParameters();

		switch (currentFlashSettings) {

		case FLASH_SETTING_ON:
			mFlashButton.setImageResource(R.drawable.ic_action_flash_off_light);
			currentFlashSettings = FLASH_SETTING_OFF;
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			break;

		case FLASH_SETTING_OFF:
			mFlashButton.setImageResource(R.drawable.ic_action_flash_automatic_light);
			currentFlashSettings = FLASH_SETTING_AUTO;
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			break;

		case FLASH_SETTING_AUTO:
			mFlashButton.setImageResource(R.drawable.ic_action_flash_on_light);
			currentFlashSettings = FLASH_SETTING_ON;
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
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

	/**
	 * Positions the covers, guides and labels around a frame of height yCoord. Front: the frame is
	 * centered, e.g. winHeight 1920 and yCoord 1200 give a top cover of 360, crown padding 390 and
	 * chin padding 1374, with the bottom cover starting at 1560. Back: the frame starts just below
	 * the bars, e.g. bars 72 give crown padding 138 and chin padding 1086, and the bottom cover
	 * fills what remains above the 96dp strip.
	 */
	private void switchCamSettings() {

		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
				|| isFrontCamOnly) {
			FrameLayout.LayoutParams coverTopParams = (FrameLayout.LayoutParams) mLayoutCoverTop
					.getLayoutParams();
			coverTopParams.topMargin = 0;
			coverTopParams.height = (winHeight - yCoord) / 2;

			mLayoutCoverTop.setLayoutParams(coverTopParams);

			RelativeLayout.LayoutParams afterTopParams = (RelativeLayout.LayoutParams) mAfterCaptureTopLayout
					.getLayoutParams();
			afterTopParams.height = coverTopParams.height;
			mAfterCaptureTopLayout.setLayoutParams(afterTopParams);

			mVerticalLine.setPadding(0, coverTopParams.height, 0, 0);
			mHorizontalLine.setPadding(0, coverTopParams.height, 0, 0);

			mCrownOfHead
					.setPadding(0, coverTopParams.height + (int) (yCoord * 0.025F), 0, 0);
			mBottomOfChin
					.setPadding(0, coverTopParams.height + (int) (yCoord * 0.845F), 0, 0);

			FrameLayout.LayoutParams coverBottomParams = (FrameLayout.LayoutParams) mLayoutCoverBottom
					.getLayoutParams();
			coverBottomParams.topMargin = coverTopParams.height + yCoord;
			// Half the space left after the 96dp strip, the bars and the frame.
			coverBottomParams.height = (winHeight - picUtil.dpToPixel(96) - mHeightOfBars - yCoord) / 2;
			mLayoutCoverBottom.setLayoutParams(coverBottomParams);

			RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) mPhotoPreview
					.getLayoutParams();
			previewParams.height = yCoord;
			mPhotoPreview.setLayoutParams(previewParams);

			// Distance from the top of the screen to the frame, used to crop front-camera shots.
			xOffset = mHeightOfBars + coverTopParams.height;
		} else {
			FrameLayout.LayoutParams coverTopParams = (FrameLayout.LayoutParams) mLayoutCoverTop
					.getLayoutParams();
			coverTopParams.height = mHeightOfBars;
			mLayoutCoverTop.setLayoutParams(coverTopParams);

			RelativeLayout.LayoutParams afterTopParams = (RelativeLayout.LayoutParams) mAfterCaptureTopLayout
					.getLayoutParams();
			afterTopParams.height = coverTopParams.height;
			mAfterCaptureTopLayout.setLayoutParams(afterTopParams);

			mVerticalLine.setPadding(0, mHeightOfBars, 0, 0);
			mHorizontalLine.setPadding(0, mHeightOfBars, 0, 0);

			mCrownOfHead
					.setPadding(0, mHeightOfBars + (int) (yCoord * 0.055F), 0, 0);
			mBottomOfChin
					.setPadding(0, mHeightOfBars + (int) (yCoord * 0.845F), 0, 0);

			FrameLayout.LayoutParams coverBottomParams = (FrameLayout.LayoutParams) mLayoutCoverBottom
					.getLayoutParams();
			coverBottomParams.topMargin = mHeightOfBars + yCoord;
			coverBottomParams.height = picUtil.getWinHeight() - picUtil.dpToPixel(96) - mHeightOfBars - yCoord;
			mLayoutCoverBottom.setLayoutParams(coverBottomParams);

			RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) mPhotoPreview
					.getLayoutParams();
			previewParams.height = yCoord;
			mPhotoPreview.setLayoutParams(previewParams);
		}
	}

	/**
	 * Before Jelly Bean it uses window flags; later it sets fullscreen system UI flags. It also
	 * hides the support action bar, so the activity must be an AppCompatActivity.
	 */
	@SuppressLint("NewApi")
	private void hideBars() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		} else {
			View decorView = getActivity().getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			// Hide the status bar.
			// Remember that you should never show the action bar if the
			// status bar is hidden, so hide that too if necessary.
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}

		if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
			((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		}
	}

	/**
	 * Reverses hideBars and shows the action bar again.
	 */
	@SuppressLint("NewApi")
	private void showBars() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		} else {
			getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}

		if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
			((AppCompatActivity) getActivity()).getSupportActionBar().show();
		}
		
		setBgColor(R.color.holo_light_gray);
	}

	@SuppressLint("ResourceAsColor")
	private void setBgColor(int color) {
	}

	
	/**
	 * The activity must implement both interfaces, otherwise the casts throw ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		// Make sure the Activity implements this interface
		photoEditCallbacks = (PhotoEditFragment.PhotoEditCallbacks) activity;
		mCallbacks = (CameraCallbacks) activity;

		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		// Pending messages posted by the preview are dropped before the camera is released. A
		// preview taken off the screen, when reopening the camera failed, has no handler.
		if (mPreview != null && mPreview.getHandler() != null) {
			mPreview.getHandler().removeCallbacksAndMessages(mPreview);
		}

		// The camera is released on every pause and is reopened in onResume.
		releaseCamera();
		super.onPause();
	}

	/**
	 * Reopens a released camera, lays out the overlay again for the current facing and window, and
	 * reloads the photo size. The mFrameLayout checks skip camera work on devices without a
	 * camera.
	 */
	@Override
	public void onResume() {

		// mFrameLayout is null when the device has no camera.
		if (mCamera == null && mFrameLayout != null) {
			if (mFrameLayout.getChildCount() != 0) {
				mFrameLayout.removeAllViews();
			}
			setupCamera();
		}

		// Orientation or settings may have changed, update accordingly
		if (mFrameLayout != null) {
			switchCamSettings();
		}

		hideBars();
		
		setBgColor(R.color.very_dark_gray);

		int[] result = picUtil.getPhotoSize(false);
		pxPhotoWidth = result[0];
		pxPhotoHeight = result[1];

		super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDetach() {
		// The callbacks are cleared so the detached activity is no longer referenced.
		photoEditCallbacks = null;

		mCallbacks = null;

		// Clean up memory
		picUtil.cleanImageView(mPhotoPreview);
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// Clean up memory
		picUtil.cleanImageView(mPhotoPreview);
		// Restores the bars so later screens do not stay fullscreen.
		showBars();
		super.onDestroy();
	}

	/**
	 * Implemented by the host activity, which receives every saved path when editing is chosen.
	 */
	public interface CameraCallbacks {
		public void onEditSelected(String[] loc);
	}
}
