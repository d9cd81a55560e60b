/*
 * Tests booking a room from the hotel detail screen through the order form to the payment screen
 * and the order list. Other tests reuse the static helpers. detail opens hotel 1 and waits for its
 * rooms, and book taps a row's order button and returns the intent it starts. submit opens the
 * form with that intent, waits for the mobile field to be prefilled from the signed-in user, types
 * a guest, raises the count to n rooms and submits. started waits for the next screen.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;


public class OrderActivityTest extends AppTest {

	static final String TODAY = day(0), TOMORROW = day(1);

	/** Signs in through LoginActivity: the traveller with btn_login, the owner 13900000001 with btn_busin_login. */
	/** The detail screen of hotel 1 once its rooms are listed. */
	static DetailActivity detail() throws Exception {
		DetailActivity d = start(DetailActivity.class, new Intent().putExtra("id", "1"));
		ListView rooms = (ListView) d.findViewById(R.id.lstv_house);
		waitFor(() -> rooms.getAdapter() != null);
		return d;
	}

	static View room(DetailActivity d, int i) {
		ListView rooms = (ListView) d.findViewById(R.id.lstv_house);
		return rooms.getAdapter().getView(i, null, rooms);
	}

	/** Taps 订房 on room row i and returns the screen it starts. */
	static Intent book(DetailActivity d, int i) {
		room(d, i).findViewById(R.id.tv_order).performClick();
		return nextStarted(d);
	}

	static Intent started(Activity a) throws Exception {
		// nextStarted can return null before anything has started, so this first polls
		// peekNextStartedActivity, which does not consume the intent.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextStarted(a);
	}

	/** Fills the guest and asks for n rooms, then submits. */
	static OrderActivity submit(Intent booking, int n) throws Exception {
		OrderActivity o = start(OrderActivity.class, booking);
		waitFor(() -> !text(o.getWindow().getDecorView(), R.id.et_mobile).isEmpty());
		type(o, R.id.et_comeNames, "张三");
		// The form starts at one room, so n-1 taps on plus give n rooms.
		for (int i = 1; i < n; i++) o.findViewById(R.id.btn_plus).performClick();
		o.findViewById(R.id.btn_submit).performClick();
		return o;
	}

	@Test
	public void bookingOpensPaymentAndListsTheOrderAsUnpaid() throws Exception {
		signIn(TRAVELLER, "123456", false);
		OrderActivity o = start(OrderActivity.class, book(detail(), 1));
		View v = o.getWindow().getDecorView();
		waitFor(() -> "丽江古城花间客栈".equals(text(v, R.id.tv_hotelName)));
		assertEquals("豪华间（大床）", text(v, R.id.tv_roomType));
		assertEquals(TODAY + " 至 " + TOMORROW + "  共1晚", text(v, R.id.tv_date));
		assertEquals("￥588/间/晚（剩2间）", text(v, R.id.tv_price));
		assertEquals("张三", text(v, R.id.et_contact));
		assertEquals("13800000001", text(v, R.id.et_mobile));
		o.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入入住人姓名", waitToast());
		type(o, R.id.et_comeNames, "张三,李四");
		type(o, R.id.et_contact, "");
		o.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入联系人", waitToast());
		type(o, R.id.et_contact, "张三");
		type(o, R.id.et_mobile, "1380000000");
		o.findViewById(R.id.btn_submit).performClick();
		assertEquals("您输入的手机号码不正确", waitToast());
		type(o, R.id.et_mobile, "13800000001");
		o.findViewById(R.id.btn_plus).performClick();
		assertEquals("2", text(v, R.id.tv_rooms));
		// Two rooms at 588 a night for one night give 1176.00.
		assertEquals("￥1176.00", text(v, R.id.tv_total));
		o.findViewById(R.id.btn_plus).performClick();
		// The row shows two rooms left, so a third tap is refused and the count stays at 2.
		assertEquals("该房型最多可订2间", waitToast());
		o.findViewById(R.id.btn_submit).performClick();

		Intent pay = started(o);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertFalse(pay.getStringExtra("sn").isEmpty());
		assertEquals("丽江古城花间客栈", pay.getStringExtra("hotelName"));
		assertEquals("豪华间x2间", pay.getStringExtra("room"));
		assertEquals(1L, pay.getLongExtra("dayCount", 0));
		assertEquals("1176.00", pay.getStringExtra("totalPrice"));

		OrderListActivity list = start(OrderListActivity.class, new Intent().putExtra("status", ""));
		ListView rows = (ListView) list.findViewById(R.id.lstv_order);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("待付款", text(row, R.id.tv_status));
		assertEquals("丽江古城花间客栈", text(row, R.id.tv_name));
	}

	@Test
	public void moreRoomsThanLeftGivesTheServersMessage() throws Exception {
		signIn(TRAVELLER, "123456", false);
		Intent booking = book(detail(), 1);
		// The first booking takes one of the two rooms left, and its payment screen is awaited so
		// the order exists before the second try asks for two rooms.
		started(submit(booking, 1));
		submit(booking, 2);
		assertEquals("房间不足，仅剩1间", waitToast());
	}
}
