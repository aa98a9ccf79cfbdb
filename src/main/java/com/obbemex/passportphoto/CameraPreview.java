package com.obbemex.passportphoto;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's live preview, turned to match the screen.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public static String TAG = CameraPreview.class.getName();

	private Activity mActivity;
	private Camera mCamera;
	private int mCameraId;

	/**
	 * The context must be an Activity, whose display gives the preview's rotation. A device with
	 * only a front camera (isFrontCamOnly) has it at cameraId 0, and its info reports the facing.
	 */
	public CameraPreview(Context context, Camera camera, int cameraId, boolean isFrontCamOnly) {
		super(context);
		mActivity = (Activity) context;
		mCamera = camera;
		mCameraId = cameraId;
		getHolder().addCallback(this);
	}

	/**
	 * Degrees the camera image must turn clockwise to show upright on the activity's display.
	 * Front camera images are mirrored, so their angle is counted the other way.
	 */
	public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (holder.getSurface() == null) {
			return;
		}
		// The preview is stopped while its rotation changes.
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// no preview was running
		}
		try {
			mCamera.setDisplayOrientation(getCameraDisplayOrientation(mActivity, mCameraId));
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The fragment that owns the camera stops the preview and releases it.
	}
}
