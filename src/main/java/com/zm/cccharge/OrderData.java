/*
 * Collects base order fields into a JSON object: a fixed protocol version of 10, plus the IMSI,
 * ICCID, IMEI, APK version, app id and channel values that PhoneUtils.getInfo reports for this
 * context.
 */
package com.zm.cccharge;

import android.content.Context;

import com.zm.cccharge.util.PhoneUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息, 存储订单信息，和获取订单信息
 * 
 */
public class OrderData {

	/**
	 * 获取订单的基本信息，包括：版本号，imsi，iccid，imei，apkver，apkid，partner
	 */
	public static JSONObject getOrderBase(Context ctx) {

		JSONObject jsonObj = new JSONObject();

		try {

			PhoneUtils phoneInfo = PhoneUtils.getInfo(ctx);

			jsonObj.put("prover", 10);
			jsonObj.put("imsi", phoneInfo.getImsi());
			jsonObj.put("iccid", phoneInfo.getIccid());
			jsonObj.put("imei", phoneInfo.getImei());
			jsonObj.put("apkver", phoneInfo.getApkVersion());
			jsonObj.put("apkid", phoneInfo.getInteger("dispappletid"));
			jsonObj.put("partner", phoneInfo.getChannel());

		} catch (Exception e) {
			// A failure is reduced to a logged stack trace, and the object is returned holding
			// only the fields set before it.
			try {
				throw new JSONException("json input error");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return jsonObj;
	}
}
