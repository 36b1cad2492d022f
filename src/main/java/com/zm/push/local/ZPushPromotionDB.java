/*
 * Persists promotions in the st_promotion table and rebuilds them as ZPushPromotion items through
 * the ZPushDBInteface operations. Each row is turned back into JSON by
 * PromotionDBHelper.getContent and parsed by ZPushPromotion.creator. The promotion name is the row
 * key: insert, update, delete and isExist all match on the fname column. Every operation opens the
 * shared helper and closes it before returning, so insert calls isExist, and that check finishes
 * its own open and close before the insert opens the helper again.
 */
package com.zm.push.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zm.push.ZPushUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZPushPromotionDB implements ZPushDBInteface {
	private static ZPushPromotionDB mInstance = null;
	private PromotionDBHelper mDBHelper = null;

	private static class PromotionDBHelper extends ZDBHelper {

		private static final String DB_NAME = ZPushDBConstants.DB_NAME;
		public static final String TABLE_NAME = "st_promotion";
		public static final String COLUMN_ID = "fid";
		public static final String COLUMN_VALID = "fvalid";
		public static final String COLUMN_NAME = "fname";
		public static final String COLUMN_CONTENT = "fcontent";
		public static final String COLUMN_BEGINDATE = "fbegindate";
		public static final String COLUMN_ENDDATE = "fenddate";
		
		private static final String CREATE_TABLE;
		
		static {
			StringBuffer builder = new StringBuffer();
			builder.append("Create table  IF NOT EXISTS ")
					.append(TABLE_NAME)
					.append(" (")
					.append(COLUMN_ID)
					.append(" integer primary key autoincrement,")
					.append(COLUMN_VALID)
					.append(" integer not null,")
					.append(COLUMN_NAME)
					.append(" text not null,")
					.append(COLUMN_CONTENT)
					.append(" text not null,")
					.append(COLUMN_BEGINDATE)
					.append(" date not null,")
					.append(COLUMN_ENDDATE)
					.append(" date not null)");
			CREATE_TABLE = builder.toString();
		}

		public PromotionDBHelper(Context context) {
			super(context, DB_NAME, TABLE_NAME, CREATE_TABLE);
		}

		@Override
		public String getContent(Cursor cur) {
				String data = "";
				if (cur != null && cur.getColumnCount() == 6) {
					try {
						JSONObject json = new JSONObject();
						json.put("valid", cur.getInt(1));
						json.put("name", cur.getString(2));
						json.put("content", cur.getString(3));
						json.put("begindate", cur.getString(4));
						json.put("enddate", cur.getString(5));
						data = json.toString();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return data;

		}
	}

	protected ZPushPromotionDB(Context context) {
		mDBHelper = new PromotionDBHelper(context);
	}
	
	public static ZPushPromotionDB getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new ZPushPromotionDB(context);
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
	public int load(ArrayList<ZPushDBItem> values) {
		if(values == null) return 0;
		
		try {
			if (mDBHelper != null) {
				if (mDBHelper.open()) {
					String sql = "select * from " + PromotionDBHelper.TABLE_NAME;
					Cursor cur = mDBHelper.query(sql, null);
					if (cur != null) {
						while (cur.moveToNext()) {
							if(cur.getColumnCount() ==6) {
								String content = mDBHelper.getContent(cur);
								ZPushDBItem item = ZPushPromotion.creator(content);
								if(item != null && item.isValid() && item.isTimeup()) {
									values.add(item);
								}
							}
						}
						cur.close();
					}
				}
				mDBHelper.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return values.size();
	}

	@Override
	public void insert(ZPushDBItem item) {
		if(item != null && mDBHelper != null) {
			if(isExist(item)) {
				update(item);
			}else {
				if(mDBHelper.open()) {
					ZPushPromotion promotion = (ZPushPromotion)item;
					ContentValues values=new ContentValues();
					values.put(PromotionDBHelper.COLUMN_VALID, item.isValid() ==true ?1: 0);
					values.put(PromotionDBHelper.COLUMN_NAME, promotion.getName());
					values.put(PromotionDBHelper.COLUMN_CONTENT, promotion.getContent());
					values.put(PromotionDBHelper.COLUMN_BEGINDATE, promotion.getBegindate());
					values.put(PromotionDBHelper.COLUMN_ENDDATE, promotion.getEnddate());
					mDBHelper.insert(values);
					mDBHelper.close();
				}
			}
		}

	}

	@Override
	public void update(ZPushDBItem item) {
		if(item != null && mDBHelper != null) {
			if(mDBHelper.open()) {
				ContentValues values = new ContentValues();
				ZPushPromotion promotion = (ZPushPromotion)item;
				values.put(PromotionDBHelper.COLUMN_VALID, item.isValid() ==true ?1: 0);
				values.put(PromotionDBHelper.COLUMN_NAME, promotion.getName());
				values.put(PromotionDBHelper.COLUMN_CONTENT, promotion.getContent());
				values.put(PromotionDBHelper.COLUMN_BEGINDATE, promotion.getBegindate());
				values.put(PromotionDBHelper.COLUMN_ENDDATE, promotion.getEnddate());
				// The name is both written and used as the match key, so every row sharing that
				// name is overwritten with the same values.
				mDBHelper.update(values,PromotionDBHelper.COLUMN_NAME+"=?",new String[]{promotion.getName()});
				mDBHelper.close();
			}
		}

	}

	@Override
	public void delete(ZPushDBItem item) {
		if(item != null && mDBHelper != null) {
			if(mDBHelper.open()) {
				mDBHelper.delete(PromotionDBHelper.COLUMN_NAME+"=?",new String[]{item.getName()});
				mDBHelper.close();
			}
		}

	}

	@Override
	public void updateAll(ArrayList<ZPushDBItem> values) {
		if(values != null) {
			for(ZPushDBItem item : values) {
				update(item);
			}
		}
	}

	@Override
	public void deleteAll() {
		if (mDBHelper != null) {
			if(mDBHelper.open()) {
				mDBHelper.delete(null, null);
				mDBHelper.close();
			}
		}
	}

	@Override
	public void deleteExpired() {
		String curTime = ZPushUtils.getCurDate();
		if(mDBHelper != null && !TextUtils.isEmpty(curTime)) {
			if(mDBHelper.open()) {
				mDBHelper.delete( PromotionDBHelper.COLUMN_ENDDATE + "<?", new String[]{curTime});
				mDBHelper.close();
			}
		}

	}

	@Override
	public boolean isExist(ZPushDBItem item) {
		boolean bExist = false;
		try {
			if(item != null &&  mDBHelper != null) {
				if(mDBHelper.open()) {
					String sql = "select * from " + PromotionDBHelper.TABLE_NAME
							+ " where "+PromotionDBHelper.COLUMN_NAME + " = ?";
					Cursor cursor = mDBHelper.query(sql, new String[]{String.valueOf(item.getName())});
					if (cursor != null && cursor.getCount() > 0) {
						bExist = true;
					} 
					
					if (cursor != null) {
						cursor.close();
					} 
					
					mDBHelper.close();
				}
			}
		} catch (Exception ex) {
		
		}

		return bExist;
	}

}
