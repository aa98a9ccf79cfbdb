/*
 * Shows a dialog for entering a custom photo width and height in inches or millimetres, prefilled
 * from the default SharedPreferences. Clicking the other unit's radio button converts both field
 * texts through PictureUtils, and mCurrentMetric follows the chosen unit. On OK the values are
 * checked against the per-unit ranges in Constants: an out-of-range field is cleared and an alert
 * is shown without saving, while valid or unparsable input is written back under the same
 * preference keys. Either button then reports a result code to the target fragment.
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
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbemex.passportphoto.Constants;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.PictureUtils;

public class CustomDimensDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Field texts as last read; they are overwritten with the current texts whenever the unit is
	 * switched.
	 */
	private String mCurrentWidth = "";
	private String mCurrentHeight = "";
	/**
	 * Unit the field values are in; it is compared against mm, and anything else counts as inches.
	 */
	private String mCurrentMetric = "";
	private EditText mEditTextWidth;
	private EditText mEditTextHeight;
	/**
	 * Which unit was last applied, so that a click on the radio button already chosen leaves the
	 * texts alone.
	 */
	private boolean prevStateIsCheckedInches = true; 
	private boolean prevStateIsCheckedMm = false;
	private RadioButton mRadioInches;
	private RadioButton mRadioMm;
	/**
	 * Localized unit labels, which are also the values stored under sp_metric.
	 */
	private String mm;
	private String inches;
	private SharedPreferences sp;
	private PictureUtils picUtils;
	
	/**
	 * Forwards the result code with an empty Intent to the opening fragment; with no target there
	 * is no call.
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
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_dimens, null);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		picUtils = new PictureUtils();
		
		mm = getResources().getString(R.string.millimetres_short_form);
		inches = getResources().getString(R.string.inches);
		
		// Missing preferences give empty fields and inches.
		mCurrentWidth = sp.getString("sp_custom_width", "");
		mCurrentHeight = sp.getString("sp_custom_height", "");
		mCurrentMetric = sp.getString("sp_metric", inches);
		
		mEditTextWidth = (EditText)v.findViewById(R.id.edit_width);
		mEditTextHeight = (EditText)v.findViewById(R.id.edit_height);
		
		mEditTextWidth.setText(mCurrentWidth);
		mEditTextHeight.setText(mCurrentHeight);
		
		mEditTextWidth.setSelection(mCurrentWidth.length());
		mEditTextHeight.setSelection(mCurrentHeight.length());
		
		RadioGroup radioGrp = (RadioGroup) v.findViewById(R.id.radio_group_metrics);
		mRadioInches = (RadioButton) v.findViewById(R.id.radio_inches);
		mRadioMm = (RadioButton) v.findViewById(R.id.radio_mm);
		
		mRadioInches.setOnClickListener(this);
		mRadioMm.setOnClickListener(this);
		
		
		// The radio state and both previous-state flags are set together, so a first click on the
		// unit already shown changes nothing.
		if (mCurrentMetric.equals(mm)){
			radioGrp.check(mRadioMm.getId());
			prevStateIsCheckedInches = false;
			prevStateIsCheckedMm = true;
		} else {
			radioGrp.check(mRadioInches.getId());
			prevStateIsCheckedInches = true;
			prevStateIsCheckedMm = false;
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v)
		.setTitle(R.string.sp_photo_custom_dimens_dialog_title)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
				onDialogClosed();
				sendResult(Activity.RESULT_OK);
			}
			
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendResult(Activity.RESULT_CANCELED);
			}
			
		});
		
		
		return builder.create();
	}
	
	@Override
	public void onClick(View v) {
		// The checked state already reflects the click, so the previous-state flags are what
		// decide whether this is a real change of unit.
		boolean checked = ((RadioButton)v).isChecked();
		
		switch(v.getId()){
		case R.id.radio_inches:
			if (checked && !prevStateIsCheckedInches){
				mCurrentWidth = mEditTextWidth.getText().toString();
				mCurrentHeight = mEditTextHeight.getText().toString();
				// Empty or "0" text is left as it is; any other text is converted as a string by
				// mmToInches.
				if (!mCurrentWidth.equals("") && !mCurrentWidth.equals("0"))
					mEditTextWidth.setText(picUtils.mmToInches(mCurrentWidth));
				if (!mCurrentHeight.equals("") && !mCurrentHeight.equals("0"))
					mEditTextHeight.setText(picUtils.mmToInches(mCurrentHeight));
				prevStateIsCheckedInches = true;
				prevStateIsCheckedMm = false;
				mCurrentMetric = inches;
			} 
			
			break;
		case R.id.radio_mm:
			// Same steps in the other direction, with inchesToMm.
			if (checked && !prevStateIsCheckedMm){
				mCurrentWidth = mEditTextWidth.getText().toString();
				mCurrentHeight = mEditTextHeight.getText().toString();
				if (!mCurrentWidth.equals("") && !mCurrentWidth.equals("0"))
					mEditTextWidth.setText(picUtils.inchesToMm(mCurrentWidth));
				if (!mCurrentHeight.equals("") && !mCurrentHeight.equals("0"))
					mEditTextHeight.setText(picUtils.inchesToMm(mCurrentHeight));
				prevStateIsCheckedMm = true;
				prevStateIsCheckedInches = false;
				mCurrentMetric = mm;
			} 
			
			break;
		}
		
	}
		
	/**
	 * The texts are read before parsing, so the stored strings are exactly what was typed, not the
	 * parsed floats; a range failure returns early and nothing is stored.
	 */
	private void onDialogClosed() {
		String width = mEditTextWidth.getText().toString();
		String height = mEditTextHeight.getText().toString();
		
		try{
			float fWidth = Float.parseFloat(mEditTextWidth.getText().toString());
			float fHeight = Float.parseFloat(mEditTextHeight.getText().toString());
			
			// Range limits depend on the unit in effect when OK was pressed.
			if (mCurrentMetric.equals(mm)){
				
				if (fWidth < Constants.MIN_CUSTOM_WIDTH_MM || fWidth > Constants.MAX_CUSTOM_WIDTH_MM){
					String incorrectWidth = getResources().getString(R.string.dialog_incorrect_width_mm);
					mEditTextWidth.setText("");
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					
					builder.setMessage(String.format(incorrectWidth, Constants.MIN_CUSTOM_WIDTH_MM,
							Constants.MAX_CUSTOM_WIDTH_MM))
							.setTitle(R.string.alert_dialog_title_width);
					
					AlertDialog dialog = builder.create();
					dialog.show();
					return;
				}
				
				if (fHeight < Constants.MIN_CUSTOM_HEIGHT_MM || fHeight > Constants.MAX_CUSTOM_HEIGHT_MM){
					String incorrectHeight = getResources().getString(R.string.dialog_incorrect_height_mm);
					mEditTextHeight.setText("");
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					
					builder.setMessage(String.format(incorrectHeight, Constants.MIN_CUSTOM_HEIGHT_MM,
							Constants.MAX_CUSTOM_HEIGHT_MM))
							.setTitle(R.string.alert_dialog_title_height);
					
					AlertDialog dialog = builder.create();
					dialog.show();
					
					return;
				}
				
			} else {
				if (fWidth < Constants.MIN_CUSTOM_WIDTH_IN || fWidth > Constants.MAX_CUSTOM_WIDTH_IN){
					
					mEditTextWidth.setText("");
					String incorrectWidth = getResources().getString(R.string.dialog_incorrect_width_in);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					
					builder.setMessage(String.format(incorrectWidth, Constants.MIN_CUSTOM_WIDTH_IN,
							Constants.MAX_CUSTOM_WIDTH_IN))
							.setTitle(R.string.alert_dialog_title_width);
					
					AlertDialog dialog = builder.create();
					dialog.show();
					return;
				}
				
				if (fHeight < Constants.MIN_CUSTOM_HEIGHT_IN || fHeight > Constants.MAX_CUSTOM_HEIGHT_IN){
					
					mEditTextHeight.setText("");
					String incorrectHeight = getResources().getString(R.string.dialog_incorrect_height_in);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					
					builder.setMessage(String.format(incorrectHeight, Constants.MIN_CUSTOM_HEIGHT_IN,
							Constants.MAX_CUSTOM_HEIGHT_IN))
							.setTitle(R.string.alert_dialog_title_height);
					
					AlertDialog dialog = builder.create();
					dialog.show();
					
					return;
				}
			}
			
		} catch (NumberFormatException e){
			// Unparsable input falls back to 50 x 50 mm
			width = "50";
			height = "50";
			// The fallback also switches the unit to mm, so the stored metric matches the 50 x 50
			// values.
			mCurrentMetric = mm;
		}
		
		String photoDimensSummary = getResources().getString(R.string.photo_dimens_summary_custom);
		
		// Each key is committed on its own; the summary format gets width, height and unit in that
		// order.
		sp.edit().putBoolean("sp_key_set_custom", true).commit();
		sp.edit().putString("sp_custom_width", width).commit();
		sp.edit().putString("sp_custom_height", height).commit();
		sp.edit().putString("sp_metric", mCurrentMetric).commit();
		sp.edit().putString("sp_key_custom_photo_dimens", String.format(photoDimensSummary, width, height, mCurrentMetric)).commit();
		
	}
}
