package com.zm.ccupdate;

import android.content.Context;
import android.content.SharedPreferences;

public class ZUpdatePreferencesUtils {
	/**
	 * All keys share the one private file zupdate.
	 */
	private static final String XML_FILE = "zupdate";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(XML_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * @return 未保存时返回-1
	 */
	public static long getLong(Context context, String key) {
		return getPreferences(context).getLong(key, -1);
	}

	public static void putLong(Context context, String key, long value) {
		// commit blocks until the value is written.
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static void removeSharedPreferenceByKey(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
