/*
 * Covers the hotel list on the main screen. A tap opens that hotel's detail, and scrolling to the
 * end loads the next page until none remain. A pull-down refresh, a pause and resume, and a
 * connectivity broadcast each reload from page one. It also checks the no-data label on an empty
 * answer, and that offline taps and refreshes only warn. The helpers wait on the row count without
 * footers because loading is asynchronous, simulate a drag with raw touch events, and fire the
 * refresh listener through reflection.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class RecommendFragmentTest extends AppTest {

	/**
	 * Polls until the adapter is set and exactly n data rows exist; footers are subtracted because
	 * ListView's count includes a visible loading footer.
	 */
	static ListView rows(MainActivity a, int n) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.lstv);
		waitFor(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == n);
		return list;
	}

	/** A finger pulled from y "from" to y "to" and lifted. */
	static void drag(View v, float from, float to) {
		// All three events share down time t, and MOVE goes to the midpoint, e.g. 400 to 100
		// passes through 250, so the view sees a real drag before the lift.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** What SwipeRefreshLayout calls when a pull-down ends. */
	static void pullDown(View swipe) throws Exception {
		// The listener is a private field of SwipeRefreshLayout, read by reflection so a refresh
		// fires without a full pull gesture; a rename of that field breaks this helper.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	@Test
	public void tapOpensDetailOfThatHotel() throws Exception {
		MainActivity a = start(MainActivity.class, null);
		ListView list = rows(a, 2);
		// The row's view is built straight from the adapter to read its title without scrolling.
		assertEquals("丽江古城花间客栈,欢迎您的光临！", text(list.getAdapter().getView(1, null, list), R.id.tv_longName));
		shadowOf(list).performItemClick(1);
		Intent detail = nextStarted(a);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the hotel id as a string extra, here "1" for the second row.
		assertEquals("1", detail.getStringExtra("id"));
	}

	@Test
	public void loadMoreAppendsWhilePagesRemainAndRefreshResumeAndNetworkReturnReloadPageOne() throws Exception {
		server.setRows(1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		ListView list = rows(a, 1);
		View swipe = a.findViewById(R.id.swipe_layout);
		// Dragging from 400 up to 100 scrolls the list toward its end, which triggers loading the
		// next page; with one row per page it grows from 1 to 2.
		drag(swipe, 400, 100);
		rows(a, 2);
		assertEquals("丽江古城花间客栈,欢迎您的光临！", text(list.getAdapter().getView(1, null, list), R.id.tv_longName));
		drag(swipe, 400, 100); // past the last page: the loader stops at once
		assertEquals(0, list.getFooterViewsCount());
		// Refresh, resume and the connectivity broadcast each drop the list back to one row, and
		// the drag after each shows paging works again.
		pullDown(swipe);
		rows(a, 1);
		drag(swipe, 400, 100);
		rows(a, 2);
		c.pause().resume(); // back from a hotel's detail
		rows(a, 1);
		drag(swipe, 400, 100);
		rows(a, 2);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		rows(a, 1);
	}

	@Test
	public void emptyAnswerOnConnectivityReturnShowsNoData() throws Exception {
		MainActivity a = start(MainActivity.class, null);
		rows(a, 2);
		assertEquals(View.GONE, a.findViewById(R.id.tv_noData).getVisibility());
		server.suspendProvider("13900000001");
		// After the server-side change the broadcast reloads an empty answer, so the list falls to
		// zero rows and the label appears.
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		rows(a, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_noData).getVisibility());
	}

	@Test
	public void offlineTapAndPullOnlyWarn() throws Exception {
		MainActivity a = start(MainActivity.class, null);
		ListView list = rows(a, 2);
		// A null active network makes the app treat itself as offline, so the tap must only warn
		// and start nothing.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(list).performItemClick(0);
		assertEquals("当前网络不可用,请检查你的网络设置", waitToast());
		assertNull(nextStarted(a));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_layout);
		// Refreshing is set by hand because pullDown skips the gesture; the last assertion checks
		// the offline path turns it off again.
		swipe.setRefreshing(true);
		pullDown(swipe);
		assertEquals("当前网络不可用,请检查你的网络设置", waitToast());
		assertFalse(swipe.isRefreshing());
	}
}
