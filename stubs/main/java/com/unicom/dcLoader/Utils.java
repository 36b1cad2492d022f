package com.unicom.dcLoader;

import android.content.Context;

/**
 * Stand-in for the Unicom (China Unicom) pay SDK. A pay answers payFlag 2 (failed) unless a test
 * set another flag (1 paid, 3 cancelled); the last paycode is kept for tests to read.
 */
public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String transactionId, int payFlag, int paySdk, String msg);
	}

	private static Utils sInstance = null;
	private static int sPayFlag = 2;
	public static String lastPaycode;

	public static Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	/** Test hook: the payFlag that the next pays answer. */
	public static void setPayFlag(int payFlag) {
		sPayFlag = payFlag;
	}

	public void initSDK(Context ctx, UnipayPayResultListener listener) {
	}

	public void onResume(Context ctx) {
	}

	public void onPause(Context ctx) {
	}

	public void pay(Context ctx, String paycode, UnipayPayResultListener listener) {
		lastPaycode = paycode;
		String[] texts = { "", "支付成功", "支付失败", "支付取消" };
		listener.PayResult(paycode, sPayFlag, 0, texts[sPayFlag]);
	}
}
