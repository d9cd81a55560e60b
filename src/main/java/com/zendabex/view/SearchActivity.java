package com.zendabex.view;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.db.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面: returns the text with result code 2 and extra param_content. Non-empty searches are kept
 * in SqliteHelper's search_history table (each text once, the latest first); a tap on a history row
 * returns that text the same way. The content extra pre-fills the field.
 */
public class SearchActivity extends BaseActivity {

	private EditText et_search;
	private List<String> history = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		Button btn_search = (Button) findViewById(R.id.btn_search);
		et_search = (EditText) findViewById(R.id.et_search);
		ListView lstv_history = (ListView) findViewById(R.id.lstv_history);
		TextView tv_history = (TextView) findViewById(R.id.tv_history);

		String content = getIntent().getStringExtra("content");
		if (content != null) {
			et_search.setText(content);
			et_search.setSelection(content.length());
		}

		loadHistory();
		tv_history.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
		lstv_history.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history));

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(et_search.getText().toString().trim());
			}
		});
		lstv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(history.get(position));
			}
		});
	}

	/**
	 * An empty text is returned too (it clears the caller's search) but is not stored.
	 */
	private void search(String content) {
		if (!"".equals(content)) {
			saveHistory(content);
		}
		Intent data = new Intent();
		data.putExtra("param_content", content);
		setResult(2, data);
		finish();
	}

	private void loadHistory() {
		SQLiteDatabase db = new SqliteHelper(this).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT title FROM " + SqliteHelper.TB_SearchHistory + " ORDER BY id DESC", null);
		while (cursor.moveToNext()) {
			history.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
	}

	/** Removes an earlier copy of the text, so it appears once, as the most recent. */
	private void saveHistory(String content) {
		SQLiteDatabase db = new SqliteHelper(this).getWritableDatabase();
		db.delete(SqliteHelper.TB_SearchHistory, "title = ?", new String[]{content});
		ContentValues values = new ContentValues();
		values.put("title", content);
		db.insert(SqliteHelper.TB_SearchHistory, null, values);
		db.close();
	}
}
