/*
 * Shows the photo editing instructions in a dialog built from dialog_edit_photo, with one OK
 * button. Pressing OK first stores the check box choice, then passes RESULT_OK to the target
 * fragment through sendResult.
 */
package com.obbemex.passportphoto.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.obbemex.passportphoto.R;

/**
 * Shows how to edit a photo. Its check box stops it from showing again: sp_key_remove_instructions
 * is then stored as false. OK reports RESULT_OK to the target fragment, if there is one.
 */
public class EditPhotoDialogFragment extends DialogFragment {

	/**
	 * Read in the OK handler, so it is kept from onCreateDialog.
	 */
	private CheckBox mCheckBoxRemove;

	/**
	 * Calls the target fragment's onActivityResult directly with its request code and an empty
	 * Intent; without a target, nothing is reported.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
			return;
		}

		Intent i = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_photo, null);
		mCheckBoxRemove = (CheckBox) v.findViewById(R.id.checkbox_remove_instructions);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v)
		.setTitle(R.string.dialog_edit_instructions_title)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// An unchecked box writes nothing, so a value stored earlier stays.
				if (mCheckBoxRemove.isChecked()) {
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putBoolean("sp_key_remove_instructions", false).commit();
				}
				sendResult(Activity.RESULT_OK);
			}
		});

		return builder.create();
	}
}
