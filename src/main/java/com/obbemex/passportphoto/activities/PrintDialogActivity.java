package com.obbemex.passportphoto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Before API 19 (no system print service) shows the print page from the intent's file Uri under
 * the intent's EXTRA_TITLE, for printing by the device's own means.
 */
public class PrintDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		ImageView page = new ImageView(this);
		page.setImageURI(getIntent().getData());
		setContentView(page);
	}
}
