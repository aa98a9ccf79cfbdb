/*
 * Shows an instruction dialog with a single OK button whose message is six string resources joined
 * together. Tapping OK reports RESULT_OK with an empty Intent directly to the target fragment's
 * onActivityResult, and does nothing when no target fragment was set.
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

public class PreKitkatPrintDialogFragment extends DialogFragment { 
	
	/**
	 * Calls the target's onActivityResult directly, so the caller must call setTargetFragment
	 * before showing this dialog to receive anything.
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
		// The parts are joined with no separator, so any spaces or line breaks between them must
		// be inside the string resources.
		String dialogInstruction = this.getResources().getString(R.string.pre_kk_dialog_instructions_1) 
		       + this.getResources().getString(R.string.pre_kk_dialog_instructions_2)
		       + this.getResources().getString(R.string.pre_kk_dialog_instructions_3)
		       + this.getResources().getString(R.string.pre_kk_dialog_instructions_4)
		       + this.getResources().getString(R.string.pre_kk_dialog_instructions_5)
		       + this.getResources().getString(R.string.pre_kk_dialog_instructions_6);
		
		AlertDialog.Builder builder;
		AlertDialog dialog;
		
		builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(dialogInstruction)
		.setTitle(R.string.dialog_print_instructions_title)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendResult(Activity.RESULT_OK);
			}
		});
		
		dialog = builder.create();
		return dialog;
	}
}
