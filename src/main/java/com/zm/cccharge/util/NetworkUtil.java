/*
 * Static helpers that query Android's connectivity, Wi-Fi and telephony services. They check
 * whether any network is available and record that result in a public static flag. They also
 * report a coarse network type, test whether Wi-Fi is enabled or connected, and request that Wi-Fi
 * be switched on. judgeChina tests whether the SIM's subscriber id starts with the mobile country
 * code 460.
 */
package com.zm.cccharge.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * Holds the result of the latest checkNetworkAvailable call and stays false until that method
	 * has run.
	 */
	public static boolean isNetConnective = false;

	public static boolean checkNetworkAvailable(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// isAvailable rather than isConnected is tested, so a network that exists but is still
		// connecting counts as available.
		if (info != null && info.isAvailable()) {
			isNetConnective = true;
		} else {
			LogUtil.e("当前网络没有连接");
			isNetConnective = false;
		}
		return isNetConnective;
	}
	
	public static String getNetWorkType(Context context) {  
	    String netType = "Unknown";  
	  
	    PackageManager pm = context.getPackageManager();  
	    // The connectivity lookups below need ACCESS_NETWORK_STATE, so without it the method
	    // returns "Unknown" early.
	    if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",  
	            context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {  
	        return netType;  
	    }  
	  
	    ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if (connMgr == null) {  
	        return netType;  
	    }  
	  
	    // Wi-Fi is checked first, so when Wi-Fi and mobile data are both connected the result is
	    // "WIFI". "GPRS" stands for any connected mobile data, and anything else gives "Unknown".
	    NetworkInfo niWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
	    if (niWifi != null && niWifi.getState() == NetworkInfo.State.CONNECTED) {  
	        netType = "WIFI";  
	  
	        return netType;  
	    } else {  
	        NetworkInfo niData = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
	        if ((niData != null) && (niData.getState() == NetworkInfo.State.CONNECTED)) {  
	            netType = "GPRS";  
	            return netType;  
	        }  
	    }  
	    return netType;  
	  }  
	private static int wifi = 0;   
	   public static boolean isWiFiEnabled(Context inContext) {  
	      WifiManager wifiManager = (WifiManager) inContext.getApplicationContext()  
	             .getSystemService(Context.WIFI_SERVICE);  
	      return wifiManager.isWifiEnabled();  
	   } 
	   public static boolean isWiFiActive(Context inContext) {  
	      Context context = inContext.getApplicationContext();  
	      ConnectivityManager connectivity = (ConnectivityManager) context  
	             .getSystemService(Context.CONNECTIVITY_SERVICE);  
	   
	      NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();  
	      if (networkInfos != null) {  
	         for (NetworkInfo networkInfo : networkInfos) {  
	            // Networks are matched by type name "WIFI" plus connected state, and the loop
	            // returns at the first match.
	            if (networkInfo.getTypeName().equals("WIFI") && networkInfo.isConnected()) {  
	               return true;  
	            }  
	         }  
	      }  
	      return false;  
	   }  
	   public static void enableWiFi(Context context) {  
	      // Uses the passed context directly, whereas isWiFiEnabled goes through the application
	      // context.
	      WifiManager wifiManager = (WifiManager) context                          .getSystemService(Context.WIFI_SERVICE);  
	      if (!wifiManager.isWifiEnabled()) {  
	         // No new request is made while Wi-Fi is already in the middle of turning on.
	         if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {  
	            wifiManager.setWifiEnabled(true);  
	         }  
	      }  
	   } 
	public static boolean judgeChina(Context context){
		   TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		   String imsi = tm.getSubscriberId();
		   // A null subscriber id, for example when no SIM is present or readable, gives false.
		   if (imsi != null && imsi.startsWith("460")){
			   return true;
		   }
		   else{
			   return false;
		   }
	   }
}
