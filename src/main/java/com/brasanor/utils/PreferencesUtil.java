package com.brasanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** All values live in the one preferences file "hfmiszb". */
public class PreferencesUtil {
	private static final String NAME = "hfmiszb";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedStringData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setSharedStringData(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setSharedBooleanData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
