/*
 * Shows a dialog that asks for the pixel width and height of the photo to save, plus a quality
 * level, and keeps the two sizes at the ratio of the current size. Typing in either field rewrites
 * the other through a text watcher, and focus listeners detach the watcher of the field that is
 * not being edited. On OK the values are checked against the maximum sizes. Valid ones go to the
 * listener's onSuccess and, if they differ from the current size, are stored in millimetres as
 * custom preferences. Either button then reports a result code to the target fragment.
 */
package com.obbemex.passportphoto.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.PictureUtils;

import java.text.DecimalFormat;

public class ConfirmSaveDialogFragment extends DialogFragment {
	
	private EditText mEditTextWidth;
	private EditText mEditTextHeight;
	private TextView mTextViewQuality;
	private SeekBar mSeekQuality;
	private SharedPreferences sp;
	private PictureUtils picUtils;
	
	/**
	 * Upper limits for the entered pixel sizes; the lower limit is always 1.
	 */
	private int mMaxWidthPx;
	private int mMaxHeightPx;
	/**
	 * Size the dialog opens with; only a change away from it marks the photo size as custom in
	 * preferences.
	 */
	private int mCurrentWidth;
	private int mCurrentHeight;
	/**
	 * Height divided by width, used to derive one field from the other.
	 */
	private float mAspectRatio;
	
	private ConfirmSaveInterface mListener;

	/**
	 * Bundle key for the four sizes, stored in the order max width, max height, current width,
	 * current height.
	 */
	private static final String SIZES = "sizes";

	/**
	 * The FragmentManager makes the dialog again with this constructor when the screen is
	 * recreated; onCreate then reads the sizes back.
	 */
	public ConfirmSaveDialogFragment(){
	}

	/**
	 * Takes the limits and the starting size; the ratio is height / width, so a 600 x 900 photo
	 * gives 1.5.
	 */
	public ConfirmSaveDialogFragment(int maxWidthPx, int maxHeightPx, int currentWidth, int currentHeight){
		mMaxWidthPx = maxWidthPx;
		mMaxHeightPx = maxHeightPx;
		mCurrentWidth = currentWidth;
		mCurrentHeight = currentHeight;
		mAspectRatio = (float)mCurrentHeight/mCurrentWidth;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A first creation keeps what the constructor set; after a recreation all four sizes and
		// the ratio are read back at the same indexes onSaveInstanceState wrote them.
		if (savedInstanceState != null){
			int[] sizes = savedInstanceState.getIntArray(SIZES);
			mMaxWidthPx = sizes[0];
			mMaxHeightPx = sizes[1];
			mCurrentWidth = sizes[2];
			mCurrentHeight = sizes[3];
			mAspectRatio = (float)mCurrentHeight/mCurrentWidth;
			// The edit screen that opened the dialog is both its target and its listener.
			mListener = (ConfirmSaveInterface) getTargetFragment();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray(SIZES, new int[] { mMaxWidthPx, mMaxHeightPx, mCurrentWidth, mCurrentHeight });
	}

	/**
	 * Receives the accepted width and height in pixels and the seek bar progress.
	 */
	public interface ConfirmSaveInterface{
		void onSuccess(int width, int height, int quality);
	}
	
	public void setListener(ConfirmSaveInterface listener){
		mListener = listener;
	}
	
	//TODO Remove duplicated code
	private TextWatcher textWatcherWidth = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (s.length() == 0){
					mEditTextHeight.setText("");
				} else {
					int heightValue = (int) (Integer.parseInt(s.toString()) * mAspectRatio);
					mEditTextHeight.setText(Integer.toString(heightValue));
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Inverse of the width watcher: height 600 divided by a ratio of 1.5 gives width 400, also
	 * truncated toward zero.
	 */
	private TextWatcher textWatcherHeight = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (s.length() == 0){
					mEditTextWidth.setText("");
				} else {
					int widthValue = (int) (Integer.parseInt(s.toString()) / mAspectRatio);
					mEditTextWidth.setText(Integer.toString(widthValue));
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
	};
	
	
	/**
	 * Reports the button's result code with an empty Intent to the fragment that opened the
	 * dialog; without a target nothing is sent.
	 */
	private void sendResult(int resultCode){
		if (getTargetFragment() == null){
			return;
		}
		
		Intent i = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_confirm_save, null);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		picUtils = new PictureUtils();
		
		String recommendedWidth = Integer.toString(mCurrentWidth);
		String recommendedHeight = Integer.toString(mCurrentHeight);
		
		mEditTextWidth = (EditText)v.findViewById(R.id.edit_width_px);
		mEditTextHeight = (EditText)v.findViewById(R.id.edit_height_px);
		
		// The texts are set before the watchers are attached, so these calls do not recompute the
		// other field.
		mEditTextWidth.setText(recommendedWidth);
		mEditTextHeight.setText(recommendedHeight);
		
		// Puts the cursor after the last digit.
		mEditTextWidth.setSelection(recommendedWidth.length());
		mEditTextHeight.setSelection(recommendedHeight.length());
		
		mEditTextWidth.addTextChangedListener(textWatcherWidth);
		mEditTextHeight.addTextChangedListener(textWatcherHeight);
		// A restored dialog starts again from the sizes: restored texts would set each other in
		// turn through the watchers, without end.
		mEditTextWidth.setSaveEnabled(false);
		mEditTextHeight.setSaveEnabled(false);
		
		// Only the field being edited drives the other one
		mEditTextWidth.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While width has focus the height watcher is detached, so height text written by
				// the width watcher does not feed back into width; it is attached again when focus
				// leaves.
				if (hasFocus){
					mEditTextHeight.removeTextChangedListener(textWatcherHeight);
				} else {
					mEditTextHeight.addTextChangedListener(textWatcherHeight);
				}
			}
			
		});
		
		mEditTextHeight.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					mEditTextWidth.removeTextChangedListener(textWatcherWidth);
				} else {
					mEditTextWidth.addTextChangedListener(textWatcherWidth);
				}
			}
			
		});
		
		// Format string that takes the quality number as text.
		final String seekBarValue = getResources().getString(R.string.text_quality);
		
		mTextViewQuality = (TextView) v.findViewById(R.id.text_quality);
		// The label starts at 10 without reading the seek bar's position.
		mTextViewQuality.setText(String.format(seekBarValue, Integer.toString(10)));
		
		mSeekQuality = (SeekBar) v.findViewById(R.id.seek_quality);
		mSeekQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label shows progress + 1, so progress 0 reads as 1.
				mTextViewQuality.setText(String.format(seekBarValue, Integer.toString(progress + 1)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setView(v)
		
		.setTitle(R.string.confirm_save_dialog_title)
		
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// onDialogClosed validates and may write preferences; only when it returns true
				// are the fields parsed again and passed on, with the seek bar's progress as it
				// is.
				if (onDialogClosed()){
					int iWidth = Integer.parseInt(mEditTextWidth.getText().toString());
					int iHeight = Integer.parseInt(mEditTextHeight.getText().toString());
					int newQuality = mSeekQuality.getProgress();
					mListener.onSuccess(iWidth, iHeight, newQuality);	
				}
				// The target gets RESULT_OK after the check, whether or not it passed.
				sendResult(Activity.RESULT_OK);
			}
			
		})
		
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_CANCELED);
			}
			
		});
		
		
		return builder.create();
	}
		
	/**
	 * Returns true only when both fields parse and lie in 1..max. Each bad field is cleared and
	 * gets its own alert, so two alerts can appear at once.
	 */
	private boolean onDialogClosed() {
		boolean isSuccess = true;
		try{
			int iWidth = Integer.parseInt(mEditTextWidth.getText().toString());
			int iHeight = Integer.parseInt(mEditTextHeight.getText().toString());
			
			if (iWidth < 1 || iWidth > mMaxWidthPx){
				String incorrectWidth = getResources().getString(R.string.dialog_incorrect_width_px);
				mEditTextWidth.setText("");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				// The message is filled with the allowed range, 1 to mMaxWidthPx.
				builder.setMessage(String.format(incorrectWidth, 1, mMaxWidthPx))
						.setTitle(R.string.alert_dialog_title_width);
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
				isSuccess = false;
			}
			
			if (iHeight < 1 || iHeight > mMaxHeightPx){
				String incorrectHeight = getResources().getString(R.string.dialog_incorrect_height_px);
				mEditTextHeight.setText("");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				builder.setMessage(String.format(incorrectHeight, 1, mMaxHeightPx))
						.setTitle(R.string.alert_dialog_title_height);
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
				isSuccess = false;
			}
			
			if (isSuccess){
				// An unchanged size returns true without writing any preference.
				if (mCurrentWidth != iWidth || mCurrentHeight != iHeight){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean("sp_key_set_custom", true).commit();
					
					// Pixel sizes are stored as millimetres, converted by picUtils.
					float fWidth = picUtils.pixelToMm(iWidth);
					float fHeight = picUtils.pixelToMm(iHeight);
					
					// #.00 always gives two decimals; under a locale with a comma separator 35,50
					// becomes 35.50, and a value under 1 formats without a leading zero, as .50.
					DecimalFormat df = new DecimalFormat("#.00");
					String sWidth = df.format(fWidth).replaceAll(",", ".");
					String sHeight = df.format(fHeight).replaceAll(",", ".");
					String photoDimensSummary = getResources().getString(R.string.photo_dimens_summary_mm);
					
					sp.edit().putString("sp_custom_width", sWidth).commit();
					sp.edit().putString("sp_custom_height", sHeight).commit();
					// The stored unit is the millimetre short form, matching the converted values.
					sp.edit().putString("sp_metric", getResources().getString(R.string.millimetres_short_form)).commit();
					sp.edit().putString("sp_key_custom_photo_dimens", String.format(photoDimensSummary, sWidth, sHeight)).commit();
				}
			}
			
			
		} catch (NumberFormatException e){
			// Empty or non-numeric text lands here and counts as failure, with no alert shown.
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}
}
