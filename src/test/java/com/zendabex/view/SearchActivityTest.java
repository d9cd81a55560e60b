/*
 * Tests the search screen opened with the extras cb and content. Submitting returns the trimmed
 * text under param_content with result code 2 and stores it in the search_history table. A later
 * opening lists the stored searches newest first, and tapping a row returns that row. Blank text
 * returns an empty string and is not stored.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.zendabex.db.SqliteHelper;

import org.junit.Test;

public class SearchActivityTest extends AppTest {

	static SearchActivity open(String content) {
		return start(SearchActivity.class, new Intent().putExtra("cb", 1).putExtra("content", content));
	}

	static String returned(SearchActivity s) {
		assertTrue(s.isFinishing());
		assertEquals(2, shadowOf(s).getResultCode());
		return shadowOf(s).getResultIntent().getStringExtra("param_content");
	}

	/**
	 * Joins every history row followed by ';', so two rows read "a;b;" and no rows read "".
	 */
	static String history(SearchActivity s) {
		ListView list = (ListView) s.findViewById(R.id.lstv_history);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) sb.append(list.getAdapter().getItem(i)).append(';');
		return sb.toString();
	}

	@Test
	public void submitReturnsTextAndKeepsItInHistory() throws Exception {
		SearchActivity s = open("丽江");
		assertEquals("丽江", text(s.getWindow().getDecorView(), R.id.et_search));
		// Opened with content, the history heading is hidden; after one stored search, opening
		// with empty content shows it.
		assertEquals(View.GONE, s.findViewById(R.id.tv_history).getVisibility());
		type(s, R.id.et_search, " 洱海 ");
		s.findViewById(R.id.btn_search).performClick();
		assertEquals("洱海", returned(s));
		try (SQLiteDatabase db = new SqliteHelper(s).getReadableDatabase();
			 Cursor c = db.rawQuery("SELECT title FROM search_history", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("洱海", c.getString(0));
		}

		s = open("");
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_history).getVisibility());
		assertEquals("洱海;", history(s));
		type(s, R.id.et_search, "古城");
		s.findViewById(R.id.btn_search).performClick();
		assertEquals("古城", returned(s));

		s = open("");
		// The newer search comes first, so item 1 is the older entry, 洱海.
		assertEquals("古城;洱海;", history(s));
		shadowOf((ListView) s.findViewById(R.id.lstv_history)).performItemClick(1);
		assertEquals("洱海", returned(s));
	}

	@Test
	public void emptyTextClearsTheSearchButIsNotKept() throws Exception {
		SearchActivity s = open("丽江");
		type(s, R.id.et_search, "  ");
		s.findViewById(R.id.btn_search).performClick();
		assertEquals("", returned(s));
		assertEquals("", history(open("")));
	}
}
