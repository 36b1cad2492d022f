/*
 * Adapts the EgamePay SDK to ICharge3rd as a singleton. Of the pay methods, only the
 * three-argument one does work: it builds the SDK parameter map and starts payment on the UI
 * thread. The SDK's failed, cancel and success callbacks all go through onPayResp, which reports
 * to the latest handler and shows a toast. initSDK starts the SDK and keeps the handler that
 * CTCCMoreGame uses for logout messages.
 */
package com.zm.cccharge.ctccsms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.zm.cccharge.CCChargeInter;
import com.zm.cccharge.ICharge3rd;

import java.util.HashMap;
import java.util.Map;

public class CTCCSmsCharge implements ICharge3rd {
	private static CTCCSmsCharge mInstance = null;

	private Context mCtx = null;

	private CCChargeInter.CCChargeInterHandler mPayHandler = null;

	private Handler mCCChargeHandler = null;
	
	protected CTCCSmsCharge(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Every non-null context replaces the stored one, so the last caller's Activity is used; null
	 * keeps the current one.
	 */
	public static CTCCSmsCharge getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new CTCCSmsCharge(ctx);
		}

		if (mInstance != null) {
			mInstance.setContext(ctx);
		}

		return mInstance;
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
		EgamePay.init(ctx);
	}
	
	public void initSDK(Context ctx, Handler handler) {
		EgamePay.init(ctx);

		mCCChargeHandler = handler;
	}
	
	@Override
	public void deInit(Context ctx) {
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
	}
	
	public void pay(String paycode , String desc, CCChargeInter.CCChargeInterHandler handler) {
		// Each call overwrites the handler, so a result from an earlier payment still in progress
		// goes to the newest handler.
		mPayHandler = handler;

		Log.d("aee", "pay paycode = " + paycode + ",desc" + desc);
		
		// Null or empty values are left out of the map rather than sent; for example, pay("A1",
		// "", h) sends only toolsAlias.
		HashMap<String , String > payParams= new HashMap<String , String>();
		// 参数1名称toolsAlias
		if (!TextUtils.isEmpty(paycode)) {
			payParams.put("toolsAlias", paycode);
	    }

	    // 参数2名称toolsDesc，支付时的参数值
		if (!TextUtils.isEmpty(desc)) {
			payParams.put("toolsDesc", desc);
	    }
		
		((Activity)mCtx).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				EgamePay.pay(mCtx, payParams, new EgamePayListener() {
					
					@Override
					public void payFailed(Map<String, String> params, int errorInt) {
						Log.d("aee", "payFailed errorInt = " + errorInt);
						
						onPayResp(CCChargeInter.PayResultFailed, "支付失败");
					}
					
					@Override
					public void payCancel(Map<String, String> params) {
						onPayResp(CCChargeInter.PayResultCancel, "支付取消");
					}
					
					@Override
					public void paySuccess(Map<String, String> params) {
						onPayResp(CCChargeInter.PayResultSucc, "支付成功");
					}
				});
			}
		});
	}
	
	/**
	 * With no handler set, nothing happens, not even the toast. The handler is called on whatever
	 * thread the SDK calls back on; only the toast is moved to the UI thread.
	 */
	private void onPayResp(int errorInt ,final String msg) {
		if(mPayHandler != null) {
			mPayHandler.result(errorInt, msg);
		
			if(mCtx != null) {
				((Activity)mCtx).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	public Handler getCCChargeHandler() {
		return mCCChargeHandler;
	}
}
