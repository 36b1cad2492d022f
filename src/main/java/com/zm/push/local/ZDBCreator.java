/*
 * SQLiteOpenHelper that builds one table from the SQL string given to its constructor. On upgrade
 * it drops that table by name and re-runs the same SQL, so stored rows are lost on every upgrade.
 * SQL errors in either callback are logged and swallowed.
 */
package com.zm.push.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ZDBCreator extends SQLiteOpenHelper {
	
	private String createTableSql = "";
	private String tableName = "";

	public ZDBCreator(Context context, String dbname, SQLiteDatabase.CursorFactory factory, int version,
			String sql, String tablename)  {
		super(context, dbname, factory, version);
		createTableSql = sql;
		tableName = tablename;
	}

	public void onCreate(SQLiteDatabase db)  {
		try {
			Log.i("db", "SQLiteOpenHelper.onCreate " + createTableSql);
			db.execSQL(createTableSql);
		} catch (Exception e) {
			Log.i("db", "SQLiteOpenHelper.onCreate Exception ");
		}	
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
		try {
			db.execSQL("drop table if exists " + tableName);
			onCreate(db);
		} catch (Exception e) {
			Log.i("db", "SQLiteOpenHelper.onUpgrade Exception ");
		}	

	}

}
