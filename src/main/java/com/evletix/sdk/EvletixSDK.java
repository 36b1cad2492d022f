package com.evletix.sdk;

import android.content.Context;

import com.evletix.sdk.sms.SmsManage;
import com.zm.cccharge.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 短信快捷支付SDK入口
 */
public class EvletixSDK {
	/**
	 * Public and static, so it outlives any single EvletixSDK instance; tests set it back to null
	 * before each init.
	 */
	public static SmsManage smsManage = null;

	private static EvletixSDK mDefaultSDK = null;
	private Context mContext;
	private SDKCallbackListener<FasterInfo> mListener;
	private FasterInfo mInfo = null;

	private EvletixSDK(Context context, SDKCallbackListener<FasterInfo> listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * 初始化SDK，支付结果通过listener回调
	 */
	public static void init(Context context, SDKCallbackListener<FasterInfo> listener) {
		// Each call replaces the previous instance. defaultSDK returns null until init has run.
		mDefaultSDK = new EvletixSDK(context, listener);
	}

	public static EvletixSDK defaultSDK() {
		return mDefaultSDK;
	}

	/**
	 * 短信支付订单
	 * 
	 * @param apptype SDKConstDef.APPTYPE_ONLINE 或 SDKConstDef.APPTYPE_OFFLINE
	 */
	public void pay(FasterInfo info, int apptype) {
		// Kept so payFasterNotify can report the order back. A later pay overwrites it, so only
		// the latest order is ever reported.
		mInfo = info;
		new SDKFasterPay(mContext).paySms(info, apptype);
	}

	public FasterInfo getInfo() {
		return mInfo;
	}

	/**
	 * 支付结果：0成功，3短信未发出，4等待回复超时，-1服务端确认失败，-10完成通知失败
	 */
	public void payFasterNotify(boolean success, int code) {
		// success is only logged. The listener gets just the code and the latest order, which can
		// be null if pay never ran.
		LogUtil.i("payFasterNotify success:" + success + " code:" + code);
		if (mListener != null) {
			mListener.callback(code, mInfo);
		}
	}

	/**
	 * Returns the body only on HTTP 200 and null for any other status. Network errors propagate,
	 * and the client is shut down in every case.
	 */
	public static String executeHttpGet(String url) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
