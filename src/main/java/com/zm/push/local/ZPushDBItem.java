package com.zm.push.local;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储条目的基类，按名称区分，valid为1时有效
 */
public class ZPushDBItem {
	private String mName = "";
	private boolean mValid = true;

	public void setData(JSONObject json) throws JSONException {
		// Missing keys keep their current values. valid is true only when the value is exactly 1.
		if (json.has("name")) {
			mName = json.getString("name");
		}
		if (json.has("valid")) {
			mValid = json.getInt("valid") == 1;
		}
	}

	public String getName() {
		return mName;
	}

	public boolean isValid() {
		return mValid;
	}

	public void setValid(boolean valid) {
		mValid = valid;
	}

	/**
	 * 是否在有效时间段内，没有时间段的条目返回false
	 */
	public boolean isTimeup() {
		return false;
	}

	/**
	 * Both of these do nothing in the base class; subclasses override them.
	 */
	public void replaceData(ZPushDBItem item) {
	}

	public void setResDownload() {
	}
}
