/*
 * Opens the app database EJE.db at version 1 and creates its home-page cache, search-history and
 * image-cache tables on first use; the table-name constants let other code refer to those tables.
 */
package com.zendabex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "EJE.db";// 数据库名称
	// 表名
	public static final String TB_Home = "home_cache";
	public static final String TB_SearchHistory = "search_history";
	public static final String TB_ImageCache = "image_cache";
	private static final int DATABASE_VERSION = 1;// 数据库版本

	/**
	 * Lets a caller open another file name or version while keeping the same schema callbacks.
	 */
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public SqliteHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// home_cache stores the image itself as a BLOB, while image_cache keeps only a key and a
		// file path.
		String home = " CREATE TABLE IF NOT EXISTS home_cache(id INTEGER PRIMARY KEY AUTOINCREMENT, _id nvarchar(10),title nvarchar(30),url nvarchar(15),image BLOB,type varchar(2))";
		String searchHistory = " CREATE TABLE IF NOT EXISTS search_history(id INTEGER PRIMARY KEY AUTOINCREMENT, title nvarchar(30))";
		String image_cache = " CREATE TABLE IF NOT EXISTS image_cache(id INTEGER PRIMARY KEY AUTOINCREMENT,key nvarchar(10),path nvarchar(20))";
		db.execSQL(home);// 创建首页缓存表
		db.execSQL(searchHistory);
		db.execSQL(image_cache);
		
		Log.e("----------Database", "oncreate----------" + TB_Home);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);// 建表语句都是 IF NOT EXISTS：只补建缺少的表
		Log.e("Database", "onUpgrade");
	}

}
