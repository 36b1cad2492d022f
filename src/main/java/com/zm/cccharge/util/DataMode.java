/*
 * Prepares and sends JSON-RPC requests to one fixed endpoint. getBaseJsonObject gathers device,
 * SIM, app and screen details from the shared PhoneUtils, plus installed packages whose names
 * contain com.zm., into a single JSON object. getRequest sends a named method with its params
 * through JSONRPCClient and returns the raw string reply. It returns null when no network is
 * active or params is null.
 */
package com.zm.cccharge.util;

import android.content.Context;

import com.zm.cccharge.jsonrpc.JSONRPCClient;
import com.zm.cccharge.jsonrpc.JSONRPCException;
import com.zm.cccharge.jsonrpc.JSONRPCParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMode {
	private static final String PUSH_URL = "http://rpc.example:3301/imrpc/zmjsonrpc";

	public static String getRequest(Context context, String method, JSONObject params) throws Exception {
		String response = null;
		if (NetworkUtil.checkNetworkAvailable(context)) {
			JSONRPCClient client = JSONRPCClient.create(PUSH_URL, JSONRPCParams.Versions.VERSION_2);
			// Both the connect and the read timeout are 2000 ms, so a slow server fails fast with
			// an exception instead of blocking the caller.
			client.setConnectionTimeout(2000);
			client.setSoTimeout(2000);
			client.setEncoding("UTF-8");
			client.setDebug(true);
			try {
				if (params != null) {
					response = client.callString(method, params);
				}
			} catch (JSONRPCException e) {
				e.printStackTrace();
				// The failure is rethrown wrapping the original cause, so callers get an exception
				// rather than a null reply for RPC errors.
				throw new JSONRPCException("Cannot convert result to String", e);
			}
		}

		return response;
	}


	public static JSONObject getBaseJsonObject(Context context) throws JSONException {
		JSONObject jsonBaseObject = new JSONObject();
		try {
			// getInfo builds the shared PhoneUtils with this context; init then returns that same
			// instance, re-measuring the screen only if metrics were never set up.
			PhoneUtils.getInfo(context);
			PhoneUtils phoneInfo = PhoneUtils.init(context);
			jsonBaseObject.put("systemVer", phoneInfo.getSystemVer());
			jsonBaseObject.put("appVer", phoneInfo.getApkVersion());
			jsonBaseObject.put("iccID", phoneInfo.getIccid());
			jsonBaseObject.put("model", phoneInfo.getPhoneModel());
			jsonBaseObject.put("imsi", phoneInfo.getImsi());
			jsonBaseObject.put("imei", phoneInfo.getImei());
			jsonBaseObject.put("scrw", phoneInfo.getScreenWidth());
			jsonBaseObject.put("scrh", phoneInfo.getScreenHeight());
			jsonBaseObject.put("scrDensity", phoneInfo.getScreenDensity());
			jsonBaseObject.put("scrDensityDpi", phoneInfo.getScreenDensityDpi());
			jsonBaseObject.put("mac", phoneInfo.getMacAddress());
			jsonBaseObject.put("zmapks",ToolUtils.getComZMApks(context));
			jsonBaseObject.put("channel",phoneInfo.getChannel());
			// appid is read from the integer resource named dispappletid and is 0 when that
			// resource does not exist.
			jsonBaseObject.put("appid",phoneInfo.getInteger("dispappletid"));
		} catch (JSONException e) {
			LogUtil.i("getBaseJsonObject error" + e);
			// Only the message "json input error" reaches the caller; the original exception
			// appears only in the log.
			throw new JSONException("json input error");
		}
		return jsonBaseObject;
	}
}
