package com.evletix.sdk.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.evletix.sdk.SDKFasterPay;
import com.zm.cccharge.util.LogUtil;

/**
 * 短信发送与SP回复短信的监听
 */
public class SmsManage {
	public static final String ACTION_SMS_SENT = "com.evletix.sdk.SMS_SENT";
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private Context mContext;
	private SDKFasterPay mPay = null;
	private String mSpNumber = "";
	private boolean mSmsReceiverRegistered = false;

	// 短信发送结果，-1(Activity.RESULT_OK)为发送成功
	private BroadcastReceiver mSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in the constructor, so it sees every sent report with this action.
			// Reports that arrive before any sendSms are dropped because mPay is still null.
			LogUtil.i("sms sent result:" + getResultCode());
			if (mPay != null) {
				mPay.sendSmsNotify(getResultCode());
			}
		}
	};

	// SP号码的回复短信
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Nothing is matched until sendSms has set a pay and an SP number. An empty number
			// would otherwise match every sender through contains.
			if (bundle == null || mPay == null || TextUtils.isEmpty(mSpNumber)) {
				return;
			}
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null) {
				return;
			}
			for (Object pdu : pdus) {
				// The format extra selects 3GPP or 3GPP2 decoding.
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"));
				String address = sms == null ? null : sms.getOriginatingAddress();
				LogUtil.i("sms received from:" + address);
				// This is a substring match, so a sender such as +8610658008 still matches SP
				// 10658008. Only the first matching PDU notifies, once per broadcast.
				if (address != null && address.contains(mSpNumber)) {
					mPay.replySmsNotify();
					return;
				}
			}
		}
	};

	public SmsManage(Context context) {
		mContext = context;
		mContext.registerReceiver(mSentReceiver, new IntentFilter(ACTION_SMS_SENT));
	}

	/**
	 * 发送短信，param中content为短信内容，phone为SP号码
	 * 
	 * @param needSentReport 是否需要发送结果回调
	 */
	public void sendSms(SDKFasterPay pay, Bundle param, boolean needSentReport) {
		// Each call replaces the pay and SP number that both receivers report to.
		mPay = pay;
		mSpNumber = param.getString("phone");
		PendingIntent sentIntent = null;
		if (needSentReport) {
			// Without a sent report, sendSmsNotify never fires for this SMS.
			sentIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_SMS_SENT), 0);
		}
		LogUtil.i("sendSms to:" + mSpNumber);
		SmsManager.getDefault().sendTextMessage(mSpNumber, null, param.getString("content"), sentIntent, null);
	}

	public void registerSmsReceiver() {
		// The flag keeps repeated calls from registering the same receiver twice.
		if (!mSmsReceiverRegistered) {
			mContext.registerReceiver(mSmsReceiver, new IntentFilter(ACTION_SMS_RECEIVED));
			mSmsReceiverRegistered = true;
		}
	}
}
