package com.obbemex.passportphoto.util;

import android.content.Context;

import java.text.DateFormatSymbols;

/**
 * Plain Java helpers.
 */
public class JavaUtils {

	/**
	 * Name of a zero-based month (Calendar.MONTH), in the language of the context's resources.
	 */
	public static String convertIntToMonth(int month, Context context) {
		return new DateFormatSymbols(context.getResources().getConfiguration().locale)
				.getMonths()[month];
	}
}
