package com.zm.push;

import android.util.Log;

/**
 * Same as LogUtil, but under the tag zpush.
 */
public class ZPushLog {
	private static final String TAG = "zpush";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
