/*
 * Stores and reads three pay configurations, each a string with an integer version, in the private
 * SharedPreferences file "payinfo". Each save writes the string and its version together in one
 * commit, and does nothing for a null context or an empty string. Loads return "" for a missing
 * string. The version loaders return the caller's default when the key is absent, but 10 when the
 * context is null or the lookup throws.
 */
package com.zm.cccharge.ccuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class ZMPayInfoConf {

	/**
	 * File name passed to getSharedPreferences; all three configurations share it.
	 */
	private static final String XML_FILE = "payinfo";

	/**
	 * Each configuration uses a -conf key for its string and a -ver key for its version.
	 */
	private final String MMPAY_CONF = "mmpay-conf";
	private final String MMPAY_VER = "mmpay-ver";

	private final String CGAMEPAY_CONF = "cgamepay-conf";
	private final String CGAMEPAY_VER = "cgamepay-ver";

	private final String APPFEE_CONF = "appfee-conf";
	private final String APPFEE_VER = "appfee-ver";

	public void saveMMPayConf(Context context, String conf, int ver) {
		if (context == null || TextUtils.isEmpty(conf)) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor edit = sp.edit();
				if (edit != null) {
					edit.putString(MMPAY_CONF, conf);
					edit.putInt(MMPAY_VER, ver);
					// commit writes synchronously, so the string and its version are stored
					// together before the method returns.
					edit.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String loadMMPayConf(Context context) {
		String conf = "";
		if (context == null) {
			return conf;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				conf = sp.getString(MMPAY_CONF, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conf;
	}

	public int loadMMPayVer(Context context, int defValue) {
		// 10 is returned when there is no context or the lookup throws; defValue applies only when
		// the key is missing, e.g. loadMMPayVer(ctx, 5) with nothing saved gives 5, and with a
		// null context gives 10.
		int ver = 10;
		if (context == null) {
			return ver;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				ver = sp.getInt(MMPAY_VER, defValue);
				// Logs each loaded version under the tag "user".
				Log.d("user", "loadMMPayVer ver = " + ver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	public void saveCGamePayConf(Context context, String conf, int ver) {
		if (context == null || TextUtils.isEmpty(conf)) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor edit = sp.edit();
				if (edit != null) {
					edit.putString(CGAMEPAY_CONF, conf);
					edit.putInt(CGAMEPAY_VER, ver);
					edit.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String loadCGamePayConf(Context context) {
		String conf = "";
		if (context == null) {
			return conf;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				conf = sp.getString(CGAMEPAY_CONF, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conf;
	}

	public int loadCGamePayVer(Context context, int defValue) {
		// Same fallbacks as loadMMPayVer: defValue for a missing key, 10 for a null context or a
		// failed lookup.
		int ver = 10;
		if (context == null) {
			return ver;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				ver = sp.getInt(CGAMEPAY_VER, defValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * Writes both APPFEE_CONF and APPFEE_VER, which loadAppFeeConf and loadAppFeeVer read back.
	 */
	public void saveAppFeeVer(Context context, String conf, int ver) {
		if (context == null || TextUtils.isEmpty(conf)) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor edit = sp.edit();
				if (edit != null) {
					edit.putString(APPFEE_CONF, conf);
					edit.putInt(APPFEE_VER, ver);
					edit.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String loadAppFeeConf(Context context) {
		String conf = "";
		if (context == null) {
			return conf;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				conf = sp.getString(APPFEE_CONF, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conf;
	}

	public int loadAppFeeVer(Context context, int defValue) {
		// Same fallbacks as loadMMPayVer: defValue for a missing key, 10 for a null context or a
		// failed lookup.
		int ver = 10;
		if (context == null) {
			return ver;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences(XML_FILE,
					Context.MODE_PRIVATE);
			if (sp != null) {
				ver = sp.getInt(APPFEE_VER, defValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ver;
	}
}
