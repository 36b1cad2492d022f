/*
 * Parses a push notification from a JSON string into a message object, holds its display settings,
 * and writes it back out as JSON. creator is the entry point: it copies each key that is present
 * onto the defaults set in the field initialisers, then stamps a hash code, which the two-argument
 * creator replaces with a caller-supplied value. timeupNotify checks the show window against
 * ZPushUtils.getCurDate, and toString turns the fields back into JSON with the same keys.
 */
package com.zm.push.local;

import android.text.TextUtils;

import com.zm.push.ZPushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZPushMessage {
	public static final String KEY_VALID = "valid";
	public static final String KEY_CANCLEAR = "canclear";

	public static final String KEY_TYPE = "type";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_SHOWTIMEBEGIN = "showtimebegin";
	public static final String KEY_SHOWTIMEEND = "showtimeend";
	public static final String KEY_SHOWCOUNT = "showcount";
	public static final String KEY_USERDATA = "userdata";
	public static final String KEY_OVERRIDEID = "overrideid";
	public static final String KEY_URL = "url";
	public static final String KEY_WARNINGTONE = "warningtone";
	public static final String KEY_VIBRATE = "vibrate";
	public static final String KEY_NOTIFYTIP = "notifytip";
	public static final String KEY_NOTIFYTITLE = "notifytitle";
	public static final String KEY_MUTEX_ACTIVITYS ="mutex_activitys";
	
	public static final int ZPUSH_MSG_TYPE_TEXT = 1;
	public static final int ZPUSH_MSG_WEB_URL = 2;
	public static final int ZPUSH_MSG_DOWNLOAD_URL = 3;
	public static final int ZPUSH_MSG_INTEGRALWALL = 4;
	public static final int ZPUSH_MSG_PROMOTION = 5;
	public static final int ZPUSH_MSG_CUSTOMDATA = 6;

	/**
	 * Defaults below are what a message keeps for any key missing from the JSON, or for a string
	 * key whose value is empty where the setter ignores empty input.
	 */
	private boolean mValid = true;
	private boolean mCanclear = true;
	private int mType = ZPUSH_MSG_TYPE_TEXT;
	private String mTitle = "";
	private String mContent = "";
	private String mShowtimebegin = "";
	private String mShowtimeend = "";
	private int mShowCount = 1;
	private String mUserData = "";
	private String mOverrideid = "";
	/**
	 * Stays zero unless creator or the two-argument creator sets it; the bare constructor leaves
	 * it at zero.
	 */
	private int mHashCode = 0;
	private String mTickerText = "";
	private String mUrl = "";
	private int mID = 0;
	/**
	 * Kept as "default" when the incoming tone is missing or empty, because setWarningTone skips
	 * empty strings.
	 */
	private String mWarningTone="default";
	private int mbVibrate=0;
	private String mNotifyTip = "";
	private String mNotifyTitle = "";
	/**
	 * Filled from the "onlyflag" key, which has no KEY_ constant; defaults to 1.
	 */
	private int		mbOnly = 1;
	private String mMutexActivitys="";//互斥Activitys
	
	public ZPushMessage() {
		// The ID is the String hash of the current millisecond count written in decimal, so two
		// messages built in the same millisecond get the same ID.
		this.mID = String.valueOf(System.currentTimeMillis()).hashCode();
	}

	/**
	 * Returns null for null or empty input, for text that is not a JSON object, and for a value
	 * that getInt or getString cannot convert, because any JSONException discards the partly built
	 * message.
	 */
	public static ZPushMessage creator(String msgContent) {
		ZPushMessage msg = null;
		if (!TextUtils.isEmpty(msgContent)) {
			try {
				JSONObject json = new JSONObject(msgContent);
				if (json != null) {
					msg = new ZPushMessage();
					if (json.has(KEY_VALID)) {
						// Only the exact value 1 means true; 0, 2 or -1 all give false, and the
						// same rule holds for canclear.
						msg.setValid(json.getInt(KEY_VALID) == 1);
					}

					if (json.has(KEY_CANCLEAR)) {
						msg.setCanclear(json.getInt(KEY_CANCLEAR) == 1);
					}

					if (json.has(KEY_TYPE)) {
						msg.setType(json.getInt(KEY_TYPE));
					}

					if (json.has(KEY_TITLE)) {
						msg.setTitle(json.getString(KEY_TITLE));
					}

					if (json.has(KEY_CONTENT)) {
						msg.setContent(json.getString(KEY_CONTENT));
					}

					if (json.has(KEY_SHOWTIMEBEGIN)) {
						msg.setShowtimebegin(json.getString(KEY_SHOWTIMEBEGIN));
					}

					if (json.has(KEY_SHOWTIMEEND)) {
						msg.setShowtimeend(json.getString(KEY_SHOWTIMEEND));
					}

					if (json.has(KEY_SHOWCOUNT)) {
						msg.setShowcount(json.getInt(KEY_SHOWCOUNT));
					}

					if (json.has(KEY_USERDATA)) {
						msg.setUserdata(json.getString(KEY_USERDATA));
					}

					if (json.has(KEY_OVERRIDEID)) {
						msg.setOverrideid(json.getString(KEY_OVERRIDEID));
					}
					
					if (json.has(KEY_URL)) {
						msg.setUrl(json.getString(KEY_URL));
					}
					
					if (json.has(KEY_WARNINGTONE)) {
						msg.setWarningTone(json.getString(KEY_WARNINGTONE));
					}
					
					if (json.has(KEY_VIBRATE)) {
						msg.setVibrate(json.getInt(KEY_VIBRATE));
					}
					
					if (json.has(KEY_NOTIFYTIP)) {
						msg.setNotifyTip(json.getString(KEY_NOTIFYTIP));
					}
					
					if (json.has(KEY_NOTIFYTITLE)) {
						msg.setNotifyTitle(json.getString(KEY_NOTIFYTITLE));
					}
					
					if (json.has("onlyflag")) {
						msg.setOnlyFlag(json.getInt("onlyflag"));
					}
					
					if (json.has(KEY_MUTEX_ACTIVITYS)) {
						msg.setMutexActivitys(json.getString(KEY_MUTEX_ACTIVITYS));
					}
	
				}
				// By default the hash code is that of the raw input string, so byte-identical
				// payloads share it, while payloads that differ only in whitespace get different
				// codes.
				msg.setHashcode(msgContent.hashCode());
			} catch (JSONException e) {
				e.printStackTrace();
				msg = null;
			}
		}

		return msg;
	}

	/**
	 * Lets a stored message keep the hash it was saved under instead of the one computed from its
	 * text; if parsing fails, null is returned and the hash is dropped.
	 */
	public static ZPushMessage creator(String msgContent, int hashcode) {
		ZPushMessage msg = creator(msgContent);
		if (msg != null) {
			msg.setHashcode(hashcode);
		}
		return msg;
	}

	private void setValid(boolean valid) {
		this.mValid = valid;
	}

	public boolean getValid() {
		return mValid;
	}
	
	private void setCanclear(boolean canclear) {
		this.mCanclear = canclear;
	}

	public boolean getCanclear() {
		return mCanclear;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getType() {
		return mType;
	}

	public void setTitle(String title) {
		// A null or empty title is ignored, so the previous value, initially "", stays in place.
		if (!TextUtils.isEmpty(title)) {
			this.mTitle = title;
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public void setContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			this.mContent = content;
		}
	}

	public String getContent() {
		return mContent;
	}

	private void setShowtimebegin(String timebegin) {
		this.mShowtimebegin = timebegin;
	}

	public String getShowtimebegin() {
		return mShowtimebegin;
	}
	
	private void setShowtimeend(String timeend) {
		this.mShowtimeend =timeend;
	}

	public String getShowtimeend() {
		return mShowtimeend;
	}

	private void setUserdata(String userdata) {
		this.mUserData = userdata;
	}

	public String getUserdata() {
		return mUserData;
	}
	
	private void setShowcount(int count) {
		this.mShowCount = count;
	}

	public int getShowcount() {
		return mShowCount;
	}

	private void setOverrideid(String overrideid) {
		this.mOverrideid = overrideid;
	}

	public String getOverrideid() {
		return mOverrideid;
	}

	private void setHashcode(int hashcode) {
		this.mHashCode = hashcode;
	}

	public int getHashcode() {
		return mHashCode;
	}

	private void setUrl(String url) {
		this.mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * The window is half-open: it includes the begin string and excludes the end string, and it is
	 * false whenever either bound is empty. Because String.compareTo is lexicographic, the check
	 * works as a date range only when getCurDate and both stored bounds use the same fixed-width
	 * layout.
	 */
	public boolean timeupNotify() {
		boolean timeflag = false;
		String curTime = ZPushUtils.getCurDate();
		if(!mShowtimebegin.isEmpty() && !mShowtimeend.isEmpty()) {
			if(curTime.compareTo(mShowtimebegin) >= 0 && curTime.compareTo(mShowtimeend) < 0) {
				timeflag = true;
			}
		}
		return timeflag;
	}

	public boolean isTimeforNotify() {
		return timeupNotify();
	}
	
	/**
	 * Booleans are written as 1 or 0, matching how creator reads them. The output carries every
	 * key creator reads except onlyflag and mutex_activitys, so parsing this string again resets
	 * those two to 1 and "".
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_VALID, getValid() == true ? 1 : 0);
			json.put(KEY_CANCLEAR, getCanclear() == true ? 1 : 0);
			json.put(KEY_TYPE, getType());
			json.put(KEY_TITLE, getTitle());
			json.put(KEY_CONTENT, getContent());
			json.put(KEY_SHOWTIMEBEGIN, getShowtimebegin());
			json.put(KEY_SHOWTIMEEND, getShowtimeend());
			json.put(KEY_SHOWCOUNT, getShowcount());
			json.put(KEY_USERDATA, getUserdata());
			json.put(KEY_OVERRIDEID, getOverrideid());
			json.put(KEY_URL, getUrl());
			json.put(KEY_WARNINGTONE, getWarningTone());
			json.put(KEY_VIBRATE, getVibrate());
			json.put(KEY_NOTIFYTIP, getNotifyTip());
			json.put(KEY_NOTIFYTITLE, getNotifyTitle());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	public String getTickerText() {
		return mTickerText;
	}

	public int getID() {
		return mID;
	}
	
	private void setWarningTone(String tone){
		// An empty or null tone leaves the value at "default".
		if(!TextUtils.isEmpty(tone))
			mWarningTone = tone;
	}
	
	public String getWarningTone() {
		return mWarningTone;
	}
	
	private void setVibrate(int bVibrate) {
		this.mbVibrate= bVibrate;
	}
	
	public int getVibrate() {
		return mbVibrate;
	}
	
	public void setNotifyTip(String notifytip) {
		if(!TextUtils.isEmpty(notifytip))
			mNotifyTip = notifytip;
	}
	
	public String getNotifyTip() {
		return mNotifyTip;
	}
	
	public void setNotifyTitle(String notifyTitle) {
		if(!TextUtils.isEmpty(notifyTitle))
			mNotifyTitle = notifyTitle;
	}
	
	public String getNotifyTitle() {
		return mNotifyTitle;
	}
	
	public int  getOnlyFlag() {
		return  this.mbOnly;
	}
	
	/**
	 * Accepts any int; creator passes the raw "onlyflag" value without range checks.
	 */
	public void setOnlyFlag(int onlyflag) {
		this.mbOnly = onlyflag;
	}
	
	public String getMutexActivitys() {
		return mMutexActivitys;
	}
	
	private void setMutexActivitys(String mutexActivitys) {
		this.mMutexActivitys = mutexActivitys;
	}
	
}
