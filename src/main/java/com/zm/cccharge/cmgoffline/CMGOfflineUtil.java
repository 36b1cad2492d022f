/*
 * Helpers for the offline billing path. One reads the subscriber IMSI from up to two SIM slots by
 * calling hidden telephony services through reflection; the other posts a toast to the main
 * thread.
 */
package com.zm.cccharge.cmgoffline;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

public class CMGOfflineUtil {
	
	public static String GetImsi() {
		// Slot 0 wins whenever its result is non-null, even an empty string from a failed lookup;
		// slot 1 is used only when slot 0 had no service.
		String imsi1 = GetImsiIdx(0);
		String imsi2 = GetImsiIdx(1);
		String imsi = null;
		if(imsi1 != null) {
			imsi = imsi1;
		}else {
			imsi = imsi2;
		}
		
		Log.i("aee", "CMGUtil.GetImsi imsi1:" + imsi1 + "  imsi2:" + imsi2);
		
		return imsi;

	}

	// 通过隐藏的 ServiceManager 反射读取指定卡槽的 IMSI
	public static String GetImsiIdx(int slot) {
		// Returns null when no service binder is found and an empty string when any reflective
		// step throws.
		String imsi = "";
		// Any slot other than 1 reads the first slot's service.
		String serviceName = (slot != 1) ? "iphonesubinfo" : "iphonesubinfo2";
		try {
			Method getService = Class.forName("android.os.ServiceManager")
					.getDeclaredMethod("getService", String.class);
			getService.setAccessible(true);
			Object binder = getService.invoke(null, serviceName);
			// For slot 1, the name iphonesubinfo1 is tried when iphonesubinfo2 has no service.
			if (binder == null && slot == 1) {
				binder = getService.invoke(null, "iphonesubinfo1");
			}
			if (binder == null) {
				return null;
			}
			Method asInterface = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub")
					.getDeclaredMethod("asInterface", IBinder.class);
			asInterface.setAccessible(true);
			Object subInfo = asInterface.invoke(null, binder);
			imsi = (String) subInfo.getClass().getMethod("getSubscriberId").invoke(subInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imsi;
	}

	public static void showToast(final Context ctx, final String tip) {
		// Posting to the main looper lets callers on any thread show the toast; ctx must not be
		// null.
		Handler h = new Handler(ctx.getMainLooper());
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, tip, Toast.LENGTH_LONG).show();
			}
		};

		h.post(r);
	}
}
