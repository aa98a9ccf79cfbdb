package com.obbemex.passportphoto.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.obbemex.passportphoto.R;

/**
 * Tells what the print page is before it is printed. OK reports RESULT_OK and Cancel
 * RESULT_CANCELED to the target fragment; a checked "Do not show again" stores false under
 * sp_key_remove_print_instructions, which hides this dialog from then on.
 */
public class BeforePrintDialogFragment extends DialogFragment {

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
		final CheckBox dontShowAgain = new CheckBox(getActivity());
		dontShowAgain.setText(R.string.dialog_dont_show_again);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_before_print_instructions)
		.setTitle(R.string.dialog_print_instructions_title)
		.setView(dontShowAgain)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putBoolean("sp_key_remove_print_instructions", !dontShowAgain.isChecked())
						.commit();
				sendResult(Activity.RESULT_OK);
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_CANCELED);
			}
		});

		return builder.create();
	}
}
