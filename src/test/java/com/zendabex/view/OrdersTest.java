/*
 * Tests the traveller's order list, order detail and review screens against the backend test
 * server. book signs the traveller in and creates an order. stayed also pays that order and checks
 * it in through the owner's list with the server's check-in code, then signs the traveller back
 * in. first waits for the initial adapter; load and tab record the current adapter, run an action
 * and wait for a different one, because each load replaces the adapter. press clicks a dialog's
 * positive button and idles the main looper so posted work runs before the next assertion.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendabex.backend.BackendServer;
import com.zendabex.model.OrderListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** My orders (OrderListActivity), order detail (OrderDetailActivity) and review (CommentActivity). */
public class OrdersTest extends AppTest {

	/** Signs the traveller in and books 双人间 (room 1, 288) of hotel 1 from today; returns the order's sn. */
	private static String book(int nights) throws Exception {
		signIn(TRAVELLER, "123456", false);
		return bookStay(0, nights, 1);
	}

	/** book(1), paid, and checked in by the owner on BusinOrderListActivity; the traveller is signed in again. */
	private static String stayed() throws Exception {
		String sn = book(1);
		server.notifyPaid(sn, "alipay");
		signIn(OWNER, "123456", true);
		BusinOrderListActivity b = start(BusinOrderListActivity.class, new Intent().putExtra("status", "waitCheckin"));
		ListView list = b.findViewById(R.id.lstvOrder);
		waitFor(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_checkIn).performClick();
		// The check-in dialog's content view is the code field, and the code for this order comes
		// from the server.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(server.checkinCode(sn));
		press(d);
		assertEquals("入住成功！", waitToast());
		signIn(TRAVELLER, "123456", false);
		return sn;
	}

	private static void press(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok() {
		press(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Runs the action, waits for the order list's next rows and returns them. */
	private static ListAdapter load(Activity a, Runnable action) throws Exception {
		ListView list = a.findViewById(R.id.lstv_order);
		// The adapter is captured before the action runs, so a reload that finishes quickly still
		// counts as a change.
		ListAdapter old = list.getAdapter();
		action.run();
		waitFor(() -> list.getAdapter() != old);
		return list.getAdapter();
	}

	/** The rows of the screen's first load. */
	private static ListAdapter first(Activity a) throws Exception {
		ListView list = a.findViewById(R.id.lstv_order);
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private static ListAdapter tab(Activity a, int id) throws Exception {
		return load(a, () -> a.findViewById(id).performClick());
	}

	private static View row(ListAdapter rows, int i) {
		// Rows are built with no parent and no recycled view, so each call gives a fresh view.
		return rows.getView(i, null, null);
	}

	private static OrderDetailActivity detail(String id) throws Exception {
		OrderDetailActivity a = start(OrderDetailActivity.class, new Intent().putExtra("id", id));
		// The order number appears once the detail has loaded, which is what the wait keys on.
		waitFor(() -> id.equals(text(a.getWindow().getDecorView(), R.id.tv_orderID)));
		return a;
	}

	@Test
	public void tabsFilterAndRowsOpenPayAndDetail() throws Exception {
		server.notifyPaid(book(1), "alipay");
		String unpaid = book(2);
		OrderListActivity a = start(OrderListActivity.class, null);
		// There is one paid one-night order and one unpaid two-night order, and the all list shows
		// both.
		assertEquals(2, first(a).getCount());
		ListAdapter rows = tab(a, R.id.tv_ordera_payment);
		assertEquals(1, rows.getCount());
		View r = row(rows, 0);
		assertEquals("待付款", text(r, R.id.tv_status));
		r.findViewById(R.id.btn_order).performClick();
		Intent pay = nextStarted(a);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid, pay.getStringExtra("sn"));
		assertEquals("双人间x1间", pay.getStringExtra("room"));
		// The unpaid order is two nights of the 288 room: 2 × 288 = 576.00.
		assertEquals(2L, pay.getLongExtra("dayCount", 0));
		assertEquals("576.00", pay.getStringExtra("totalPrice"));
		rows = tab(a, R.id.tv_ordera_live);
		assertEquals(1, rows.getCount());
		assertEquals("待入住", text(row(rows, 0), R.id.tv_status));
		assertEquals(0, tab(a, R.id.tv_ordera_score).getCount());
		// The list puts the newer order first, so row 1 of the all tab is the first booking, whose
		// id is 1.
		row(tab(a, R.id.tv_order_all), 1).performClick();
		Intent detail = nextStarted(a);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}

	@Test
	public void editModeDeletesTheChosenRows() throws Exception {
		book(1);
		book(1);
		book(1);
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView list = a.findViewById(R.id.lstv_order);
		// Outside edit mode the row checkboxes are hidden.
		assertEquals(View.GONE, row(first(a), 0).findViewById(R.id.cbox_del).getVisibility());
		a.findViewById(R.id.tv_edit).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_del).getVisibility());
		View r = row(list.getAdapter(), 1);
		CheckBox box = r.findViewById(R.id.cbox_del);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setChecked(true);
		list.getAdapter().getView(2, r, list); // a scroll hands row 1's view to row 2
		// The check is kept per row, not per view: row 1 built again is still checked after its
		// old view was reused for row 2.
		assertTrue(((CheckBox) row(list.getAdapter(), 1).findViewById(R.id.cbox_del)).isChecked());
		a.findViewById(R.id.btn_del).performClick();
		ok();
		assertEquals(2, list.getAdapter().getCount());
		// With rows newest first (3, 2, 1), deleting row 1 leaves orders 3 and 1, so item 1 has id
		// 1.
		assertEquals("1", ((OrderListModel) list.getAdapter().getItem(1)).getId());
		TextView all = a.findViewById(R.id.btn_all);
		all.performClick();
		assertEquals("取消", all.getText().toString());
		// A second tap on select-all clears every check, so the delete below removes nothing and
		// two rows remain.
		all.performClick();
		assertEquals("全选", all.getText().toString());
		a.findViewById(R.id.btn_del).performClick();
		ok();
		assertEquals(2, list.getAdapter().getCount());
		all.performClick();
		a.findViewById(R.id.btn_del).performClick();
		ok();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void editAfterAFailedFirstLoad() throws Exception {
		// With the server stopped the first load fails. The test waits for the progress dialog to
		// close and then enters edit mode, and it passes if nothing throws.
		server.stop();
		try {
			OrderListActivity a = start(OrderListActivity.class, null);
			waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
			a.findViewById(R.id.tv_edit).performClick();
		} finally {
			// A new server is started on the same port and stored in the shared field so later
			// requests reach a running one.
			server = BackendServer.start(server.port());
		}
	}

	@Test
	public void listCancelsUnpaidAndRefundsByPaymentType() throws Exception {
		server.notifyPaid(book(1), "alipay");
		server.notifyPaid(book(1), "weixin");
		book(1);
		OrderListActivity a = start(OrderListActivity.class, null);
		ListAdapter rows = first(a);
		// Rows run newest first: the unpaid order, then the one paid by weixin, then the one paid
		// by alipay. The unpaid one is cancelled and the two paid ones are refunded.
		String[] label = {"取消订单", "申请退订", "申请退订"};
		String[] said = {"订单已取消", "退款成功", "退款成功"};
		String[] after = {"已取消", "退款成功", "退款成功"};
		for (int k = 0; k < 3; k++) {
			View r = row(rows, k);
			assertEquals(label[k], text(r, R.id.btn_cancel));
			r.findViewById(R.id.btn_cancel).performClick();
			// ok confirms the dialog the button opened, and load waits for the list rebuilt after
			// the answer.
			rows = load(a, OrdersTest::ok);
			assertEquals(said[k], ShadowToast.getTextOfLatestToast());
			assertEquals(after[k], text(row(rows, k), R.id.tv_status));
		}
	}

	@Test
	public void renewPicksLaterDateAndCreatesExtensionOrder() throws Exception {
		// stayed leaves a one-night order checked in and shown as 待点评, which is the state that
		// offers renewal.
		stayed();
		OrderListActivity a = start(OrderListActivity.class, null);
		View r = row(first(a), 0);
		assertEquals("待点评", text(r, R.id.tv_status));
		assertEquals(View.VISIBLE, r.findViewById(R.id.btn_renew).getVisibility());
		r.findViewById(R.id.btn_renew).performClick();
		// Confirming with no date picked is refused with a toast.
		ok();
		assertEquals("离店日期不能为空", ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.btn_renew).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		EditText date = (EditText) shadowOf(ask).getView();
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		LocalDate stop = LocalDate.now().plusDays(3);
		// updateDate takes a zero-based month, hence getMonthValue() - 1.
		picker.updateDate(stop.getYear(), stop.getMonthValue() - 1, stop.getDayOfMonth());
		press(picker);
		assertEquals(day(3), date.getText().toString());
		press(ask);
		Intent[] pay = new Intent[1];
		waitFor(() -> (pay[0] = nextStarted(a)) != null);
		assertEquals(OrderPayActivity.class.getName(), pay[0].getComponent().getClassName());
		// The extension runs from the old stop date, today + 1, to today + 3: two nights at 288 =
		// 576.00.
		assertEquals(2L, pay[0].getLongExtra("dayCount", 0));
		assertEquals("576.00", pay[0].getStringExtra("totalPrice"));
		View ext = row(tab(a, R.id.tv_ordera_payment), 0);
		assertEquals("入住时间：" + day(1) + "至" + day(3), text(ext, R.id.tv_date));
	}

	@Test
	public void reviewFromListFinishesOrderAndRatesHotel() throws Exception {
		// book(2) leaves unpaid order 1, and stayed adds checked-in order 2, which is row 0
		// because it is newer.
		book(2);
		stayed();
		ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class).setup();
		OrderListActivity a = c.get();
		ListAdapter rows = first(a);
		View r = row(rows, 0);
		row(rows, 1);
		assertEquals("点评", text(r, R.id.btn_order));
		r.findViewById(R.id.btn_order).performClick();
		Intent in = nextStarted(a);
		assertEquals(day(0) + "至" + day(1), in.getStringExtra("roomTime"));
		CommentActivity cm = start(CommentActivity.class, in);
		int[] bars = {R.id.ratingBar0, R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3};
		// A second screen for the same order is filled the same way, to check that the server
		// refuses a second review.
		CommentActivity again = start(CommentActivity.class, in);
		for (CommentActivity x : new CommentActivity[] {cm, again}) {
			// Bars 0 to 3 get 5, 4, 3 and 2 stars.
			for (int k = 0; k < 4; k++) ((RatingBar) x.findViewById(bars[k])).setRating(5 - k);
			((CheckBox) x.findViewById(R.id.radio4)).setChecked(true);
			type(x, R.id.et_content, "房间干净，老板热情，下次还来！");
		}
		cm.findViewById(R.id.button).performClick();
		assertEquals("点评成功", waitToast());
		// The list is later handed this same result code.
		assertEquals(1, shadowOf(cm).getResultCode());
		assertTrue(cm.isFinishing());
		again.findViewById(R.id.button).performClick();
		assertEquals("该订单不能点评", waitToast());
		assertFalse(again.isFinishing());
		c.pause();
		// The result is delivered while the list is paused, and resume then triggers the reload
		// that load waits for.
		shadowOf(a).receiveResult(in, 1, new Intent());
		assertEquals(0, load(a, c::resume).getCount());
		// The reloaded list is on the review tab, which is now empty, and the test checks that
		// tab's text colour.
		assertEquals(0xFFF06262, ((TextView) a.findViewById(R.id.tv_ordera_score)).getCurrentTextColor());
		assertEquals("已完成", text(row(tab(a, R.id.tv_order_all), 0), R.id.tv_status));
		DetailActivity d = start(DetailActivity.class, new Intent().putExtra("id", "1"));
		View v = d.getWindow().getDecorView();
		waitFor(() -> "1".equals(text(v, R.id.tv_reviews)));
		// The one review's scores 5, 4, 3 and 2 average to 14 / 4 = 3.5, and the per-item fields
		// show the first and last score.
		assertEquals("3.5", text(v, R.id.tv_averageRating));
		assertEquals("5", text(v, R.id.tv_rating0));
		assertEquals("2", text(v, R.id.tv_rating3));
	}

	@Test
	public void commentChecksRatingsThenImpressionThenLength() throws Exception {
		// An empty intent is enough here, because every check before the final submit runs without
		// the server.
		CommentActivity a = start(CommentActivity.class, new Intent());
		String[] said = {"请选择设施装潢", "请选择交通位置", "请选择卫生情况", "请选择性价比", "请选择我的印象", "请填写点评内容",
				"点评内容不能小于10个字"};
		int[] bars = {R.id.ratingBar0, R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3};
		// Each pass taps submit, expects the next message and then fixes only that field. The
		// messages therefore show the order of the checks: four ratings, impression, empty
		// content, length.
		for (int k = 0; k < said.length; k++) {
			a.findViewById(R.id.button).performClick();
			assertEquals(said[k], ShadowToast.getTextOfLatestToast());
			if (k < 4) ((RatingBar) a.findViewById(bars[k])).setRating(3);
			if (k == 4) ((CheckBox) a.findViewById(R.id.radio1)).setChecked(true);
			// This text has six characters, fewer than the ten the last check asks for.
			if (k == 5) type(a, R.id.et_content, "还不错，推荐");
		}
		// No alert dialog, progress dialog included, was shown during these checks.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		type(a, R.id.et_content, "房间干净，老板热情，下次还来！");
		// Earlier toasts are cleared so the next one read comes from this submit.
		ShadowToast.reset();
		server.stop();
		try {
			a.findViewById(R.id.button).performClick();
			assertEquals("提交失败，请检查网络", waitToast());
		} finally {
			server = BackendServer.start(server.port());
		}
	}

	@Test
	public void detailShowsUnpaidOrderPaysAndCancels() throws Exception {
		book(2);
		// Order 1 is the unpaid two-night booking, so the detail shows two days and 576.00.
		OrderDetailActivity a = detail("1");
		View v = a.getWindow().getDecorView();
		assertEquals("丽江古城花间客栈", text(v, R.id.tv_name));
		assertEquals("云南省丽江市古城区五一街文治巷12号", text(v, R.id.tv_house));
		assertEquals("双人间", text(v, R.id.tv_house_type));
		assertEquals(day(0) + "至" + day(2) + "\t\t共2天", text(v, R.id.tv_date));
		// The order time is today's date followed by an hours-and-minutes clock.
		assertTrue(text(v, R.id.tv_order_time).matches(day(0) + " \\d\\d:\\d\\d"));
		assertEquals("待付款", text(v, R.id.tv_order_sate));
		assertEquals("576.00", text(v, R.id.tv_money));
		assertEquals("张三", text(v, R.id.tv_contacts));
		assertEquals("13800000001", text(v, R.id.tv_phone));
		assertEquals("20:00", text(v, R.id.tv_arrivelateTime));
		assertEquals("安静", text(v, R.id.tv_remark));
		a.findViewById(R.id.btn_pay).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Paying shows a progress dialog, and once it closes no toast has appeared.
		waitFor(() -> !progress.isShowing());
		assertNull(ShadowToast.getLatestToast());
		a.findViewById(R.id.btn_cancel).performClick();
		ok();
		assertEquals("订单已取消", waitToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void detailRefundsPaidOrderAndOffersReviewAfterStay() throws Exception {
		// Order 1 is booked first and paid by weixin only after stayed has created and checked in
		// order 2.
		String paid = book(1);
		stayed();
		server.notifyPaid(paid, "weixin");
		OrderDetailActivity a = detail("1");
		View v = a.getWindow().getDecorView();
		assertEquals("待入住", text(v, R.id.tv_order_sate));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_pay).getVisibility());
		a.findViewById(R.id.btn_cancel).performClick();
		ok();
		assertEquals("退款成功", waitToast());
		v = detail("1").getWindow().getDecorView();
		assertEquals("退款成功", text(v, R.id.tv_order_sate));
		// The refund is the whole one-night price, 288.00.
		assertEquals("288.00", text(v, R.id.tv_refundsMoney));
		assertEquals(View.VISIBLE, v.findViewById(R.id.line_refunds).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.btn_cancel).getVisibility());
		OrderDetailActivity b = detail("2");
		assertEquals("待点评", text(b.getWindow().getDecorView(), R.id.tv_order_sate));
		// A stayed order cannot be cancelled; its pay button opens the review instead, carrying
		// the order and hotel ids.
		assertEquals(View.INVISIBLE, b.findViewById(R.id.btn_cancel).getVisibility());
		b.findViewById(R.id.btn_pay).performClick();
		Intent in = nextStarted(b);
		assertEquals(CommentActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("2", in.getStringExtra("orderid"));
		assertEquals("1", in.getStringExtra("hotel"));
	}
}
