package com.obbemex.passportphoto.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Contains methods to handle fonts
 */
public class FontUtils {

	/**
	 * Sets the typeface on every TextView under the given group
	 * 
	 * @param group
	 * @param font
	 */
	public static void setFont(ViewGroup group, Typeface font) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(font);
			} else if (v instanceof ViewGroup) {
				setFont((ViewGroup) v, font);
			}
		}
	}
}
