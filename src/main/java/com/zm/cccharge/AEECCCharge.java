/*
 * Connects the native payment callbacks to several carrier billing SDKs. chargeInit must run
 * first: it stores the activity, builds a main-thread Handler and initializes each SDK. startPay
 * may show a confirmation dialog, then startPayImp hands the request to CCChargeInter. Results
 * arrive as Handler messages on the main thread and are re-posted to the Cocos2d-x GL thread,
 * where the native payResult and onCommMessage run.
 */
package com.zm.cccharge;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zm.cccharge.ccuser.ZMPayUserHelper;
import com.zm.cccharge.cmgoffline.CMGOfflineCharge;
import com.zm.cccharge.ctccsms.CTCCSmsCharge;
import com.zm.cccharge.mm.MMCharge;
import com.zm.cccharge.unipay.UnipayCharge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AEECCCharge {
	static {
		// Loaded in the static initializer so the library is bound before any native method below
		// can be called.
		System.loadLibrary("CCharge");
	}

	//计费结果通知相关
	public static final int MSGID_PAY_RESULT = 0;
	public static final int MSGID_COMM_MSG   = 1;	
	public static final String TAG  = "CocosChargeJava";
	
	//注册用户信息相关
	public static final int COMM_MSG_TYPE_LOGOUT = 0;
	
	
	/**
	 * Set by chargeInit; the handler casts it to Cocos2dxActivity, so the context passed in must
	 * be one.
	 */
	static Context mCtx = null;
	
	/**
	 * 用于计费结果通知交给主线程
	 */
	private static Handler mResultHandler = null;
	
	private static Bundle mPayData = null;

	/**
	 * Must be called before startPay: startPayImp does nothing while mCtx is null, and the cancel
	 * listener posts through mResultHandler.
	 */
	public static void chargeInit(Context ctx) {
		mCtx = ctx;
		// 支付结果Handler，消息在主线程的消息队列中由 handleMessage(msg) 处理
		mResultHandler = new Handler(ctx.getMainLooper()){		//使用主线程的Looper构建Handler
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSGID_PAY_RESULT && mCtx != null) {
					// The looper recycles msg once handleMessage returns, so arg1 and obj are
					// copied into a fresh Message before the runnable runs later on the GL thread.
					final Message resultMsg = new Message();
					resultMsg.arg1 = msg.arg1;
					resultMsg.obj = msg.obj;
					// 切换回cocos2dx的OpenGL线程执行
					((Cocos2dxActivity) mCtx).runOnGLThread(new Runnable(){
						@Override
						public void run() {
							payResult(resultMsg.arg1, resultMsg.obj);
						}
					});
				} else if (msg.what == MSGID_COMM_MSG) {			//通用消息通知处理
					// Message.obtain(msg) copies what, arg1, arg2 and obj for the same reason;
					// arg2 reaches the native side as its decimal string, so 5 becomes "5".
					final Message commMsg = Message.obtain(msg);
					((Cocos2dxActivity) mCtx).runOnGLThread(new Runnable(){
						@Override
						public void run() {
							onCommMessage(commMsg.arg1, String.valueOf(commMsg.arg2), commMsg.obj);
						}
					});
				}
			}
		};
		
		//初始化各计费SDK
		MMCharge.getInstance(mCtx).initSDK(mCtx);
		// Only the SMS and CMG SDKs receive the result handler here; the others report through
		// CCChargeInter's handler per payment.
		CTCCSmsCharge.getInstance(mCtx).initSDK(mCtx, mResultHandler);
		CMGOfflineCharge.getInstance(mCtx).initSDK(mCtx, mResultHandler);
		UnipayCharge.getInstance(mCtx).initSDK(mCtx);
	}
	
	/**
	 * 通过Extend进行扩展计费
	 */
	public static int startPay(Bundle data) {
		String srcExpand = data.getString("expand");
		// The SDK type parsed from expand decides whether a confirmation dialog appears; the
		// bundle is then copied into mPayData so the OK listener can use it later.
		int sdkType = CCChargeUtil.parsePaySdkType(srcExpand);
		// ------复制Bundle里的数据----------
		mPayData = new Bundle(data);
		// ------动态显示支付提示信息-----------
		if(needShowPayConfirmTip(sdkType))
		{
			View.OnClickListener payOnClickListener = new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Reads the stored copy, so a later startPay call replaces what a still-open
					// dialog will pay for.
					startPayImp(mPayData);		
					CCChargeDialogHelper.dismissDialog();
				}
			};
			
			View.OnClickListener cancelOnClickListener = new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					CCChargeDialogHelper.dismissDialog();
					// 支付取消，通过handler通知
					Message msgObj = mResultHandler.obtainMessage();
					msgObj.what = MSGID_PAY_RESULT;
					// A declined dialog is reported like any SDK result, as MSGID_PAY_RESULT with
					// PayResultCancel.
					msgObj.arg1 = CCChargeInter.PayResultCancel;
					msgObj.obj = "支付取消";
					mResultHandler.sendMessage(msgObj);
				}
			};
			// 支付提示信息
			String payTip = "马上支付，享受更多精彩，是否确认？";		
			if(mPayData != null)
			{
				// Tip precedence is reserved.confirmtip inside expand, then desc, then the default
				// text; with no reserved object and desc "100 gold", the dialog shows "100 gold".
				JSONObject reserved = CCChargeUtil.getJsonValueObject(mPayData.getString("expand"), "reserved");	
				String confirmtip = "";
				//从reserved获取
				if (reserved != null && reserved.has("confirmtip")) {
					try {
						confirmtip = reserved.getString("confirmtip");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//从desc获取
				if(TextUtils.isEmpty(confirmtip)) {
					confirmtip = mPayData.getString("desc");
				}
				if (!TextUtils.isEmpty(confirmtip)) {
					payTip = confirmtip;
				}
			}
			CCChargeDialogHelper.showDialog(mCtx, payOnClickListener, cancelOnClickListener, payTip);
		}
		else {
			// 流程正式开始
			startPayImp(data);
		}

		// Always 0; the real outcome arrives later through payResult.
		return 0;
	}

	public static int startPayImp(Bundle data) {				
		if (data != null && mCtx != null) {
			String srcExpand = data.getString("expand");
			String channel   = CCChargeUtil.getChannel(mCtx);
			if (srcExpand == null)
				srcExpand = "";
			// Writes rmbfen, parsed from expand, into the caller's bundle; a null expand is
			// treated as "".
			data.putInt("rmbfen", CCChargeUtil.parseExtraInt(srcExpand, "rmbfen"));
			int sdkType = CCChargeUtil.parsePaySdkType(srcExpand);
			Log.i(TAG, "startPay:" + srcExpand  + "  channel:" + channel + "  rmbfen:" + data.getInt("rmbfen") +
					"  money:"+data.getInt("money")+"feeid:"+data.getInt("feeid"));
			// A negative SDK type creates no task and sends no result message.
			if (sdkType >= 0)
				CCChargeInter.GetInstance(mCtx).AddChargeTask(sdkType,channel, data, mResultHandler);
		}
		return 0;
	}
	
	/**
	 * Only MM payments can ask for confirmation, and the per-user helper decides.
	 */
	private static boolean needShowPayConfirmTip(int sdktype) {
		if(sdktype == CCChargeInter.EXTEND_CHARGESDK_MM)
			return ZMPayUserHelper.getInstance(mCtx).showConfirmTip();
		return false;
	}

	public static Bundle obtainBundle() {
		return new Bundle();
	}

	public static void putBundleInt(Bundle data, String key, int val) {
		data.putInt(key, val);
	}

	public static void putBundleString(Bundle data, String key, String val) {
		// A null value is skipped, so the key stays absent rather than mapped to null.
		if (val != null)
			data.putString(key, val);
	}

	static native void init();
	
	public static native void onCommMessage(int nMsgType, Object lParam, Object wParam);
	
	static native boolean payResult(int result, Object desc);
}
