/*
 * Settings dialog that lets the user type a custom photo width and height and pick inches or
 * millimetres. When the dialog opens, the fields and the unit radio are filled from the default
 * SharedPreferences. Tapping the other unit converts whatever is typed through PictureUtils, so
 * the numbers keep their meaning. Pressing OK parses both values and checks them against the
 * unit's bounds in Constants. It then either shows an alert and saves nothing, or writes width,
 * height, unit and a formatted summary back under the summary key that PrefsActivity displays
 * through its change listener.
 */
package com.obbemex.passportphoto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbemex.passportphoto.util.PictureUtils;

public class CustomDimensPreference extends DialogPreference implements
		View.OnClickListener {

	private Context mContext;

	private PictureUtils picUtils;
	private SharedPreferences sp;

	private EditText mEditTextWidth;
	private EditText mEditTextHeight;
	private RadioButton mRadioInches;
	private RadioButton mRadioMm;

	private String mCurrentWidth = "";
	private String mCurrentHeight = "";
	/**
	 * Unit the typed values are currently in. Only an exact match with the mm string counts as
	 * millimetres; any other text counts as inches.
	 */
	private String mCurrentMetric = "";

	private String mm;
	private String inches;
	
	/**
	 * Track which unit the text fields already hold, so a click on the radio that is already
	 * selected does not convert the numbers a second time. Exactly one of the two is true after
	 * onCreateDialogView.
	 */
	private boolean prevStateIsCheckedInches = true;
	private boolean prevStateIsCheckedMm = false;

	public CustomDimensPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		picUtils = new PictureUtils();
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		setDialogLayoutResource(R.layout.dialog_custom_dimens);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
	}

	@Override
	public View onCreateDialogView() {

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_custom_dimens, null);

		mm = mContext.getResources().getString(R.string.millimetres_short_form);
		inches = mContext.getResources().getString(R.string.inches);

		// Stored values are the comma-normalised text saved by onDialogClosed. With no stored
		// unit, the dialog starts in inches.
		mCurrentWidth = sp.getString("sp_custom_width", "");
		mCurrentHeight = sp.getString("sp_custom_height", "");
		mCurrentMetric = sp.getString("sp_metric", inches);

		mEditTextWidth = (EditText) v.findViewById(R.id.edit_width);
		mEditTextHeight = (EditText) v.findViewById(R.id.edit_height);

		mEditTextWidth.setText(mCurrentWidth);
		mEditTextHeight.setText(mCurrentHeight);

		// Put the cursor after the existing text so typing appends to it.
		mEditTextWidth.setSelection(mCurrentWidth.length());
		mEditTextHeight.setSelection(mCurrentHeight.length());

		RadioGroup radioGrp = (RadioGroup) v
				.findViewById(R.id.radio_group_metrics);

		mRadioInches = (RadioButton) v.findViewById(R.id.radio_inches);
		mRadioMm = (RadioButton) v.findViewById(R.id.radio_mm);

		mRadioInches.setOnClickListener(this);
		mRadioMm.setOnClickListener(this);

		// The flags are reset here so they match the shown radio each time the dialog view is
		// rebuilt.
		if (mCurrentMetric.equals(mm)) {
			radioGrp.check(mRadioMm.getId());
			prevStateIsCheckedInches = false;
			prevStateIsCheckedMm = true;
		} else {
			radioGrp.check(mRadioInches.getId());
			prevStateIsCheckedInches = true;
			prevStateIsCheckedMm = false;
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		boolean checked = ((RadioButton) v).isChecked();
		switch (v.getId()) {
		case R.id.radio_inches:
			if (checked) {
				// Example: with mm selected and width "35", clicking Inches replaces the text with
				// mmToInches("35"). Clicking Inches again finds the flag already set and leaves
				// the text alone.
				if(!prevStateIsCheckedInches){
					mCurrentWidth = mEditTextWidth.getText().toString();
					mCurrentHeight = mEditTextHeight.getText().toString();
					
					// Empty or "0" fields are left untouched, so conversion never runs on blank
					// input.
					if (mCurrentWidth.equals("") || mCurrentWidth.equals("0"))
						;
					else
						mEditTextWidth.setText(picUtils
								.mmToInches(mCurrentWidth));
	
					if (mCurrentHeight.equals("") || mCurrentHeight.equals("0"))
						;
					else
						mEditTextHeight.setText(picUtils
								.mmToInches(mCurrentHeight));
					
					prevStateIsCheckedInches = true;
					prevStateIsCheckedMm = false;
					
					// The unit changes only on an actual switch, and onDialogClosed uses it to
					// choose which bounds apply.
					mCurrentMetric = inches;
				}
			}
			break;
		case R.id.radio_mm:
			if (checked){
				if(!prevStateIsCheckedMm){
					mCurrentWidth = mEditTextWidth.getText().toString();
					mCurrentHeight = mEditTextHeight.getText().toString();
					
					if (mCurrentWidth.equals("") || mCurrentWidth.equals("0"))
						;
					else
						mEditTextWidth.setText(picUtils
								.inchesToMm(mCurrentWidth));
	
					if (mCurrentHeight.equals("") || mCurrentHeight.equals("0"))
						;
					else
						mEditTextHeight.setText(picUtils
								.inchesToMm(mCurrentHeight));
					
					prevStateIsCheckedMm = true;
					prevStateIsCheckedInches = false;
					
					mCurrentMetric = mm;
				}
			}
			break;
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		if (positiveResult) {
				
			// Decimal commas become dots, so "3,5" parses as 3.5 and is also stored as "3.5".
			String width = mEditTextWidth.getText().toString().replaceAll(",", ".");
			String height = mEditTextHeight.getText().toString().replaceAll(",", ".");
			
			try {
				
				float fWidth = 0; 
				float fHeight = 0;
				
				// Empty or non-numeric text in either field throws here and falls through to the
				// 50 by 50 millimetre default below.
				fWidth = Float.parseFloat(width);
				fHeight = Float.parseFloat(height);
				
				// Width is checked first. If it is out of range, height is not checked, so at most
				// one alert appears per OK.
				if(mCurrentMetric.equals(mm)){
					if(fWidth < Constants.MIN_CUSTOM_WIDTH_MM || fWidth > Constants.MAX_CUSTOM_WIDTH_MM){
						
						String incorrectWidth = mContext.getResources().getString(R.string.dialog_incorrect_width_mm);
						mEditTextWidth.setText("");
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.setMessage(String.format(incorrectWidth, Constants.MIN_CUSTOM_WIDTH_MM,
								Constants.MAX_CUSTOM_WIDTH_MM))
						.setTitle(R.string.alert_dialog_title_width);
						
						AlertDialog dialog = builder.create();
						dialog.show();
						// Returning skips every write below, so the previously saved values stay
						// in place. The preference dialog is already closed at this point, so the
						// alert stands on its own.
						return;
					
					}else if(fHeight < Constants.MIN_CUSTOM_HEIGHT_MM || fHeight > Constants.MAX_CUSTOM_HEIGHT_MM){
						
						String incorrectHeight = mContext.getResources().getString(R.string.dialog_incorrect_height_mm);
						mEditTextWidth.setText("");
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.setMessage(String.format(incorrectHeight, Constants.MIN_CUSTOM_HEIGHT_MM,
								Constants.MAX_CUSTOM_HEIGHT_MM))
						.setTitle(R.string.alert_dialog_title_height);
						
						AlertDialog dialog = builder.create();
						dialog.show();
						return;
					}
					
				}else{ //inches
					if(fWidth < Constants.MIN_CUSTOM_WIDTH_IN || fWidth > Constants.MAX_CUSTOM_WIDTH_IN){
						
						String incorrectWidth = mContext.getResources().getString(R.string.dialog_incorrect_width_in);
						mEditTextWidth.setText("");
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.setMessage(String.format(incorrectWidth, Constants.MIN_CUSTOM_WIDTH_IN,
								Constants.MAX_CUSTOM_WIDTH_IN))
						.setTitle(R.string.alert_dialog_title_width);
						
						AlertDialog dialog = builder.create();
						dialog.show();
						return;
					
					}else if(fHeight < Constants.MIN_CUSTOM_HEIGHT_IN || fHeight > Constants.MAX_CUSTOM_HEIGHT_IN){
						
						String incorrectHeight = mContext.getResources().getString(R.string.dialog_incorrect_height_in);
						mEditTextWidth.setText("");
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.setMessage(String.format(incorrectHeight, Constants.MIN_CUSTOM_HEIGHT_IN,
								Constants.MAX_CUSTOM_HEIGHT_IN))
						.setTitle(R.string.alert_dialog_title_height);
						
						AlertDialog dialog = builder.create();
						dialog.show();
						return;
					}
				}
						
			}catch (NumberFormatException e){
				// Unparseable input is replaced by 50 by 50 in millimetres, whichever unit was
				// selected.
				width = "50";
				height = "50";
				mCurrentMetric = mm;
			}
			
			String photoDimensSummary =	mContext.getResources().getString(R.string.photo_dimens_summary_custom);
			
			// Width and height are saved as the normalised text, not as the parsed floats. The
			// summary commit notifies PrefsActivity's listener, which copies the new text into the
			// preference summary.
			sp.edit().putString("sp_custom_width", width).commit();
			sp.edit().putString("sp_custom_height", height).commit();
			sp.edit().putString("sp_metric", mCurrentMetric).commit();
			sp.edit().putString("sp_key_custom_photo_dimens", String.format(photoDimensSummary, width, height, mCurrentMetric)).commit();			
		}
	}

	/**
	 * Opens the dialog from code by invoking DialogPreference's own no-argument click handler, the
	 * same path a tap on the preference row takes.
	 */
	public void show() {
		onClick();
	}

}
