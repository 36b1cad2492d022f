/*
 * Bridges the app's charge interface to the Unicom payment SDK. getInstance keeps one shared
 * instance and the latest context, and initSDK starts the SDK and creates the message Handler. pay
 * packs the price and pay code into a DO_PAY message and posts it to that Handler, which calls the
 * SDK's pay with the code. The Handler then maps the SDK's pay flag to a CCChargeInter result for
 * the handler given to the latest pay call. initSDK must run before pay; otherwise the Handler is
 * null and the message is dropped with no result reported.
 */
package com.zm.cccharge.unipay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unicom.dcLoader.Utils;
import com.zm.cccharge.CCChargeInter;
import com.zm.cccharge.CCChargeUtil;
import com.zm.cccharge.ICharge3rd;

public class UnipayCharge implements ICharge3rd {
	private static UnipayCharge mUnipayCharge = null;
	private static Context mCtx = null;
	/**
	 * Holds the caller's handler between pay and the asynchronous SDK callback; it is cleared
	 * after one delivery, so a repeated callback reports nothing further.
	 */
	private static CCChargeInter.CCChargeInterHandler mAEEHandler = null;
	public static final int DO_PAY  = 10000;
	
	/**
	 * The shared context is overwritten on every call, even when the instance already exists.
	 */
	public static UnipayCharge getInstance(Context ctx)
	{	
		mCtx = ctx;
		if( mUnipayCharge == null ){
			mUnipayCharge = new UnipayCharge();
		}
		return mUnipayCharge;	
	}
	
	@Override
	public void initSDK(Context ctx) {
		Utils.getInstances().initSDK(ctx, new Utils.UnipayPayResultListener(){
			@Override
			public void PayResult(String transactionId, int payFlag, int paySdk, String msg) {
			}
		});
		// A Handler built with its no-argument constructor binds to the calling thread's Looper,
		// so DO_PAY is handled on the thread that ran initSDK.
		mIapHandler  = new SmsIAPHandler(ctx);
	}

	@Override
	public void deInit(Context ctx) {
	}
	
	public void doResume(Context ctx) {
		Utils.getInstances().onResume(ctx);
	}
	
	public void doPause(Context ctx) {
		Utils.getInstances().onPause(ctx);
	}
	
	@Override
	public void setNotifyUrl(String url) {
	}
	@Override
	public void pay(Bundle inParams, CCChargeInter.CCChargeInterHandler handler) {
	}

	@Override
	public void pay(int price, String payCode,
			String orderID, String expandJSON, CCChargeInter.CCChargeInterHandler handler) {
		// A second pay before the first result arrives replaces this handler, so the earlier
		// caller never receives its result.
		mAEEHandler = handler;
		Log.i("aee", " Unipaysms Lease pay:"+payCode+" order:"+orderID+" price:"+price);
		Message msg = new Message();
		msg.what = DO_PAY;
		msg.arg1 = price;
		msg.obj = payCode;
		if( mIapHandler != null )
		{
			mIapHandler.sendMessage(msg);
		}
	}

	private SmsIAPHandler mIapHandler = null;
	public class SmsIAPHandler extends Handler
	{
		public SmsIAPHandler(Context ctx)
		{
			// Writes the outer class's static context, replacing whatever getInstance last stored.
			mCtx = ctx;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case DO_PAY:
			{
				String payCode = (String)msg.obj;
				Log.i("aee","payCode ="+payCode);
				Utils.getInstances().pay(mCtx, payCode, new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String transactionId, int payFlag, int paySdk,
						String msg) {
					// 1 = success, 2 = failure, 3 = cancelled
					int payResult = CCChargeInter.PayResultFailed;
					// Example: payFlag 1 gives PayResultSucc and 3 gives PayResultCancel; 2 or any
					// other flag keeps the PayResultFailed default.
					if( payFlag == 1 )
					{
						payResult = CCChargeInter.PayResultSucc;
					}
					else if( payFlag == 2 )
					{
						payResult = CCChargeInter.PayResultFailed;
					}
					else if( payFlag == 3 )
					{
						payResult = CCChargeInter.PayResultCancel;
					}
					if(mAEEHandler != null )
					{
						// The SDK's message text is both passed to the caller as the result detail
						// and shown to the user as a toast.
						mAEEHandler.result(payResult, msg);
						CCChargeUtil.showToast(mCtx, msg);
						mAEEHandler = null;
					}
					}
				});
				break;
			}
			
			default:
				break;
			}
		}
	}

}
