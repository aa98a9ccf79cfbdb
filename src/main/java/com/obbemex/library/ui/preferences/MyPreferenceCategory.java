/*
 * Preference category that uses the library's own preference_category_layout as its view. Each of
 * the four constructors calls setColor once the superclass is built, so the layout applies however
 * the category is created or inflated.
 */
package com.obbemex.library.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.obbemex.library.R;

public class MyPreferenceCategory extends PreferenceCategory {

	/**
	 * Requires API 21, because the four-argument PreferenceCategory constructor it calls exists
	 * only from Lollipop on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MyPreferenceCategory(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setColor(context);
	}

	public MyPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setColor(context);
	}

	public MyPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColor(context);
	}

	public MyPreferenceCategory(Context context) {
		super(context);
		setColor(context);
	}
	
	public void setColor(Context context){
		setLayoutResource(R.layout.preference_category_layout);
	}
}
