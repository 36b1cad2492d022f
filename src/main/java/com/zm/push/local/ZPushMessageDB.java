/*
 * Stores raw push-message JSON in the stmsg SQLite table and replays it into a ZNoticeManager. One
 * shared instance wraps a ZDBHelper, and each operation opens the helper, runs a single query or
 * write, and closes it again. Each row keeps the payload, its hash code and its override id, so
 * messages can be removed either by hash or by override id.
 */
package com.zm.push.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zm.push.ZNoticeManager;
import com.zm.push.ZPushLog;

public class ZPushMessageDB {
	private static ZPushMessageDB mInstance = null;
	private MessageDBHelper mDbHelper = null;

	/**
	 * initMsgFromDb reads columns by position (1 = hash code, 2 = content), so the column order in
	 * CREATE_TABLE must not change.
	 */
	private static class MessageDBHelper extends ZDBHelper {
		private static final String CREATE_TABLE;

		private static final String DB_NAME = ZPushDBConstants.DB_NAME;
		public static final String TABLE_NAME = "stmsg";
		public static final String COLUMN_ID = "msg_id";
		public static final String COLUMN_HASHCODE = "msg_hashcode";
		public static final String COLUMN_CONTENT = "msg_content";
		public static final String COLUMN_OVERRIDEID = "msg_overrideid";

		static {
			StringBuffer builder = new StringBuffer();
			builder.append("Create table  IF NOT EXISTS ").append(TABLE_NAME)
					.append(" (").append(COLUMN_ID)
					.append(" integer primary key autoincrement,")
					.append(COLUMN_HASHCODE).append(" integer not null,")
					.append(COLUMN_CONTENT).append(" text not null,")
					.append(COLUMN_OVERRIDEID).append(" text not null)");
			CREATE_TABLE = builder.toString();
		}

		public MessageDBHelper(Context context) {
			super(context, DB_NAME, TABLE_NAME, CREATE_TABLE);
		}
	}

	public ZPushMessageDB(Context context) {
		mDbHelper = new MessageDBHelper(context);
	}

	/**
	 * The first call builds the helper. Every later call hands the latest non-null context to the
	 * existing helper instead of creating a new one.
	 */
	public static ZPushMessageDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ZPushMessageDB(context);
		}
		mInstance.setContext(context);
		return mInstance;
	}

	protected void setContext(Context context) {
		if (context != null && mDbHelper != null) {
			mDbHelper.setContext(context);
		}
	}

	/**
	 * The returned count includes every row read, even rows whose payload fails to parse. In that
	 * case creator returns null, and that null is still passed to addMessage.
	 */
	public int initMsgFromDb(ZNoticeManager msgManager) {
		int count = 0;
		try {
			if (mDbHelper != null) {
				if (mDbHelper.open()) {
					String sql = "select * from " + MessageDBHelper.TABLE_NAME;
					Cursor cur = mDbHelper.query(sql, null);
					if (cur != null) {
						while (cur.moveToNext()) {
							String pushMsg = cur.getString(2);
							int hashcode = cur.getInt(1);
							if (msgManager != null) {
								msgManager.addMessage(ZPushMessage.creator(
										pushMsg, hashcode), false);
							}
							count++;
						}
						cur.close();
					}
				}
				mDbHelper.close();
			}
		} catch (Exception ex) {
			ZPushLog.i("initMsgFromDb  sqllite excepiton");
		}

		ZPushLog.i("initPushMsgDb  count:" + count);
		return count;
	}

	/**
	 * Rows with the same override id are deleted first, so a newer message replaces older ones
	 * that share a real override id. If pushmsg is null, that delete still happens but nothing is
	 * inserted.
	 */
	public void addMsgToDb(String pushmsg, int hashcode, String overrideid) {
		try {
			delMsgFromDb(overrideid);

			if (mDbHelper != null && pushmsg != null) {
				mDbHelper.open();

				ContentValues values = new ContentValues();
				values.put(MessageDBHelper.COLUMN_HASHCODE, hashcode);
				values.put(MessageDBHelper.COLUMN_CONTENT, pushmsg);
				values.put(MessageDBHelper.COLUMN_OVERRIDEID, overrideid);
				mDbHelper.insert(values);

				mDbHelper.close();
			}
			
		} catch (Exception e) {
			ZPushLog.i("addMsgToDb exception:" + e.getMessage());
		}
	}

	public void delMsgFromDb(int hashcode) {
		String strHashCode = String.valueOf(hashcode);
		if (mDbHelper != null) {
			mDbHelper.open();
			mDbHelper.delete(MessageDBHelper.COLUMN_HASHCODE + "=?",
					new String[] { strHashCode });
			mDbHelper.close();
		}
	}

	public void delMsgFromDb(String overrideid) {
		// An empty id or "0" overrides nothing, so such messages are kept as separate rows.
		if (mDbHelper != null && !TextUtils.isEmpty(overrideid)
				&& !overrideid.equals("0")) {
			mDbHelper.open();
			mDbHelper.delete(MessageDBHelper.COLUMN_OVERRIDEID + "=?",
					new String[] { overrideid });
			mDbHelper.close();
		}
	}

	public void clearMsgDb() {
		if (mDbHelper != null) {
			mDbHelper.open();
			mDbHelper.delete(null, null);
			mDbHelper.close();
		}
	}
}
