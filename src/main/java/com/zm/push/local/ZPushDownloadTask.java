/*
 * In-memory record of one download: its id, package name, finish flag, item name, report status
 * and save path. ZPushDownloadTaskDB persists only the id, package, finish flag and item name, so
 * report status and save path live only on the object.
 */
package com.zm.push.local;

import android.text.TextUtils;

import com.zm.push.ZPushLog;

import org.json.JSONObject;

public class ZPushDownloadTask extends ZPushDBItem {
	
	/**
	 * Values for mReportStatus; the field starts at 0, which matches neither of them.
	 */
	public static final int REPORT_STATUS_DOWNLOADED = 1;
	public static final int REPORT_STATUS_INSTALLED = 2;
	
	private String mPackagename = "";
	private long mDownloadid = 0;
	private int mDownloadFinish = 0; // =1时下载完成, =0,时表示未完成
	private String mItemName = "";
	private int mReportStatus = 0;
	private String mSavePath = ""; 

	public ZPushDownloadTask() {


	}

	public String getPackage() {
		return mPackagename;
	}

	/**
	 * Null or empty names are ignored, so the previous value (initially empty) stays.
	 */
	public void setPackage(String packname) {
		if (!TextUtils.isEmpty(packname)) {
			mPackagename = packname;
		}
	}
	
	public void setDownloadid(long downloadid) {
		mDownloadid = downloadid;
	}

	public long getDownloadid() {
		return mDownloadid;
	}
	
	public void setDownloadFinish(int bDownloadFinish) {
		mDownloadFinish = bDownloadFinish;
	}

	public int getDownloadFinish() {
		return mDownloadFinish;
	}
	
	public void setItemName(String itemname) {
		if (!TextUtils.isEmpty(itemname)) {
			mItemName = itemname;
		}
	}
	
	public String getItemName() {
		return mItemName;
	}

	/**
	 * Serialises the four persisted fields as JSON; a failed put is ignored, and the fields added
	 * before it are still returned.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();
		String result = "";

		if (obj != null) {
			try {
				obj.put("downloadid", mDownloadid);
				obj.put("packagename", mPackagename);
				obj.put("downloadfinish", mDownloadFinish);
				obj.put("itemname", mItemName);
			} catch (Exception jsone) {
			}

			result = obj.toString();
		}

		return result;
	}
	
    public int getReportStatus(){
        return mReportStatus;
    }

    public void setReportStatus(int status){
        mReportStatus = status;
    }
    
    public void setSavePath(String path) {
    	ZPushLog.i("setSavePath:" + path);
    	mSavePath = path;
    }
    
    public String getSavePath() {
    	ZPushLog.i("getSavePath:" + mSavePath);
    	return mSavePath;
    }
}
