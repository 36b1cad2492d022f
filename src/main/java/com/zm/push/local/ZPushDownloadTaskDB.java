/*
 * Stores download tasks in the st_download_task table of the shared push database through a single
 * shared instance. Each operation opens the helper, runs one statement and closes it again, so
 * calls need no prior setup. Rows are keyed for update and delete by the download id, written as
 * its decimal text.
 */
package com.zm.push.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zm.push.ZPushLog;

import java.util.ArrayList;
import java.util.Iterator;

public class ZPushDownloadTaskDB implements ZPushDBInteface {
	private static ZPushDownloadTaskDB mInstance = null;
	private DownloadDBHelper mDBHelper = null;

	protected ZPushDownloadTaskDB(Context context) {
		mDBHelper = new DownloadDBHelper(context);
	}

	/**
	 * Creates the instance on the first call and re-points its helper at the given context on
	 * every call; a null context keeps the earlier one.
	 */
	public static ZPushDownloadTaskDB getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ZPushDownloadTaskDB(context);
		}
		mInstance.setContext(context);
		return mInstance;
	}

	protected void setContext(Context context) {
		if (context != null && mDBHelper != null) {
			mDBHelper.setContext(context);
		}
	}

	@Override
	public int load(ArrayList<ZPushDBItem> list) {
		int count = 0;
		try {
			if (list != null && mDBHelper != null) {
				if (mDBHelper.open()) {
					String sql = "select * from " + DownloadDBHelper.TABLE_NAME;
					Cursor cur = mDBHelper.query(sql, null);
					if (cur != null) {
						while (cur.moveToNext()) {

							// Five columns are expected: index 0 is the autoincrement fid, then
							// download id, package, finish flag and item name. Rows with another
							// column count are logged and skipped but still counted.
							if (cur.getColumnCount() == 5) {
								String downloadid = cur.getString(1);
								String packagename = cur.getString(2);
								int downloadfinish = cur.getInt(3);
								String itemname = cur.getString(4);
								if (!TextUtils.isEmpty(downloadid)) {
									ZPushDownloadTask item = new ZPushDownloadTask();
									// The id was stored as text; a non-numeric value throws here,
									// and the outer catch ends the load, returning the rows
									// counted so far.
									item.setDownloadid(Long.parseLong(downloadid));
									item.setPackage(packagename);
									item.setDownloadFinish(downloadfinish);
									item.setItemName(itemname);
									
									list.add(item);
								}
							} else {
								ZPushLog.e("ZPushDownloadTask db Column:" + cur.getColumnCount());
							}
							count++;
						}
						cur.close();
					}
					mDBHelper.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public void insert(ZPushDBItem item) {
		try {
			if (item != null && mDBHelper != null) {
				if (mDBHelper.open()) {
					ZPushDownloadTask downloadTask = (ZPushDownloadTask) item;
					ContentValues values = new ContentValues();
					values.put(DownloadDBHelper.COLUMN_DOWNLOADID, String.valueOf(downloadTask.getDownloadid()));
					values.put(DownloadDBHelper.COLUMN_PACKAGENAME, downloadTask.getPackage());
					values.put(DownloadDBHelper.COLUMN_DOWNLOAD_FINISH, downloadTask.getDownloadFinish());
					values.put(DownloadDBHelper.COLUMN_ITEMNAME, downloadTask.getItemName());
					mDBHelper.insert(values);
					mDBHelper.close();
				}
			}
		} catch (Exception e) {
			ZPushLog.i("ZPushDownloadTaskDB.insert  sqllite excepiton");
		}
	}

	@Override
	public void update(ZPushDBItem item) {
		try {
			if (item != null && mDBHelper != null) {
				if (mDBHelper.open()) {
					ZPushDownloadTask downloadTask = (ZPushDownloadTask) item;
					ContentValues values = new ContentValues();
					values.put(DownloadDBHelper.COLUMN_DOWNLOADID, String.valueOf(downloadTask.getDownloadid()));
					values.put(DownloadDBHelper.COLUMN_PACKAGENAME, downloadTask.getPackage());
					values.put(DownloadDBHelper.COLUMN_DOWNLOAD_FINISH, downloadTask.getDownloadFinish());
					values.put(DownloadDBHelper.COLUMN_ITEMNAME, downloadTask.getItemName());
					mDBHelper.update(values, DownloadDBHelper.COLUMN_DOWNLOADID + "=?", new String[] { String.valueOf(downloadTask.getDownloadid()) });
					mDBHelper.close();
				}
			}
		} catch (Exception e) {
			ZPushLog.i("ZPushDownloadTaskDB.update  sqllite excepiton");
		}
	}

	@Override
	public void updateAll(ArrayList<ZPushDBItem> list) {
		if (list != null) {
			Iterator<ZPushDBItem> it = list.iterator();
			while (it.hasNext()) {
				update(it.next());
			}
		}
	}

	@Override
	public void delete(ZPushDBItem item) {
		if (item != null && mDBHelper != null) {
			if (mDBHelper.open()) {
				ZPushDownloadTask downloadTask = (ZPushDownloadTask) item;
				mDBHelper.delete(DownloadDBHelper.COLUMN_DOWNLOADID + "=?", new String[] { String.valueOf(downloadTask.getDownloadid()) });
				mDBHelper.close();
			}
		}
	}

	@Override
	public void deleteAll() {
		if (mDBHelper != null) {
			if (mDBHelper.open()) {
				// No where clause or arguments are passed, so the delete is not limited by any
				// column.
				mDBHelper.delete(null, null);
				mDBHelper.close();
			}
		}
	}

	@Override
	public void deleteExpired() {
	}

	@Override
	public boolean isExist(ZPushDBItem item) {
		return false;
	}

	private static class DownloadDBHelper extends ZDBHelper {
		public static final String COLUMN_ID = "fid";
		public static final String COLUMN_DOWNLOADID = "fdownloadid";
		public static final String COLUMN_PACKAGENAME = "fpackagename";
		public static final String COLUMN_DOWNLOAD_FINISH = "fdownloadfinish";
		public static final String COLUMN_ITEMNAME = "fitemname";

		private static final String DB_NAME = ZPushDBConstants.DB_NAME;
		public static final String TABLE_NAME = "st_download_task";
		private static final String CREATE_TABLE = new StringBuffer().append("Create table  IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(COLUMN_ID).append(" integer primary key autoincrement,").append(COLUMN_DOWNLOADID)
				.append(" text not null,").append(COLUMN_PACKAGENAME).append(" text not null,").append(COLUMN_DOWNLOAD_FINISH).append(" integer not null,").append(COLUMN_ITEMNAME).append(" integer not null)")
				.toString();

		public DownloadDBHelper(Context context) {
			super(context, DB_NAME, TABLE_NAME, CREATE_TABLE);
		}

		@Override
		public String getContent(Cursor cur) {

			return "";
		}
	}

}
