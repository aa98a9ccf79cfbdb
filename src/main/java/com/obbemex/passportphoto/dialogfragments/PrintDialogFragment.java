/*
 * Shows the print guidelines in a dialog with only an OK button, whose press is reported to the
 * target fragment as RESULT_OK.
 */
package com.obbemex.passportphoto.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obbemex.passportphoto.R;

/**
 * Print guidelines for the system print service. OK reports RESULT_OK to the target fragment, if
 * there is one.
 */
public class PrintDialogFragment extends DialogFragment {

	/**
	 * Hands the result straight to the target fragment's onActivityResult with an empty Intent;
	 * without a target, nothing happens.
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
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_print_guidelines)
		.setTitle(R.string.dialog_print_instructions_title)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// No cancel result is sent; dismissing the dialog another way reports nothing.
				sendResult(Activity.RESULT_OK);
			}
		});

		return builder.create();
	}
}
