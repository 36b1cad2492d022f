package com.zm.cccharge.util;

import android.util.Log;

/**
 * Every message goes under the tag aee, at info or error level.
 */
public class LogUtil {
	private static final String TAG = "aee";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
