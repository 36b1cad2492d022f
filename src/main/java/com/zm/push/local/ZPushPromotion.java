/*
 * Represents a time-limited promotion parsed from JSON. It adds content, a begin date and an end
 * date to the base item state that setData fills. creator and toString move this JSON between
 * memory and ZPushPromotionDB. isTimeup decides which stored promotions are loaded, and
 * setResDownload fetches the images named inside the content.
 */
package com.zm.push.local;

import android.text.TextUtils;

import com.zm.push.ZPushUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZPushPromotion extends ZPushDBItem {
	private String mContent = "";
	private String mBegindate = "";
	private String mEnddate = "";

	/**
	 * Unlike ZPushMessage.creator, this always returns an object. Empty or malformed input leaves
	 * the fields at "", and fields parsed before a JSONException keep their values.
	 */
	public static ZPushPromotion creator(String data) {
		ZPushPromotion promotion = new ZPushPromotion();
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				if (json != null) {
					promotion.setData(json);
					
					if(json.has("content")) {
						promotion.setContent(json.getString("content"));
					}
					
					if(json.has("begindate")) {
						promotion.setBegindate(json.getString("begindate"));
					}
					
					if(json.has("enddate")) {
						promotion.setEnddate(json.getString("enddate"));
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return promotion;
	}

	public void setContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			this.mContent = content;
		}
	}

	public String getContent() {
		return mContent;
	}
	
	public void setBegindate(String begindate) {
		if(!TextUtils.isEmpty(begindate)) {
			this.mBegindate = begindate;
		}
	}
	
	public String getBegindate() {
		return mBegindate;
	}

	public void setEnddate(String enddate) {
		if(!TextUtils.isEmpty(enddate)) {
			this.mEnddate =enddate;
		}
	}
	
	public String getEnddate() {
		return mEnddate;
	}
	
	@Override
	public String toString() {
		String data = "";
		JSONObject json = new JSONObject();
		if (json != null) {
			try {
				json.put("name", getName());
				json.put("valid", isValid() == true ? 1 : 0);
				json.put("content", getContent());
				json.put("begindate", mBegindate);
				json.put("enddate", mEnddate);
			} catch (Exception e) {

			}

			data =json.toString();
		}

		return data;
	}
	
	@Override
	public boolean isTimeup() {
		boolean timeflag = false;
		
		String curTime = ZPushUtils.getCurDate();
		if(!mBegindate.isEmpty() && !mEnddate.isEmpty()) {
			if(curTime.compareTo(mBegindate) >= 0 && curTime.compareTo(mEnddate) < 0) {
				timeflag = true;
			}
		}
		
		return timeflag;
	}
	
	@Override
	public void replaceData(ZPushDBItem item) {
		ZPushPromotion promotion =(ZPushPromotion)item;
		if(promotion != null) {
			setContent(promotion.getContent());
			setBegindate(promotion.getBegindate());
			setEnddate(promotion.getEnddate());
			setValid(promotion.isValid());
		}
	}

	@Override
	public void setResDownload() {
		if(!TextUtils.isEmpty(mContent) && mContent.startsWith(("{")) && mContent.endsWith("}")) {
			try {
				JSONObject jsonobj=new JSONObject(mContent);
				if(jsonobj != null) {
					JSONArray propertyName = jsonobj.names();
					if(propertyName != null) {
						for(int i=0;i<propertyName.length();i++) {
							 String downloadname = propertyName.getString(i);
							 if(!TextUtils.isEmpty(downloadname) && downloadname.startsWith("dd_")) {
								 if(jsonobj.has(downloadname)) {
									 ZPushImageManager.getInstance().downloadImage(jsonobj.getString(downloadname));
								 }
							 }
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
