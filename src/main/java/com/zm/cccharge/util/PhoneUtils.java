/*
 * Caches device and app details in one shared PhoneUtils instance. getValueFromPhone creates it
 * and stores the context. When a subscriber id can be read, it also prefetches IMEI, ICCID, app
 * version, model and maker, and initMetric then records screen size and density. Each string
 * getter reads its value once and keeps it, retrying on later calls while the value is still
 * blank; telephony and package lookup failures are swallowed and leave an empty string. Instance
 * getters use the stored context, so init or getInfo must have run with a non-null context first.
 */
package com.zm.cccharge.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PhoneUtils {

	/**
	 * The single shared instance; init, getInfo and getValueFromPhone all return it.
	 */
	private static PhoneUtils phoneinfo = null;

	private String systemVer = "";
	private String appstoreVer = "";
	private String imsi = "";
	private String iccid = "";
	private String imei = "";
	private String model = "";
	private String manufacturer = "";
	/**
	 * "0" means not yet measured; initMetric measures again while any screen value is "0" or
	 * blank.
	 */
	private String scrw = "0", scrh = "0";
	private String scrDensity = "";
	private String scrDensityDpi = "";
	private DisplayMetrics metric = null;
	private Context ctx = null;

	public static PhoneUtils init(Context context) {
		PhoneUtils phoneinfo = null;
		// The first call builds the instance. Later calls only re-measure the screen when metric
		// was never created, as after getValueFromPhone(null), which returns before initMetric.
		if (PhoneUtils.phoneinfo == null) {
			phoneinfo = getValueFromPhone(context);
		} else {
			if (PhoneUtils.phoneinfo.metric == null) {
				PhoneUtils.phoneinfo.initMetric(context);
			}
			phoneinfo = PhoneUtils.phoneinfo;
		}
		return phoneinfo;
	}

	public Context getCtx() {
		return ctx;
	}

	/**
	 * Stores into the static field the same instance that getValueFromPhone has already stored
	 * there.
	 */
	public static PhoneUtils getInfo(Context context) {
		if (phoneinfo == null) {
			phoneinfo = init(context);
		}
		return phoneinfo;
	}

	public String getPhoneModel() {
		// beKong treats null and whitespace-only as empty, so a blank model is read again from
		// Build.
		if (beKong(model)) {
			model = Build.MODEL;
		}
		return model;
	}

	/**
	 * Not cached: it is read anew on each call and is empty when Wi-Fi is off or no connection
	 * info is returned.
	 */
	public String getMacAddress() {

		String strMac = "";
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
		} else {
			if (wifiManager.isWifiEnabled()) {

				WifiInfo winf = wifiManager.getConnectionInfo();

				if (winf != null) {
					strMac = winf.getMacAddress(); 
					
				} else {
					strMac = "";  
				}
			} else {
			}
		}
		return strMac;
	}
	public String getManufacturer() {
		if (beKong(manufacturer)) {
			manufacturer = Build.MANUFACTURER;
		}
		return manufacturer;
	}

	public String getSystemVer() {
		if (beKong(systemVer)) {
			systemVer = Build.VERSION.RELEASE;
		}
		return systemVer;
	}

	public String getAppstoreVer() {
		String tmp = "";
		if (beKong(appstoreVer)) {
			try {
				PackageInfo packageInfo = ctx.getPackageManager()
						.getPackageInfo(ctx.getPackageName(), 0);
				tmp = packageInfo.versionName;
				// The version is kept only when non-blank, so a failed or blank lookup is retried
				// on the next call.
				if (!beKong(tmp)) {
					appstoreVer = tmp;
				}
			} catch (Exception e) {
			}
		}
		return appstoreVer;
	}

	public String getImei() {
		String tmp = "";
		if (beKong(imei)) {
			try {
				TelephonyManager tm = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId can throw a SecurityException without phone-state permission; the
				// catch then leaves imei empty.
				tmp = tm.getDeviceId();
				if (!beKong(tmp)) {
					imei = tmp;
				}
			} catch (Exception e) {
			}
		}
		return imei;
	}

	public String getImsi() {
		String tmp = "";
		if (beKong(imsi)) {
			try {
				TelephonyManager telManager = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				tmp = telManager.getSubscriberId();
				if (!beKong(tmp)) {
					imsi = tmp;
				}
			} catch (Exception e) {
			}
		}
		return imsi;
	}

	public String getIccid() {
		String str = "";
		if (beKong(iccid)) {
			try {
				TelephonyManager telManager = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				str = telManager.getSimSerialNumber();
				if (!beKong(str)) {
					iccid = str;
				}

			} catch (Exception e) {
			}
		}
		return iccid;
	}

	public String getScreenWidth() {
		return scrw;
	}

	public String getScreenHeight() {
		return scrh;
	}

	public String getScreenDensity() {
		return scrDensity;
	}

	public String getScreenDensityDpi() {
		return scrDensityDpi;
	}

	/**
	 * Read fresh on each call, not cached; it falls back to 1 when the package lookup throws.
	 */
	public int getApkVersion() {
		int versionCode = 0;
		try{
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
			 
			Log.i("aee", "getAppVersion " + packInfo.versionCode);
		       versionCode = packInfo.versionCode;
	      }catch(Exception e){
	         e.printStackTrace();
	         versionCode = 1;
	      }
		return versionCode;
	}

	public int getAppletID() {
		Resources r = ctx.getResources();
		// getIdentifier returns 0 when no integer resource named app_id exists, which leaves
		// appletid at 0.
		int rID = r.getIdentifier("app_id", "integer", ctx.getPackageName());
		int appletid = 0;
		if (rID > 0) {
			appletid = r.getInteger(rID);
		}
		return appletid;
	}
	
		public String getChannel() {
			Resources r = ctx.getResources();
			int rID = r.getIdentifier("channel", "string", ctx.getPackageName());
			String channel = "";
			if (rID > 0) {
				channel = r.getString(rID);
			}
			return channel;
		}

	public int getInteger(String param) {
		Resources r = ctx.getResources();
		int rID = r.getIdentifier(param, "integer", ctx.getPackageName());
		int value = 0;
		if (rID > 0) {
			value = r.getInteger(rID);
		}
		return value;
	}

	public String getString(String name) {
		Resources r = ctx.getResources();
		int rID = r.getIdentifier(name, "string", ctx.getPackageName());
		String value = "";
		if (rID > 0) {
			value = r.getString(rID);
		}
		return value;
	}

	public DisplayMetrics initMetric(Context context) {
		try {
			if (metric == null)
				metric = new DisplayMetrics();
			// Measures only while any of the four values is blank or "0", as on the first call
			// with scrw "0". Once all four hold real numbers, the display is not queried again.
			if (beKongWith0(scrw) || beKongWith0(scrh)
					|| beKongWith0(scrDensity) || beKongWith0(scrDensityDpi)) {
				WindowManager manager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				manager.getDefaultDisplay().getMetrics(metric);

				scrw = String.valueOf(metric.widthPixels);
				scrh = String.valueOf(metric.heightPixels);
				scrDensity = String.valueOf(metric.density);
				scrDensityDpi = String.valueOf(metric.densityDpi);
			}
		} catch (Exception e) {
		}
		LogUtil.i("获得的scrw= " + scrw + "scrh = " + scrh);
		return metric;
	}

	public static PhoneUtils getValueFromPhone(Context context) {
		if (phoneinfo == null) {
			phoneinfo = new PhoneUtils();
		}
		if (context == null)
			return phoneinfo;

		phoneinfo.ctx = context;
		// Everything else is prefetched only when a subscriber id is readable. Without it, none of
		// IMEI, ICCID, version, model or maker is filled here, though their getters still read
		// them lazily later.
		if (beKong(phoneinfo.imsi)) {
			try {
				TelephonyManager telManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmp = telManager.getSubscriberId();

				if (!beKong(tmp)) {
					phoneinfo.imsi = tmp;
					phoneinfo.ctx = context;
					phoneinfo.getImei();
					phoneinfo.getIccid();
					phoneinfo.getAppstoreVer();
					phoneinfo.getSystemVer();
					phoneinfo.getPhoneModel();
					phoneinfo.getManufacturer();
				}
			} catch (Exception e) {
			}
		}
		// Runs whether or not the telephony block succeeded, so screen values are filled for any
		// non-null context.
		phoneinfo.initMetric(context);

		return phoneinfo;
	}

	public static boolean beKong(String str) {
		if (str == null) {
			return true;
		}
		// Example: "  " trims to "" and gives true, while "0" gives false, unlike beKongWith0.
		return "".equals(str.trim()) ? true : false;
	}

	public static boolean beKongWith0(String str) {
		if (str == null || "".equals(str.trim()) || "0".equals(str.trim())) {
			return true;
		}
		return false;
	}

	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address in the order the interfaces are
					// enumerated, which may be IPv6; it returns "" when none exists or on a
					// SocketException.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("ifo", ex.toString());
		}
		return "";
	}
}
