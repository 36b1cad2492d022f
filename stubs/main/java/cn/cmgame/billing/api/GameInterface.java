package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the CMG (China Mobile game) billing SDK. Billing answers 2 (failed) unless a test
 * called setPaid(true); then 1 (paid). The last billing request is kept for tests to read.
 */
public class GameInterface {

	public interface ILoginCallback {
		void onResult(int resultCode, String desc, Object extra);
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object extra);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static boolean sPaid = false;
	private static boolean sMusicEnabled = true;
	public static Activity initializedActivity;
	public static String lastBillingIndex;
	public static String lastCpParam;
	public static IPayCallback lastPayCallback;

	/** Test hook: the next billings answer paid (1) or failed (2). */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Test hook: the user's music setting that isMusicEnabled reports. */
	public static void setMusicEnabled(boolean enabled) {
		sMusicEnabled = enabled;
	}

	public static void initializeApp(Activity activity, String gameName, String provider,
			String serviceTel, String version, ILoginCallback callback) {
		initializedActivity = activity;
	}

	public static void doBilling(Context ctx, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		lastBillingIndex = billingIndex;
		lastCpParam = cpParam;
		lastPayCallback = callback;
		callback.onResult(sPaid ? 1 : 2, billingIndex, null);
	}

	public static void exit(Context ctx, final GameExitCallback callback) {
		new AlertDialog.Builder(ctx).setMessage("确认退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static void exitApp() {
		initializedActivity = null;
	}

	public static boolean isMusicEnabled() {
		return sMusicEnabled;
	}
}
