/*
 * Tests the paged hotel list. An owner logs in through the app's HTTP client and adds hotels until
 * the list spans two pages. Then the first page, a pull-up that loads the next page and drops the
 * footer, and a pull-down refresh back to one page are checked. The second test sets the returned
 * search text and calls onActivityResult directly, expecting the list to narrow.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ListView;

import com.squareup.okhttp.Request;
import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.RequestUrl;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

public class TestSecondActivityTest extends AppTest {

	@Test
	public void opensPageOneLoadsMoreAndRefreshes() throws Exception {
		// The server pages by 10 rows: the owner adds 9 hotels the way the hotel form saves them, making 11 (2 pages).
		post(RequestUrl.getInstance().businLogin_URL, new Param("userName", "13900000001"), new Param("password", "123456"));
		for (int i = 0; i < 9; i++)
			post(RequestUrl.getInstance().addHotelInfo_URL, new Param("name", "客栈" + i), new Param("areaId", "530700"));
		TestSecondActivity a = start(TestSecondActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.lstv);
		waitFor(() -> a.mAdapter.getCount() == 10);
		assertEquals("大理洱海边的院子", text(a.mAdapter.getView(0, null, list), R.id.tv_name));

		// Selecting the last of the 10 rows puts the list at its end, so the upward drag from y
		// 300 to 100 asks for page 2, which holds the 11th row.
		list.setSelection(9);
		drag(a, 300, 100);
		waitFor(() -> a.mAdapter.getCount() == 11 && list.getFooterViewsCount() == 0);
		assertEquals("客栈8", text(a.mAdapter.getView(10, null, list), R.id.tv_name));

		list.setSelection(0);
		drag(a, 10, 300);
		// The pull starts the spinner; its animation end (which Robolectric does not draw) notifies the screen.
		Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
		end.setAccessible(true);
		((Animation.AnimationListener) end.get(a.refreshLayout)).onAnimationEnd(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> a.mAdapter.getCount() == 10 && !a.refreshLayout.isRefreshing());
	}

	@Test
	public void returnedSearchTextFiltersTheList() throws Exception {
		TestSecondActivity a = start(TestSecondActivity.class, null);
		waitFor(() -> a.mAdapter.getCount() == 2);
		a.param_content = "洱海";
		a.onActivityResult(0, 0, null);
		waitFor(() -> a.mAdapter.getCount() == 1);
	}

	/**
	 * Sends down, move and up events 50 ms apart at x 100 straight to the refresh layout. It idles
	 * the main looper before, so pending layout runs, and for a second after, so the resulting
	 * load is dispatched.
	 */
	private static void drag(TestSecondActivity a, float from, float to) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		a.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		a.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		a.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Waits until a reply contains "success":true; onError and a refused reply never set the flag,
	 * so such a call does not end the wait.
	 */
	private static void post(String url, Param... params) throws Exception {
		boolean[] done = {false};
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				done[0] = response.contains("\"success\":true");
			}
		}, params);
		waitFor(() -> done[0]);
	}
}
