/*
 * Shows a first-run photo-settings dialog where the user picks either a country preset from a
 * spinner or a custom size, and saves each choice to the default shared preferences as it is made.
 * onCreateDialog reads the stored custom flag and custom dimensions to set the radio buttons,
 * panel visibility and text color, then wires the radios and spinner back to this fragment.
 * Choosing custom opens a CustomDimensDialogFragment targeted at this fragment, and that dialog's
 * RESULT_OK reply under CUSTOM_DIALOG makes onActivityResult reread the custom dimensions. The
 * Next button only reports RESULT_OK to this dialog's own target fragment, if one was set.
 */
package com.obbemex.passportphoto.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.util.FontUtils;

import java.util.ArrayList;

public class FirstRunDialogFragment extends DialogFragment 
implements View.OnClickListener, AdapterView.OnItemSelectedListener { 
	/**
	 * Request code given to the custom-dimensions dialog and checked in onActivityResult, so that
	 * only its reply refreshes the dimension text.
	 */
	private static final int CUSTOM_DIALOG = 0x22f;
	/**
	 * Fragment-manager tag under which the custom-dimensions dialog is shown.
	 */
	private static final String DIALOG_CUSTOM_DIMENS = "dialog_custom_dimens";
	private View viewCtry;
	private View viewCustom;
	private SharedPreferences sp;
	private TextView textDimens;
	private Spinner spinnerCtry;
	private int currSpinnerPos;
	private RadioButton radioCtry;
	private RadioButton radioCustom;
	private Boolean isCustom;
	
	/**
	 * Hands the result straight to the target fragment's onActivityResult with an empty Intent;
	 * when no target was set, the result is dropped without any error.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
			return;
		}
		
		Intent i = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, i);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		AlertDialog dialog;
		View v = getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_first_run, null);
		
		// sp must be assigned here, before any listener can run, because onClick, onItemSelected
		// and onActivityResult all read or write through it.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		final Typeface mFont = Typeface.createFromAsset(
				getActivity().getAssets() , "fonts/Roboto-Regular.ttf");
		ViewGroup root = (ViewGroup)v.findViewById(R.id.firstrun_layout);
		FontUtils.setFont(root, mFont);
		
		textDimens = (TextView) v.findViewById(R.id.text_dimens);
		// Shows the saved custom size, or the default millimetre string when none has been saved
		// yet.
		textDimens.setText(sp.getString("sp_key_custom_photo_dimens",
				getResources().getString(R.string.sp_photo_dimens_default_mm)));
		
		viewCtry = v.findViewById(R.id.select_country);
		viewCustom = v.findViewById(R.id.select_custom);
		radioCtry = (RadioButton)v.findViewById(R.id.radio_country); 
		radioCustom = (RadioButton)v.findViewById(R.id.radio_custom);
				
		
		// Restores the last mode: custom gives black text and the custom panel, country gives
		// silver text and the country panel. INVISIBLE keeps the hidden panel's space in the
		// layout, so the dialog does not change size when the mode switches.
		isCustom = sp.getBoolean("sp_key_set_custom", false);
		if (isCustom) { // Custom size
			textDimens.setTextColor(getResources().getColor(R.color.black));
			viewCtry.setVisibility(View.INVISIBLE);
			viewCustom.setVisibility(View.VISIBLE);
			radioCustom.setChecked(true);
			radioCtry.setChecked(false);
		} else { // Country size
			textDimens.setTextColor(getResources().getColor(R.color.silver));
			viewCtry.setVisibility(View.VISIBLE);
			viewCustom.setVisibility(View.INVISIBLE);
			radioCtry.setChecked(true);
			radioCustom.setChecked(false);
		}
		
		// Both radios report to onClick, which unchecks the other radio itself.
		radioCtry.setOnClickListener(this);
		radioCustom.setOnClickListener(this);
		
		spinnerCtry = (Spinner)v.findViewById(R.id.spinner_country);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), 
				R.array.sp_photo_dimens_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
		
		String defaultPhotoDimens = getResources().getString(R.string.sp_photo_dimens_default);
		String[] spinnerArray = getResources().getStringArray(R.array.sp_photo_dimens_values);
		ArrayList<String> spinnerArrList = new ArrayList<>();
		for (int i = 0; i < spinnerArray.length; i++)
			spinnerArrList.add(spinnerArray[i]);
		
		// The adapter shows the entries array while the start position is looked up in the values
		// array, so both arrays must keep the same order, and the default must appear among the
		// values, since indexOf returns -1 otherwise.
		currSpinnerPos = spinnerArrList.indexOf(defaultPhotoDimens);
		
		spinnerCtry.setAdapter(adapter);
		spinnerCtry.setOnItemSelectedListener(this);
		// When the spinner lays out this selection it calls onItemSelected, so the preset is saved
		// even if the user never touches the spinner.
		spinnerCtry.setSelection(currSpinnerPos);
		
		builder = new AlertDialog.Builder(getActivity());
		builder.setView(v)
		.setTitle(R.string.photo_settings_title)
		.setPositiveButton(R.string.next_button_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The choices are already saved as the user makes them, so Next only has to report
				// RESULT_OK.
				sendResult(Activity.RESULT_OK);
			}
		});
		
		dialog = builder.create();
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.radio_country:
				// Reacts only when the clicked radio ends up checked.
				boolean checkedCtry = ((RadioButton) v).isChecked();
				
				if (checkedCtry) {
					textDimens.setTextColor(getResources().getColor(R.color.silver));
					viewCtry.setVisibility(View.VISIBLE);
					viewCustom.setVisibility(View.INVISIBLE);
					radioCustom.setChecked(false);
					// commit writes the preference synchronously, so the flag is stored before the
					// dialog can close.
					sp.edit().putBoolean("sp_key_set_custom", false)
					.commit();
				}
				break;
			case R.id.radio_custom:
				boolean checkedCustom = ((RadioButton) v).isChecked();
				
				if (checkedCustom) {
					textDimens.setTextColor(getResources().getColor(R.color.black));
					viewCtry.setVisibility(View.INVISIBLE);
					viewCustom.setVisibility(View.VISIBLE);
					radioCtry.setChecked(false);
					// Show custom dialog
					CustomDimensDialogFragment dialog = new CustomDimensDialogFragment();
					// Targeting this fragment with CUSTOM_DIALOG routes the custom dialog's result
					// to onActivityResult below.
					dialog.setTargetFragment(this, CUSTOM_DIALOG);
					dialog.show(getActivity().getSupportFragmentManager(), 
							DIALOG_CUSTOM_DIMENS);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == CUSTOM_DIALOG) {
			// Uses the same key and default as onCreateDialog, so the text shows whatever the
			// custom dialog stored.
			textDimens.setText(sp.getString("sp_key_custom_photo_dimens",
					getResources().getString(R.string.sp_photo_dimens_default_mm)));
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Saves the display entry at this position, not the value. The positions line up because
		// the adapter was built from this same entries array.
		String[] pd = getResources().getStringArray(R.array.sp_photo_dimens_entries);
		sp.edit().putString("sp_key_photo_dimens", pd[position])
		.commit();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
