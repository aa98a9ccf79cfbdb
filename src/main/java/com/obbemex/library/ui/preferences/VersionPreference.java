package com.obbemex.library.ui.preferences;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

import com.obbemex.library.R;

public class VersionPreference extends Preference {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String APPLICATION_NS = "http://schemas.android.com/apk/res-auto";	
	private String mAppName, mCompanyName;

	public VersionPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPackageName(context, attrs);
	}

	public VersionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPackageName(context, attrs);
	}

	public VersionPreference(Context context) {
		super(context);
		setPackageName(context, null);
	}

	public void setPackageName(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// companyName and appName are custom (res-auto) attributes, declared in attrs.xml.
			// Without attrs, or when an attribute is missing, the field stays null.
			mCompanyName = attrs.getAttributeValue(APPLICATION_NS,
					"companyName");
			mAppName = attrs.getAttributeValue(APPLICATION_NS, "appName");
		}

		try {
			// Any failure in the lookup or in building the strings is printed and swallowed, which
			// leaves the title and summary unset.
			PackageInfo pInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
			String summary = context.getString(R.string.copyright, mCompanyName);
			// With appName "Foo" and versionName "1.2" the title is "Foo v1.2". A missing appName
			// gives "null v1.2", because string concatenation prints null.
			setTitle(mAppName + " v" + pInfo.versionName);
			setSummary(summary);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
