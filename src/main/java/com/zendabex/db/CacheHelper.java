/*
 * Caches JSON strings in one SQLite table, keyed by a request URL with its accessToken parts
 * removed, so responses for the same resource match even when the token changes. Each public
 * operation starts its own thread. setJson replaces the row for a URL, getJson posts the stored
 * string (or null) to the caller's Handler, and clear empties the table. The workers act on the
 * static instance built by init, not on the object they are called on, so init must run before any
 * of them.
 */
package com.zendabex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

public class CacheHelper extends SQLiteOpenHelper {
	final private static String tableName = "JSONCACHE";
	final private static String URL = "URL";
	final private static String JSON = "JSON";
	final private static String DATE = "DATE";

	private static CacheHelper helper = null;

	/**
	 * 数据库构造函数
	 * 
	 * @param context
	 */
	public CacheHelper(Context context) {
		super(context, "cache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE " + tableName + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," + " URL TEXT NOT NULL," + " JSON TEXT NOT NULL," + " DATE INTEGER NOT NULL )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Builds the instance once; later calls return that same object and ignore the context they
	 * pass.
	 */
	public static CacheHelper init(Context context) {
		if (helper == null) {
			helper = new CacheHelper(context);
		}
		return helper;
	}

	/**
	 * 缓存json到数据库
	 * @param rawUrl
	 * @param json
	 */
	public void setJson(final String rawUrl, final String json) {
		new Thread() {
			@Override
			public void run() {
				String url = urlEncode(rawUrl);
				ContentValues cv = new ContentValues();
				cv.put(URL, url);
				cv.put(JSON, json);
				cv.put(DATE, System.currentTimeMillis());
				// Deleting before inserting leaves at most one row for this key after the call, so
				// getJson's first match is the latest write.
				helper.getReadableDatabase().delete(tableName, "URL=?", new String[] { url });
				helper.getReadableDatabase().insert(tableName, null, cv);
			}
		}.start();
	}

	/**
	 * 从数据库中获取json
	 */
	public void getJson(final String rawUrl, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String url = urlEncode(rawUrl);
				String result = null;
				Cursor c = helper.getReadableDatabase().query(tableName, null, "URL=?", new String[] { url }, null, null, null);
				if (c.moveToNext()) {
					result = c.getString(c.getColumnIndex(JSON));
				}
				c.close();
				Message msg = Message.obtain();
				msg.obj = result;
				// A null obj tells the handler that nothing was cached for this URL.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 清空数据库
	 */
	public void clear() {
		new Thread() {
			@Override
			public void run() {
				// 删除ID>0表示全部删除
				helper.getReadableDatabase().delete(tableName, "ID>?", new String[] { "0" });
			}
		}.start();
	}

	//过滤url使同一种资源的一种加密手段accessToken不同但是判断不同
	private String urlEncode(String url) {
		// Example: "a.do?accessToken=t1&id=5" becomes "a.do?id=5" through the first pattern.
		// "a.do?id=5&accessToken=t1" becomes "a.do?id=5" through the second, which only removes a
		// token that runs to the end of the string.
		String result = "";
		//accessToken在路劲中
		result = url.replaceAll("accessToken.*?\\&", "");
		//accessToken在参数中
		if (result.contains("accessToken")){
			result = result.replaceAll("\\&accessToken.*?$", "");
		}
		return result;
	}
}
