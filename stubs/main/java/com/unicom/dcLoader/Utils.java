package com.unicom.dcLoader;

import android.content.Context;

/**
 * Stand-in for the Unicom (China Unicom) pay SDK. A pay answers payFlag 2 (failed) unless a test
 * called setPaid(true), then 1 (paid); the last paycode and listener are kept for tests to read.
 */
public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String transactionId, int payFlag, int paySdk, String msg);
	}

	private static Utils sInstance = null;
	private static boolean sPaid = false;
	public static String lastPaycode;
	public static UnipayPayResultListener lastListener;

	public static Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	/** Test hook: the next pays succeed or fail. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void initSDK(Context ctx, UnipayPayResultListener listener) {
	}

	public void onResume(Context ctx) {
	}

	public void onPause(Context ctx) {
	}

	public void pay(Context ctx, String paycode, UnipayPayResultListener listener) {
		lastPaycode = paycode;
		lastListener = listener;
		if (sPaid) {
			listener.PayResult(paycode, 1, 0, "支付成功");
		} else {
			listener.PayResult(paycode, 2, 0, "支付失败");
		}
	}
}
