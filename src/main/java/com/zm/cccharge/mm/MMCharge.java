package com.zm.cccharge.mm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zm.cccharge.CCChargeInter;
import com.zm.cccharge.util.LogUtil;

import mm.purchasesdk.Purchase;

/**
 * 移动MM计费：初始化MM SDK，发起订购，并把订购结果交给计费回调
 */
public class MMCharge {
	private static MMCharge mInstance = null;
	private Context mCtx = null;
	private IAPListener mListener = null;
	private CCChargeInter.CCChargeInterHandler mAEEHandler = null;
	private Handler mNotifyHandler = null;

	/**
	 * Lazy singleton. A non-null ctx replaces the stored one; null keeps it.
	 */
	public static MMCharge getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new MMCharge();
		}
		if (ctx != null) {
			mInstance.mCtx = ctx;
		}
		return mInstance;
	}

	public void initSDK(Context ctx) {
		mCtx = ctx;
		// MM初始化结果只记录日志
		mNotifyHandler = new Handler(ctx.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				LogUtil.i("MMCharge notify what:" + msg.what + " " + msg.obj);
			}
		};
		// initSDK must run before AddPayTask, which reuses the mListener and mCtx set here.
		IAPHandler iapHandler = new IAPHandler(ctx, this);
		mListener = new IAPListener(ctx, iapHandler);
		mListener.setMMCharge(this);
		Purchase.getInstance().init(ctx, mListener);
	}

	public void SetAEEChargeHandler(CCChargeInter.CCChargeInterHandler handler) {
		mAEEHandler = handler;
	}

	public void AddPayTask(int money, int count, String paycode, String orderid) {
		// money is only logged. The purchase call gets just paycode, count and orderid.
		LogUtil.i("MMCharge AddPayTask money:" + money + " paycode:" + paycode + " orderid:" + orderid);
		Purchase.getInstance().order(mCtx, paycode, count, orderid, mListener);
	}

	public Handler GetNotifyHandler() {
		return mNotifyHandler;
	}

	public void onPayFinishResp(Message msg) {
		// Only succcode 1 counts as success. msg.obj must be a String or null.
		int result = CCChargeInter.PayResultFailed;
		if (msg.getData().getInt("succcode") == 1) {
			result = CCChargeInter.PayResultSucc;
		}
		// With no handler set, the result is dropped.
		if (mAEEHandler != null) {
			mAEEHandler.result(result, (String) msg.obj);
		}
	}
}
