package com.zm.push.local;

import android.text.TextUtils;

import com.zm.push.ZPushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分墙条目
 */
public class ZPushIntegralWall extends ZPushDBItem {
	private String mContent = "";
	private String mBegindate = "";
	private String mEnddate = "";
	private boolean mTaskSucc = false;
	private boolean mAwardSent = false;

	/**
	 * 空串或格式错误时返回字段为空的条目，isTimeup对它返回false
	 */
	public static ZPushIntegralWall creator(String data) {
		ZPushIntegralWall wall = new ZPushIntegralWall();
		// Empty data returns an item with all defaults.
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				// If parsing or setData throws, every field assigned after it keeps its default.
				wall.setData(json);
				wall.mContent = json.optString("content");
				wall.mBegindate = json.optString("begindate");
				wall.mEnddate = json.optString("enddate");
				// Only the value 1 sets these flags; a missing key or any other value gives false.
				wall.mTaskSucc = json.optInt("tasksucc") == 1;
				wall.mAwardSent = json.optInt("awardsent") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return wall;
	}

	public String getContent() {
		return mContent;
	}

	public String getBeginDate() {
		return mBegindate;
	}

	public String getEndDate() {
		return mEnddate;
	}

	public boolean getTaskSucc() {
		return mTaskSucc;
	}

	public boolean getAwardSent() {
		return mAwardSent;
	}

	/**
	 * 与ZPushPromotion相同：开始日期包含在内，结束日期不包含，两者都需设置
	 */
	@Override
	public boolean isTimeup() {
		String curTime = ZPushUtils.getCurDate();
		// Plain string comparison gives date order only because both sides are zero-padded
		// yyyy-MM-dd. A stored date in any other format breaks it.
		return !mBegindate.isEmpty() && !mEnddate.isEmpty()
				&& curTime.compareTo(mBegindate) >= 0 && curTime.compareTo(mEnddate) < 0;
	}
}
