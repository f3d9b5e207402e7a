/*
 * Every getInstance call makes a new wrapper, but each one opens the same private file through the
 * application context, so the wrapper keeps no screen alive.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app. Nothing saved reads as null for a string and -1 for an
 * int.
 */
public class SharedPreferenceUtil {

	private static final String FILE_NAME = "pelmelio_preferences";

	private final SharedPreferences preferences;

	private SharedPreferenceUtil(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferenceUtil getInstance(Context context) {
		return new SharedPreferenceUtil(context);
	}

	public void save(String key, String value) {
		// commit writes the value before returning, so a read right after sees it.
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public int getInt(String key) {
		// Only strings are saved here; reading such a key with getInt makes SharedPreferences
		// throw ClassCastException.
		return preferences.getInt(key, -1);
	}
}
