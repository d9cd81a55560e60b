/*
 * Drives the hotel list's filters against the backend: type chips, the sort, price and room-type
 * popups, search text and city returned from their own screens, and load-more paging after a
 * failed try. names() reduces the listed hotels to one string, so each step checks both content
 * and order with a single equality.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zendabex.backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ListFilterActivityTest extends AppTest {

	ListFilterActivity a;

	/** The first two characters of each listed hotel name, e.g. "大理丽江". */
	String names() {
		ListView list = (ListView) a.findViewById(R.id.lstv);
		StringBuilder sb = new StringBuilder();
		// Footer rows are skipped so that the loading footer is never read as a hotel.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			sb.append(text(list.getAdapter().getView(i, null, list), R.id.tv_name), 0, 2);
		return sb.toString();
	}

	void shows(String want) throws Exception {
		try {
			// On timeout, the AssertionError from waitFor is replaced by an equality check, so the
			// failure shows the expected and actual lists.
			waitFor(() -> want.equals(names()));
		} catch (AssertionError e) {
			assertEquals(want, names());
		}
		// The empty-result hint is visible exactly when no hotel is listed.
		assertEquals(want.isEmpty() ? View.VISIBLE : View.GONE, a.findViewById(R.id.linear_info).getVisibility());
	}

	/** Opens the popup under button, taps its row. */
	void choose(int button, int row) {
		a.findViewById(button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
	}

	/** Starts the screen this one started and hands its result back. */
	void answer(Class<? extends Activity> type, String text, int row) throws Exception {
		Intent started = nextStarted(a);
		assertEquals(type.getName(), started.getComponent().getClassName());
		Activity b = start(type, started);
		if (text != null) {
			type(b, R.id.et_search, text);
			b.findViewById(R.id.btn_search).performClick();
		} else {
			ListView cities = (ListView) b.findViewById(R.id.lstv_city);
			waitFor(() -> cities.getAdapter() != null);
			shadowOf(cities).performItemClick(row);
		}
		// The child's result code and intent are handed back as if it had finished, which runs the
		// list screen's onActivityResult.
		shadowOf(a).receiveResult(started, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	@Test
	public void chipsSortPriceAndRoomTypeFilterAndTapOpensDetail() throws Exception {
		a = start(ListFilterActivity.class, null);
		shows("大理丽江");
		a.findViewById(R.id.btn_h_culture).performClick();
		shows("丽江");
		a.findViewById(R.id.btn_h_recreation).performClick();
		shows("大理");
		a.findViewById(R.id.btn_h_all).performClick();
		shows("大理丽江");
		choose(R.id.btn_all, R.id.line_p_price2);
		shows("丽江大理");
		choose(R.id.btn_price, R.id.line_p_5);
		shows("大理");
		choose(R.id.btn_house, R.id.line_p_h5);
		// The price row leaves one hotel and the room-type row then excludes it. The following all
		// row clears both filters, because reapplying the room-type row afterwards keeps the other
		// hotel.
		shows("");
		choose(R.id.btn_all, R.id.line_p_all);
		shows("大理丽江");
		choose(R.id.btn_house, R.id.line_p_h5);
		shows("丽江");
		shadowOf((ListView) a.findViewById(R.id.lstv)).performItemClick(0);
		Intent detail = nextStarted(a);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}

	@Test
	public void searchTextAndCityFromTheirScreensFilter() throws Exception {
		a = start(ListFilterActivity.class, null);
		shows("大理丽江");
		a.findViewById(R.id.et_search).performClick();
		answer(SearchActivity.class, "洱海", 0);
		shows("大理");
		assertEquals("洱海", text(a.getWindow().getDecorView(), R.id.et_search));
		a.findViewById(R.id.et_search).performClick();
		answer(SearchActivity.class, "", 0);
		shows("大理丽江");
		a.findViewById(R.id.tv_region).performClick();
		answer(RegionActivity.class, null, 0);
		shows("丽江");
		assertEquals("丽江市", text(a.getWindow().getDecorView(), R.id.tv_region));
	}

	@Test
	public void loadMoreAppendsTheNextPageAlsoAfterAFailedTry() throws Exception {
		// With one row per page, a second page exists for load-more.
		server.setRows(1);
		a = start(ListFilterActivity.class, null);
		shows("大理");
		server.stop();
		// Dragging up from y 400 to 100 while the server is stopped makes the page request fail.
		// The footer must go away, or a second load would be blocked.
		RecommendFragmentTest.drag(a.findViewById(R.id.swipe_layout), 400, 100);
		waitFor(() -> ((ListView) a.findViewById(R.id.lstv)).getFooterViewsCount() == 0);
		// A new server on the same port serves the second page, which is appended after the first.
		server = BackendServer.start(server.port());
		server.setRows(1);
		RecommendFragmentTest.drag(a.findViewById(R.id.swipe_layout), 400, 100);
		shows("大理丽江");
	}
}
