/*
 * Runs one payment at a time for the selected carrier SDK. AddChargeTask stores the request; if
 * expand carries no orderid, it shows a progress dialog, arms a 30-second timeout and starts
 * ChargeAsyncTask from the main thread. That task POSTs the order fields as JSON to the order
 * server and reads back an orderid. With an order id, AddCharge dispatches to the MM, Unipay, CTCC
 * SMS or CMG SDK, each reporting through mChargeHandler, which forwards results as
 * MSGID_PAY_RESULT messages to the caller's Handler. Per-request state lives in one shared
 * singleton, so a new request overwrites the previous one.
 */
package com.zm.cccharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zm.cccharge.cmgoffline.CMGOfflineCharge;
import com.zm.cccharge.ctccsms.CTCCSmsCharge;
import com.zm.cccharge.jsonrpc.JsonBean;
import com.zm.cccharge.mm.MMCharge;
import com.zm.cccharge.unipay.UnipayCharge;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CCChargeInter {
	
	// 当前使用的GAME SDK类型定义
	public static final int EXTEND_CHARGESDK_ZM          = 0;
	public static final int EXTEND_CHARGESDK_MM          = 1;				//移动MM支付
	public static final int EXTEND_CHARGESDK_CMG         = 2;				//CMG SMS支付
	public static final int EXTEND_CHARGESDK_Unipay      = 4;				//联通支付
	public static final int EXTEND_CHARGESDK_CTCC_SMS    = 12;				//电信SMS支付		
	
	// 各种支付类型
	public static final int ChargeType_PhoneFee 	= 1;					//电话费支付
	public static final int ChargeType_PhoneCard	= 2;					//电话卡支付
	public static final int ChargeType_GameCard 	= 3;					//游戏卡支付
	public static final int ChargeType_AliPay		= 4;					//阿里支付
	public static final int ChargeType_QuickSms		= 9;
	
	// -- 支付结果 --
	public static final int PayResultSucc     = 0;    				    // 成功 
	/**
	 * These codes travel as arg1 of MSGID_PAY_RESULT; AEECCCharge sends PayResultCancel itself for
	 * a declined dialog.
	 */
	public static final int PayResultFailed   = -1;                         // 失败
	public static final int PayResultCancel   = -2;                         // 取消
	public static final int PayResultWait     = 2;                          // 结果未收到
	
	private final String mGetOrderIDUrl = "http://order-server.example:8989/imorder/OrderReq";		

	private static Context mCtx = null;
	/**
	 * mMutex guards the background write of mOrderID; mDialogMutex guards creating and dismissing
	 * the progress dialog.
	 */
	private Object mMutex = new Object();
	private Object mDialogMutex = new Object();
	private ProgressDialog mProgressDialog = null;
	
	private String mOrderID = "";
	private String mMZPayConf = "";										//从计费请求配置中传递的confid
	private int   mSdkType = 0;
	private Bundle mBundleData = null;
	private String mChannel = "";
	private boolean mReqOrderIng = false;
	/**
	 * 30,000 ms.
	 */
	private final int GET_ORDERID_TIMEOUT = 1000 * 30;
	private int mAppID = 0;
	private int mUID = 0;
	private int mChargeType = 0;
	private int mChargeID = 0;
	private int mMoney = 0;
	private String mOrderStrJson = "";
	
	private Handler mPayResultHandler = null;
	private Timer mTimer = null;
	/**
	 * 扩展充值过程中的结果通知
	 * 
	 */
	public interface CCChargeInterHandler {
		public void result(int type, String desc);
	}

	static CCChargeInter mExtendCharge = null;

	private CCChargeInter(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * Creates the single instance on first use; every call also replaces the static context, so
	 * the latest caller's context is used for dialogs and SDK lookups.
	 */
	public static CCChargeInter GetInstance(Context ctx) {
		if (mExtendCharge == null)
			mExtendCharge = new CCChargeInter(ctx);
		mCtx = ctx;
		return mExtendCharge;
	}

	public void Release() {
		mReqOrderIng = false;
	}

	public void SetContext(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * Shared by every SDK call in AddCharge; results are posted rather than handled directly, so
	 * they run on the looper of the caller's handler, the main thread for AEECCCharge.
	 */
	private  CCChargeInterHandler mChargeHandler = new CCChargeInterHandler(){

		@Override
		public void result(int type, String desc) {
			Log.i("aee", "CCChargeInterHandler  type:"+type+"  msg:"+ desc);
			if(mPayResultHandler != null)
			{
				// 通过handler通知支付结果
				Message msgObj = mPayResultHandler.obtainMessage();
				msgObj.what = AEECCCharge.MSGID_PAY_RESULT;
				msgObj.arg1 = type;
				msgObj.obj = desc;
				mPayResultHandler.sendMessage(msgObj);
			}
		}		
	};
	
	public void AddChargeTask(int sdktype, String channel, Bundle data, Handler resultHandler)
	{
		mPayResultHandler = resultHandler;

		mSdkType = sdktype;
		mChannel = channel;
		
		setChargeParam(data);
		mOrderID = "";	
		mMZPayConf = "";
		
		// An orderid already present in expand skips the server round trip; confid is read from
		// expand the same way.
		mOrderID = CCChargeUtil.getJsonValueString(data.getString("expand"),"orderid");
		mMZPayConf = CCChargeUtil.getJsonValueString(data.getString("expand"),"confid");	
		
		if(TextUtils.isEmpty(mOrderID))
		{
			//增加超时处理
			setTimeOut();
			showWaitDlg();
			// AsyncTask must be executed from the main thread, so starting it is posted to the
			// main looper.
			Handler pay_handle = new Handler(mCtx.getMainLooper());
			Runnable pay_runnable = new Runnable() {
				@Override
				public void run() {
					ChargeAsyncTask syncTask = new ChargeAsyncTask();		
					syncTask.execute(0);				
				}
			};
			pay_handle.post(pay_runnable);			
		}else
		{
			AddCharge(mSdkType,mChannel,mBundleData);	
		}		
	}

	private void setTimeOut()
	{
		// A cancelled Timer cannot schedule again, so cancelTimeout drops it and a new one is made
		// here.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		TimerTask ttask = new TimerTask() {			
			@Override
			public void run() {
				// On expiry the wait dialog closes, the timer is cancelled and a toast is shown;
				// the request already in flight is not stopped.
				dismissWaitDlg();
				ResetChargeTask();
				CCChargeUtil.showToast(mCtx, "创建订单超时，请重试。");
			}
		};
		Log.i("aee", "setTimeOut ");
		mTimer.schedule(ttask, GET_ORDERID_TIMEOUT);
	}
	
	private void cancelTimeout()
	{
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	 private JSONObject getSdkParam(int sdkType)
	 {
		 // Returns null, and org.json removes a key put with null, so requests carry no sdkparam
		 // field.
		 return null;
	 }
	
	 
	private String getOrderId() {
		Log.i("aee", "getOrderId sdktype:"+mSdkType);
		return reqOrderId();
	}
	
	private String reqOrderId(){
		
		String postContent = "";
		String strOrderID = "";
     
		JSONObject json = OrderData.getOrderBase(mCtx);
		
		if(json != null)
		{
			try{
				String strExt = String.valueOf(CCChargeUtil.getGoldID(mBundleData));		//当前使用道具ID 
				String strRefer = CCChargeUtil.getChargeRefer(mBundleData);
				if(TextUtils.isEmpty(strRefer))
					strRefer = "";
				
    			// fee is the bundle's money times 100; money 6 posts fee 600.
    			json.put("uid", mUID);
    			json.put("chargetype", mChargeType);   			
    			json.put("chargeseq", mChargeID);
    			json.put("fee", mMoney*100);
    			json.put("ext", strExt);
    			json.put("sdkindx", mSdkType);
    			json.put("appid", mAppID);
    			json.put("refer", strRefer);
    			json.put("sdkparam", getSdkParam(mSdkType));
    		
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// If getOrderBase returns null, the posted body is the empty string.
			postContent = json.toString();
			Log.i("aee", "getorderid post :"+postContent);
		}
		
		try{
		HttpClient httpClient = new DefaultHttpClient();
          	
		HttpPost post = new HttpPost(mGetOrderIDUrl);
		post.setEntity(new StringEntity(postContent, "UTF-8"));
		         
		HttpResponse httpResponse = httpClient.execute(post);
		int retcode = httpResponse.getStatusLine().getStatusCode();          
		if(retcode == HttpStatus.SC_OK){
			String result = EntityUtils.toString(httpResponse.getEntity());
			Log.i("aee", "getorderid rece:"+result);
			JsonBean  retjson = new JsonBean(result);
			if(retjson != null)
			{
				// Only code 1 yields an order id; any other code, a non-200 status or an exception
				// returns "", which onProgressUpdate reports as a failed order.
				int code = Integer.parseInt(String.valueOf(retjson.get("code")));
				if(code == 1)
				{
					strOrderID = (String) retjson.get("orderid");
					String notiUrl = (String)retjson.get("notiurl");	
					if(notiUrl != null && notiUrl.length()>0)
						setNotifyUrl(notiUrl);	
				}
			}
		}else{
			strOrderID = "";
		}
		
		// Reached after any HTTP answer, so the timeout stops once the server replies.
		cancelTimeout();
		
		}catch(Exception e) {
		// An exception also stops the timer before "" is returned.
		ResetChargeTask();
		strOrderID = "";
		e.printStackTrace();
		}
		return strOrderID;
	}

	public class ChargeAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			synchronized (mMutex) {
				// Runs on the AsyncTask worker thread and blocks it until the HTTP call finishes.
				mOrderID = getOrderId();
			}
			Log.i("aee", "doInBackground  orderID:"+mOrderID);
			// Hands control to onProgressUpdate on the main thread, which starts the SDK payment;
			// the reset and dismiss below run without waiting for it.
			publishProgress(params);
			
			ResetChargeTask();
			dismissWaitDlg();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {			// 主线程中执行
			if (mOrderID != null && mOrderID.length() > 0) {
				Log.i("aee", "onProgressUpdate AddCharge  :"+mOrderID+"  sdktype:"+mSdkType);
				AddCharge(mSdkType, mChannel, mBundleData);
			} else {				
				CCChargeUtil.showToast(mCtx, "创建订单失败，请重试。");
			}		
		}
	};
	
	public void dismissWaitDlg()
	{		
		// Posted to the main looper because callers include the timer thread and the background
		// task.
		Handler dismissHandler = new Handler(mCtx.getMainLooper());
		Runnable dismissRunnable = new Runnable(){
			@Override
			public void run() {
				synchronized(mDialogMutex) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
			};
		};
		dismissHandler.post(dismissRunnable);
	}
	
	private void ResetChargeTask()
	{
		cancelTimeout();
		mReqOrderIng = false;
	}
	private void showWaitDlg() {		
		Handler wait_handle = new Handler(mCtx.getMainLooper());
		Runnable wait_runnable = new Runnable() {
			@Override
			public void run() {
				synchronized(mDialogMutex) {
					if (mProgressDialog == null) {
						// Created once and reused; a second showWaitDlg while it is visible does
						// not show it again.
						mProgressDialog = new ProgressDialog(mCtx);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setMessage("订单初始化");
						mProgressDialog.setCancelable(false);
					}
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}
			}
		};

		wait_handle.post(wait_runnable);
	}
	
	private void AddCharge( int sdktype, String channel, Bundle data)
	{
		if(data != null)
		{
			if (sdktype == CCChargeInter.EXTEND_CHARGESDK_MM) {
				// Every SDK branch reads paycode from expand; the ZM branch starts no payment and
				// sends no result.
				String paycode = CCChargeUtil.getJsonValueString(data.getString("expand"),"paycode");		
				
				Log.d("aee", "AddCharge sdktype:"+ sdktype);
				MMCharge.getInstance(mCtx).SetAEEChargeHandler(mChargeHandler);
				MMCharge.getInstance(mCtx).AddPayTask(mMoney, 1, paycode, mOrderID);
			}else
			if (sdktype == EXTEND_CHARGESDK_Unipay) {

				String paycode = CCChargeUtil.getJsonValueString(data.getString("expand"),"paycode");	
				UnipayCharge.getInstance(mCtx).pay(mMoney, paycode, mOrderID, mOrderStrJson, mChargeHandler);
				
			}else if(sdktype == EXTEND_CHARGESDK_ZM) {

			}
			else if( sdktype == EXTEND_CHARGESDK_CTCC_SMS ){
				
				String paycode = CCChargeUtil.getJsonValueString(data.getString("expand"),"paycode");		
				String desc = data.getString("desc");
				CTCCSmsCharge.getInstance(mCtx).pay(paycode, desc, mChargeHandler);			
				
			}
			else if (sdktype == EXTEND_CHARGESDK_CMG) {
				String paycode = CCChargeUtil.getJsonValueString(data.getString("expand"),"paycode");		
				
				// 订单号左侧用'Z'补齐到16位
				StringBuilder temp = new StringBuilder("ZZZZZZZZZZZZZZZZ");					
				// The order id is left-padded with Z to 16 characters; orderid "12345" gives 11
				// Z's plus "12345", that is "ZZZZZZZZZZZ12345".
				String cpParam = new StringBuilder().append(temp.substring(0, temp.length() - mOrderID.length())).append(mOrderID).toString();
				Log.d("CMGOfflineCharge", "CMGOfflineCharge cpParam = "+cpParam);
				CMGOfflineCharge.getInstance(mCtx).pay(mMoney, paycode, cpParam, mOrderStrJson, mChargeHandler);
			}
		}		
	}
	
	private void setNotifyUrl(String url)
	{
	}
	
	private void setChargeParam(Bundle data)
	{
		if(data != null)
		{
			mBundleData = null;
			mBundleData = new Bundle(data);
			// Missing keys read as 0, so an absent money gives a payment amount of 0.
			mMoney =  data.getInt("money");
			mUID =  data.getInt("userid");
			mAppID  =  data.getInt("appid");
			mChargeID = data.getInt("feeid");
		}
	}
}
