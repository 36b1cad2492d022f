package com.evletix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	private static int wifi = 0;
	public static boolean isNetConnective = false;

	// 判断是否有可用网络连接
	public static boolean checkNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		if (info != null && info.isAvailable()) {
			isNetConnective = true;
		} else {
			isNetConnective = false;
		}

		return isNetConnective;
	}

	public static String getNetWorkType(Context context) {
		String str = "Unknown";

		PackageManager packageManager = context.getPackageManager();
		boolean permission = (packageManager.checkPermission(
				"android.permission.ACCESS_NETWORK_STATE",
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

		if (!permission) {
			str = "Unknown";
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
				str = "Unknown";
			else {
				NetworkInfo wifiInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null
						&& wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
					str = "WIFI";
				} else {
					NetworkInfo mobileInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

					if (mobileInfo != null
							&& mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
						str = "GPRS";
					}
				}
			}
		}

		return str;
	}

	/**
	 * @param inContext
	 * @return boolean
	 * @brief Returns whether WiFi is enabled
	 */
	public static boolean isWiFiEnabled(Context inContext) {
		WifiManager manager = (WifiManager) inContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		return manager.isWifiEnabled();
	}

	/**
	 * @param inContext
	 * @return boolean
	 * @brief Returns whether WiFi is active (enabled and connected)
	 */
	public static boolean isWiFiActive(Context inContext) {
		boolean connectionType = false;

		Context context = inContext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] connections = connectivity.getAllNetworkInfo();

		if (connections != null) {
			for (NetworkInfo netInfo : connections) {
				if (netInfo.getTypeName().equals("WIFI") && netInfo.isConnected()) {
					connectionType = true;
					break;
				}
			}
		}

		return connectionType;
	}

	/**
	 * @param inContext
	 * @brief Enables the Wifi Adapter on the device if not already enabled
	 */
	public static void enableWiFi(Context inContext) {
		WifiManager manager = (WifiManager) inContext
				.getSystemService(Context.WIFI_SERVICE);
		if (!manager.isWifiEnabled() && (manager.getWifiState() != WifiManager.WIFI_STATE_ENABLING)) {
			manager.setWifiEnabled(true);
		}
	}
	
	/**
	 * @param context
	 * @return boolean true:in China false: out of China
	 * @brief judge  whether in China by IMSI
	 */
	public static boolean judgeChina(Context context){
		
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if (imsi!=null){
			if (imsi.startsWith("460")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	
}
