/*
 * Adapts the GameInterface offline billing SDK to ICharge3rd as a process-wide singleton. initSDK
 * starts the SDK on the UI thread through an AsyncTask. pay checks for a readable IMSI, stores the
 * pay code and order ID in fields, and posts a message so that doBilling runs on the main looper.
 * The shared bill callback then maps the SDK result onto CCChargeInter codes for the most recently
 * stored pay handler. The static Context is shared with CMGMoreGame and onExitCmg. Each pay call
 * overwrites the handler and billing fields, so only one payment should be in flight at a time.
 */
package com.zm.cccharge.cmgoffline;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.zm.cccharge.AEECCCharge;
import com.zm.cccharge.CCChargeInter;
import com.zm.cccharge.ICharge3rd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CMGOfflineCharge implements ICharge3rd {
	/**
	 * Static, so it survives release() and can be read by the static onExitCmg and by CMGMoreGame.
	 */
	private static Context mCtx = null;
	private static CMGOfflineCharge mInstance = null;
	private Handler mHandler = null;
	private final int CMGCHARGE_MSG_DO_PAY = 1;
	private String mCpParam = "0";
	private String mBillIdx = "001";
	private String mAppid = "";
	private String mAppkey = "";

	private final String TAG = "CMGCharge";
	private CCChargeInter.CCChargeInterHandler mPayHandler = null;

	private Handler mCCChargeHandler = null;

	protected CMGOfflineCharge(Context ctx) {
		Log.i(TAG, "cmcc game pay  CMGOfflineCharge ........");
		mCtx = ctx;
		// Bound to the main looper, so doBilling runs on the UI thread whichever thread called
		// pay.
		mHandler = new Handler(ctx.getMainLooper()) {
			public void handleMessage(Message msg) {

				if (msg.what == CMGCHARGE_MSG_DO_PAY) {
					Log.i(TAG, "cmcc game pay  cpParam:"
							+ mCpParam + " BillingIdx:" + mBillIdx);
					GameInterface.doBilling(mCtx,
							true, true, mBillIdx,// 该字段为计费代码
							mCpParam, mBillCallback);// 该字段为自定义字段
					Log.i(TAG, "cmcc game pay doBilling ...");
				}
			}
		};
	}

	/**
	 * Only the first call's context is used, and later arguments are ignored; a first call with
	 * null would fail in the constructor at getMainLooper.
	 */
	public static CMGOfflineCharge getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new CMGOfflineCharge(ctx);
		}

		return mInstance;
	}

	/**
	 * After this, the next getInstance builds a fresh instance, but the static mCtx keeps its old
	 * value.
	 */
	public static void release() {
		if (mInstance != null) {
			mInstance.deInit(null);
		}

		mInstance = null;
	}

	public void setContext(Context ctx) {
		if (ctx != null) {
			mCtx = ctx;
		}
	}

	public Context getContext() {
		return mCtx;
	}

	@Override
	public void initSDK(Context ctx) {
		InitTask task = new InitTask();
		task.execute("");
	}
	
	public void initSDK(Context ctx, Handler handle) {
		InitTask task = new InitTask();
		task.execute("");

		// CMGMoreGame posts its logout messages to this handler.
		mCCChargeHandler = handle;
	}

	/**
	 * doInBackground does no work of its own; it only publishes progress so that onProgressUpdate,
	 * which runs on the UI thread, calls initializeApp there with mCtx cast to an Activity.
	 */
	public class InitTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			publishProgress(0);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i(TAG, "GameInterface.initializeApp");
			GameInterface.initializeApp((Activity) mCtx, null,
					null, null, null,
					new GameInterface.ILoginCallback() {
						public void onResult(int resultCode, String desc,
								Object arg2) {
							System.out
									.println("Login.Result=" + desc);
						}
					});
		}
	}

	@Override
	public void deInit(Context ctx) {
		Log.i(TAG, "cmcc deInit");
		GameInterface.exitApp();
	}

	@Override
	public void setNotifyUrl(String url) {

	}

	@Override
	public void pay(Bundle data, CCChargeInter.CCChargeInterHandler handler) {

	}

	@Override
	public void pay(int price, String payCode, String orderID,
			String expandJSON, CCChargeInter.CCChargeInterHandler handler) {
		// The handler is replaced even when the SIM check below returns early, and in that case no
		// result is reported to it.
		mPayHandler = handler;

		String imsi = CMGOfflineUtil.GetImsi();
		// GetImsi yields null or an empty string when no IMSI can be read, so anything shorter
		// than three characters is treated as no SIM.
		if(imsi == null || imsi.length() < 3) {
			CMGOfflineUtil.showToast(mCtx, "请插入sim卡，或者改变sim卡位置");
			return;
		}

		Message msg = Message.obtain();
		msg.what = CMGCHARGE_MSG_DO_PAY;

		// price and expandJSON are not passed on. orderID becomes the SDK's custom field and
		// payCode its billing code, both read back when the message is handled.
		mCpParam = orderID;
		mBillIdx = payCode;

		mHandler.sendMessage(msg);
	}

	/**
	 * Any resultCode other than 1, 2 or 3 keeps the failed default with an empty message; for
	 * example, 4 reports PayResultFailed and "".
	 */
	private final GameInterface.IPayCallback mBillCallback = new GameInterface.IPayCallback() {
		@Override
		public void onResult(int resultCode, String arg1, Object arg2) {
			Log.i(TAG, "cmcc game pay doBilling Callback ...");

			int payResultCode = CCChargeInter.PayResultFailed;
			String payResultMsg = "";

			// 1：成功，2：失败，3：取消
			if (1 == resultCode) {
				payResultCode = CCChargeInter.PayResultSucc;
				payResultMsg = "支付成功";
			} else if (2 == resultCode) {
				payResultCode = CCChargeInter.PayResultFailed;
				payResultMsg = "支付失败";
			} else if (3 == resultCode) {
				payResultCode = CCChargeInter.PayResultCancel;
				payResultMsg = "支付被取消";
			}

			Log.i(TAG, "cmcc game pay  onResult payResultCode:"
					+ payResultCode
					+ ", payResultMsg" + payResultMsg);

			if (mPayHandler != null) {
				mPayHandler.result(payResultCode, payResultMsg);
			}
		}
	};

	/**
	 * Writes a single byte, 1 if music is on and 0 if it is off, to cmgsound.flag in the app's
	 * data directory, deleting any existing file first. Only the first byte of the two-byte buffer
	 * is written.
	 */
	private void writeSoundFlag() {
		boolean isMusicEnabled = GameInterface.isMusicEnabled();
		String path = "/data/data/" + mCtx.getPackageName() + "/";
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		byte[] soundflag = new byte[2];
		soundflag[0] = (byte) ((isMusicEnabled) ? 1 : 0);

		path += "cmgsound" + ".flag";

		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}

		try {
			OutputStream output = new FileOutputStream(f);
			try {
				output.write(soundflag, 0, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "writeSoundFlag:" + path + "   soundflag:" + isMusicEnabled);
	}

	/**
	 * Shows the SDK exit dialog and reports the choice as a logout common message, "1" for confirm
	 * and "0" for cancel. It does nothing when no context is set and always returns 0.
	 */
	public static int onExitCmg() {
		if(mCtx != null) {
			GameInterface.exit(mCtx, new GameInterface.GameExitCallback() {
				public void onConfirmExit() {
					// 确认退出，通知上层
					Log.i("CMGCharge", "onConfirmExit 0");
					AEECCCharge.onCommMessage(AEECCCharge.COMM_MSG_TYPE_LOGOUT, "1", "");
					Log.i("CMGCharge", "onConfirmExit 1");
				}
	
				public void onCancelExit() {
					// 取消退出，通知上层
					Log.i("CMGCharge", "onCancelExit 0");
					AEECCCharge.onCommMessage(AEECCCharge.COMM_MSG_TYPE_LOGOUT, "0", "");
					Log.i("CMGCharge", "onCancelExit 1");
				}
			});
		}
			
		return 0;
	}
	
	public static int cmgIsMusicEnabled() {
		// Returns 1 when music is on and 0 when it is off, the opposite sign convention from
		// CMGMoreGame.getMusicEnabled.
		return (GameInterface.isMusicEnabled()) ? 1 : 0;
	}
	
	public Handler getCCChargeHandler() {
		return mCCChargeHandler;
	}
}
