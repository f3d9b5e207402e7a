/*
 * Thin wrappers over android.util.Log: the one-argument forms log under the LKLog tag, the
 * two-argument forms under the caller's tag, and w exists only with a tag.
 */
package com.pelmelio.tools;

import android.util.Log;

/**
 * Log calls with a default tag, for messages that do not name their own.
 */
public class LKLog {

	private static final String TAG = "LKLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
