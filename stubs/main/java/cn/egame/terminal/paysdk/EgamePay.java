package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the CTCC (China Telecom) pay SDK. A pay answers payFailed unless a test called
 * setPaid(true); the last request and listener are kept for tests to read.
 */
public class EgamePay {
	public static final int PAY_FAILED = -1;

	private static boolean sPaid = false;
	public static Context initContext;
	public static Map<String, String> lastParams;
	public static EgamePayListener lastListener;

	/** Test hook: the next pays succeed or fail. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void init(Context ctx) {
		initContext = ctx;
	}

	public static void pay(Context ctx, Map<String, String> params, EgamePayListener listener) {
		lastParams = params;
		lastListener = listener;
		if (sPaid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, PAY_FAILED);
		}
	}
}
