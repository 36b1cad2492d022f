package com.zm.cccharge.ccuser;

import android.content.Context;

import com.zm.cccharge.CCChargeUtil;

/**
 * 用户支付配置，决定MM支付前是否弹出确认框
 */
public class ZMPayUserHelper {
	private static ZMPayUserHelper mInstance = null;
	private Context mCtx = null;
	private ZMPayInfoConf mPayInfoConf = new ZMPayInfoConf();

	/**
	 * Lazy singleton. A non-null ctx replaces the stored one; null keeps it.
	 */
	public static ZMPayUserHelper getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new ZMPayUserHelper();
		}
		if (ctx != null) {
			mInstance.mCtx = ctx;
		}
		return mInstance;
	}

	/**
	 * MM支付配置中 confirmtip 为1时显示确认框
	 */
	public boolean showConfirmTip() {
		String conf = mPayInfoConf.loadMMPayConf(mCtx);
		// Any value other than 1 means pay goes ahead without a confirm dialog.
		return CCChargeUtil.getJsonValueInt(conf, "confirmtip") == 1;
	}
}
