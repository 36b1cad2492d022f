package com.zm.push.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 单表操作的基类。所有表共用一个数据库文件，ZDBCreator.onCreate只在文件新建时执行，
 * 所以open时还要执行本表的 CREATE TABLE IF NOT EXISTS
 */
public class ZDBHelper {
	private static final int DB_VERSION = 1;

	private Context mContext;
	private String mDbName;
	private String mTableName;
	private String mCreateSql;
	private ZDBCreator mCreator = null;
	private SQLiteDatabase mDb = null;

	public ZDBHelper(Context context, String dbname, String tablename, String createSql) {
		mContext = context;
		mDbName = dbname;
		mTableName = tablename;
		mCreateSql = createSql;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean open() {
		try {
			// Each open builds a new creator; any previous one is not closed here.
			mCreator = new ZDBCreator(mContext, mDbName, null, DB_VERSION, mCreateSql, mTableName);
			mDb = mCreator.getWritableDatabase();
			// Runs on every open, so createSql must be idempotent, as with CREATE TABLE IF NOT
			// EXISTS.
			mDb.execSQL(mCreateSql);
			return true;
		} catch (Exception e) {
			// Any failure returns false, and mDb may be left null.
			e.printStackTrace();
			return false;
		}
	}

	public void close() {
		// After the first call, repeated calls do nothing.
		if (mCreator != null) {
			mCreator.close();
		}
		mCreator = null;
		mDb = null;
	}

	public Cursor query(String sql, String[] args) {
		// Queries and writes need a successful open; before it, mDb is null.
		return mDb.rawQuery(sql, args);
	}

	public long insert(ContentValues values) {
		return mDb.insert(mTableName, null, values);
	}

	public int update(ContentValues values, String where, String[] args) {
		return mDb.update(mTableName, values, where, args);
	}

	public int delete(String where, String[] args) {
		return mDb.delete(mTableName, where, args);
	}

	public String getContent(Cursor cur) {
		return "";
	}
}
