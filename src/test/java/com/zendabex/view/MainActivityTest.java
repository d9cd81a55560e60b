/*
 * Starts the main screen signed out and checks three things: the hot list loads two rows with the
 * expected first name, the personal tab offers sign-in, and the search field opens the filter
 * screen.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsHotListAndMyTabAndOpensSearch() throws Exception {
		MainActivity a = start(MainActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.lstv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("大理洱海边的院子,欢迎您的光临！", text(list.getAdapter().getView(0, null, list), R.id.tv_longName));
		assertEquals("点击登录/注册", text(a.getWindow().getDecorView(), R.id.tv_logRst));
		a.findViewById(R.id.tv_search).performClick();
		assertEquals(ListFilterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
