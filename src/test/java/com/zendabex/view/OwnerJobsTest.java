/*
 * Tests the hotel owner's screens: registration and its revision while pending, the profile, the
 * order list with check-in and refunds, room and hotel management, and publishing a hotel. The
 * backend test server supplies the data, and the tests also ask it for SMS codes, check-in codes
 * and approvals. order books as the traveller and then signs the owner in. Most waits go through
 * dialogAfter or reload, which remember the current dialog or adapter before acting and wait for a
 * different one, because the screens replace both after each server answer.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zendabex.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;

/** The hotel owner's jobs: registration, profile, orders, refunds, rooms and hotels. */
public class OwnerJobsTest extends AppTest {

	/**
	 * A phone number not yet registered, used by the registration tests; OWNER is already
	 * registered.
	 */
	private static final String NEW_OWNER = "13900000002";

	/** The traveller books 2 rooms "1" (双人间, 288) of hotel "1" from today+from to today+to, as DetailActivity
	 *  hands them to OrderActivity, and pays when asked; then the owner signs in. Returns the order's sn. */
	private static String order(int from, int to, boolean paid) throws Exception {
		signIn(TRAVELLER, "123456", false);
		// Each order takes two rooms, so a stay of n nights costs 2 × 288 × n.
		String sn = bookStay(from, to, 2);
		if (paid) {
			server.notifyPaid(sn, "alipay");
		}
		signIn(OWNER, "123456", true);
		return sn;
	}

	/** Opens the picture popup with the button, picks "from the gallery" and hands a small PNG back to the screen. */
	private static void pick(Activity a, View button) throws Exception {
		button.performClick();
		// The popup's gallery entry starts a pick intent. The picture is written to the cache dir
		// under a nanoTime name, so each pick is a new file.
		popup().findViewById(R.id.line_pick_photo).performClick();
		File png = new File(a.getCacheDir(), "pic" + System.nanoTime() + ".png");
		Files.write(png.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		// receiveResult needs the intent the screen started, taken here with nextStarted, and it
		// hands back RESULT_OK with the file's Uri as the pick.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
	}

	/**
	 * Sets text on an EditText under any view; popups and list rows use it.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** The content of the popup shown last. */
	private static View popup() {
		// Robolectric records popup windows on the application's shadow, so the latest one is
		// looked up there.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Presses Back on the popup shown last. */
	private static void backOnPopup() {
		// Idling first runs any pending main-looper work before the key events.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = popup().getRootView();
		// A down event and an up event make one full Back press.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the view and waits for a new dialog other than a progress dialog; returns it. */
	private static AlertDialog dialogAfter(View v) throws Exception {
		AlertDialog old = dialog();
		v.performClick();
		// ProgressDialog is a subclass of AlertDialog, so without the instanceof check the wait
		// would stop at the progress dialog shown during a request.
		waitFor(() -> dialog() != old && !(dialog() instanceof ProgressDialog));
		return dialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs the work the click posted on the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action and waits until the list shows a new adapter; returns it. */
	private static Adapter reload(AdapterView<?> list, Runnable action) throws Exception {
		Adapter old = list.getAdapter();
		action.run();
		// The null check keeps a list that is cleared before it is refilled from counting as
		// reloaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
		return list.getAdapter();
	}

	private static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Registers NEW_OWNER through BusinRegisterActivity and confirms the result dialog. */
	private static void register() throws Exception {
		BusinRegisterActivity a = start(BusinRegisterActivity.class, null);
		type(a, R.id.et_login, NEW_OWNER);
		a.findViewById(R.id.ib_code).performClick();
		waitToast();
		// After a code is sent, the code button turns into a countdown.
		assertTrue(text(a.getWindow().getDecorView(), R.id.ib_code).endsWith("s秒后可重新发送"));
		// The SMS code is taken from the test server instead of from a message.
		type(a, R.id.et_code, server.lastSmsCode(NEW_OWNER));
		type(a, R.id.et_pwd, "123456");
		type(a, R.id.et_name, "王老板");
		type(a, R.id.et_ID, "532901199003150023");
		type(a, R.id.et_innName, "洱海客栈");
		pick(a, a.findViewById(R.id.btn_businLicense));
		// Registration needs the licence picture, so it is picked before submitting.
		AlertDialog d = dialogAfter(a.findViewById(R.id.btn_busin_register));
		assertEquals("注册成功，请耐心等待审核！", message(d));
		press(d, DialogInterface.BUTTON_POSITIVE);
		// Confirming the result dialog closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void ownerRegistersWithLicenceAndPendingLoginOpensRevise() throws Exception {
		register();
		// A registered owner who is not yet approved and signs in is sent to the revise screen,
		// with the submitted details and the licence file name.
		Intent revise = nextStarted(signIn(NEW_OWNER, "123456", true));
		assertEquals(BusinReviseActivity.class.getName(), revise.getComponent().getClassName());
		assertEquals("王老板", revise.getStringExtra("contact"));
		assertEquals("洱海客栈", revise.getStringExtra("realName"));
		assertEquals("532901199003150023", revise.getStringExtra("ident"));
		assertTrue(revise.getStringExtra("licence").endsWith(".png"));
	}

	@Test
	public void registrationChecksInputsInOrder() throws Exception {
		BusinRegisterActivity a = start(BusinRegisterActivity.class, null);
		type(a, R.id.et_login, OWNER);
		a.findViewById(R.id.ib_code).performClick();
		// A number that is already registered is refused at the code request, and the button keeps
		// its label, so no countdown starts.
		assertEquals("该手机号已注册", waitToast());
		assertEquals("获取验证码", text(a.getWindow().getDecorView(), R.id.ib_code));
		// Each step types one value and taps register. The value clears the check named in the
		// previous step's message, and the tap shows the next check's message, so the table lists
		// the checks in the order the screen runs them. The two ID numbers differ only in the last
		// digit, and the screen rejects the first as not valid.
		Object[][] steps = {{R.id.et_login, "1390000000", "您输入的手机号码不正确"}, {R.id.et_login, NEW_OWNER, "请输入验证码"},
				{R.id.et_code, "000000", "请输入密码"}, {R.id.et_pwd, "12345", "密码不能小于6位"},
				{R.id.et_pwd, "123456", "请输入正确的真是姓名"}, {R.id.et_name, "王老板", "身份证号码长度应该为18位。"},
				{R.id.et_ID, "532901199003150024", "身份证无效，不是合法的身份证号码。"},
				{R.id.et_ID, "532901199003150023", "请输入正确的客栈名称"}, {R.id.et_innName, "洱海客栈", "请选择需要上传的营业执照"}};
		for (Object[] s : steps) {
			type(a, (Integer) s[0], (String) s[1]);
			a.findViewById(R.id.btn_busin_register).performClick();
			assertEquals(s[2], waitToast());
		}
		pick(a, a.findViewById(R.id.btn_businLicense));
		assertTrue(text(a.getWindow().getDecorView(), R.id.tv_picName).endsWith(".png"));
		// Every local check now passes, and the server refuses the made-up code.
		a.findViewById(R.id.btn_busin_register).performClick();
		assertEquals("验证码错误或已过期", waitToast());
		a.findViewById(R.id.tv_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// The login link opens the login screen and closes registration.
		assertTrue(a.isFinishing());
	}

	@Test
	public void pendingOwnerRevisesRegistration() throws Exception {
		register();
		Intent first = nextStarted(signIn(NEW_OWNER, "123456", true));
		BusinReviseActivity r = start(BusinReviseActivity.class, first);
		View root = r.getWindow().getDecorView();
		assertEquals("王老板", text(root, R.id.et_contact));
		assertEquals("532901199003150023", text(root, R.id.et_ID));
		assertEquals("洱海客栈", text(root, R.id.et_innName));
		ImageView licence = (ImageView) r.findViewById(R.id.iv_licence);
		// The wait ends only once the stored licence has been fetched from the server and decoded
		// into the view.
		waitFor(() -> licence.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) licence.getDrawable()).getBitmap().getWidth() == 1); // the uploaded 1x1 PNG
		type(r, R.id.et_contact, "");
		// Even with an empty contact the screen first asks for confirmation, and the empty field
		// is reported only after pressing yes.
		r.findViewById(R.id.btn_modify_register).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("联系人不能为空", waitToast());
		type(r, R.id.et_contact, "王小二");
		type(r, R.id.et_ID, "530702198001010018");
		type(r, R.id.et_innName, "洱海人家");
		pick(r, r.findViewById(R.id.btn_businLicense));
		r.findViewById(R.id.btn_modify_register).performClick();
		assertEquals("您确定要重新提交资料等待审核吗？", message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("提交成功，请耐心等待审核", waitToast());
		assertTrue(r.isFinishing());
		Intent again = nextStarted(signIn(NEW_OWNER, "123456", true));
		assertEquals("王小二", again.getStringExtra("contact"));
		assertEquals("洱海人家", again.getStringExtra("realName"));
		assertEquals("530702198001010018", again.getStringExtra("ident"));
		// A new pick uploads a new file, so the stored licence name changes.
		assertNotEquals(first.getStringExtra("licence"), again.getStringExtra("licence"));
	}

	@Test
	public void ownerProfileLoadsSavesAndSelectsStoredBank() throws Exception {
		signIn(OWNER, "123456", true);
		// The profile screen takes the owner's id and user name as extras.
		Intent i = new Intent().putExtra("id", "1").putExtra("userName", OWNER);
		BusinessInfoActivity b = start(BusinessInfoActivity.class, i);
		View root = b.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.et_login).equals(OWNER));
		assertEquals("李四", text(root, R.id.et_name));
		assertEquals("花间客栈", text(root, R.id.et_innName));
		assertEquals("6222020000000000001", text(root, R.id.et_account));
		assertEquals("丽江古城支行", text(root, R.id.et_branch));
		type(b, R.id.et_name, "");
		// save_onclick is called directly with a null view, in the form of an onClick handler.
		b.save_onclick(null);
		assertEquals("联系人不能为空", waitToast());
		type(b, R.id.et_name, "李大");
		// With the name fixed, the et_qq field and the bank spinner at position 5 are changed, and
		// the reopened screen must show both.
		type(b, R.id.et_qq, "10001");
		((Spinner) b.findViewById(R.id.et_bankName)).setSelection(5);
		pick(b, ((ViewGroup) b.findViewById(R.id.iv_pic).getParent()).getChildAt(1)); // 上传营业执照
		b.save_onclick(null);
		assertEquals("保存成功", waitToast());
		BusinessInfoActivity again = start(BusinessInfoActivity.class, i);
		View root2 = again.getWindow().getDecorView();
		waitFor(() -> text(root2, R.id.et_login).equals(OWNER));
		ImageView licence = (ImageView) again.findViewById(R.id.iv_pic);
		waitFor(() -> licence.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) licence.getDrawable()).getBitmap().getWidth() == 1); // the picked 1x1 PNG
		// The reopened screen reloads from the server, so these values show the save was stored
		// and not only kept in the view.
		assertEquals("李大", text(root2, R.id.et_name));
		assertEquals("10001", text(root2, R.id.et_qq));
		assertEquals("招商银行", ((Spinner) again.findViewById(R.id.et_bankName)).getSelectedItem());
	}

	@Test
	public void ownerOrderTabsRowsAndCheckIn() throws Exception {
		// This first order is paid and starts today for three nights, and the checks below follow
		// it by its sn.
		String sn = order(0, 3, true);
		// These two orders are one night each, starting in three days: one paid and one unpaid.
		order(3, 4, true);
		order(3, 4, false);
		BusinOrderListActivity a = start(BusinOrderListActivity.class, new Intent().putExtra("status", ""));
		ListView lv = (ListView) a.findViewById(R.id.lstvOrder);
		waitFor(() -> lv.getAdapter() != null);
		// The all tab lists the three orders, the review tab has none, and the payment tab has
		// only the unpaid one.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(0, reload(lv, () -> a.findViewById(R.id.tv_ordera_score).performClick()).getCount());
		assertEquals(1, reload(lv, () -> a.findViewById(R.id.tv_ordera_payment).performClick()).getCount());
		View unpaid = row(lv, 0);
		assertEquals("待付款", text(unpaid, R.id.tv_state));
		// An unpaid order offers neither check-in nor refund.
		assertEquals(View.GONE, unpaid.findViewById(R.id.btn_checkIn).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.btn_refund).getVisibility());
		assertEquals(2, reload(lv, () -> a.findViewById(R.id.tv_ordera_live).performClick()).getCount());
		// The to-stay tab shows the later paid order first. It offers check-in but no refund,
		// while the order that starts today offers both.
		View oneNight = row(lv, 0), paid = row(lv, 1);
		assertEquals(View.VISIBLE, oneNight.findViewById(R.id.btn_checkIn).getVisibility());
		assertEquals(View.GONE, oneNight.findViewById(R.id.btn_refund).getVisibility());
		assertEquals(sn, text(paid, R.id.tv_sn));
		assertEquals("待入住", text(paid, R.id.tv_state));
		assertEquals(TRAVELLER, text(paid, R.id.tv_vip));
		assertEquals("丽江古城花间客栈", text(paid, R.id.tv_hotelName));
		// The row text joins room type, unit price and room count with tab characters.
		assertEquals("房型：双人间\t\t单价：288\t\t数量：2", text(paid, R.id.tv_roomType));
		assertEquals(day(0) + "至" + day(3), text(paid, R.id.tv_inTime));
		// 2 rooms × 288 × 3 nights = 1728.00.
		assertEquals("总金额：1728.00元", text(paid, R.id.tv_money));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_refund).getVisibility());
		View checkIn = paid.findViewById(R.id.btn_checkIn);
		press(dialogAfter(checkIn), DialogInterface.BUTTON_POSITIVE);
		assertEquals("入住编码不能为空", waitToast());
		// Appending a digit makes the code wrong, so the check-in fails.
		AlertDialog d = dialogAfter(checkIn);
		((EditText) shadowOf(d).getView()).setText(server.checkinCode(sn) + "9");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("入住失败！", waitToast());
		AlertDialog ok = dialogAfter(checkIn);
		((EditText) shadowOf(ok).getView()).setText(server.checkinCode(sn));
		// After a correct code the list reloads with one row, showing the checked-in order now
		// awaiting review; refund stays available but check-in is gone.
		assertEquals(1, reload(lv, () -> press(ok, DialogInterface.BUTTON_POSITIVE)).getCount());
		assertEquals("入住成功！", waitToast());
		View stayed = row(lv, 0);
		assertEquals("待点评", text(stayed, R.id.tv_state));
		assertEquals(View.GONE, stayed.findViewById(R.id.btn_checkIn).getVisibility());
		assertEquals(View.VISIBLE, stayed.findViewById(R.id.btn_refund).getVisibility());
	}

	@Test
	public void unsubscribeRefundsPartOfTheStay() throws Exception {
		order(0, 3, true);
		BusinOrderListActivity l = start(BusinOrderListActivity.class, new Intent().putExtra("status", "waitCheckin"));
		ListView lv = (ListView) l.findViewById(R.id.lstvOrder);
		waitFor(() -> lv.getAdapter() != null);
		row(lv, 0).findViewById(R.id.btn_refund).performClick();
		Intent i = nextStarted(l);
		assertEquals(RefundActivity.class.getName(), i.getComponent().getClassName());
		// The refund screen gets the order id, room name, stay dates, unit price and room count,
		// all as strings.
		assertEquals("1", i.getStringExtra("id"));
		assertEquals("双人间", i.getStringExtra("roomName"));
		assertEquals(day(0), i.getStringExtra("sDate"));
		assertEquals(day(3), i.getStringExtra("eDate"));
		assertEquals("288", i.getStringExtra("price"));
		assertEquals("2", i.getStringExtra("rooms"));
		RefundActivity r = start(RefundActivity.class, i);
		View root = r.getWindow().getDecorView();
		// Fields are joined with | so they can be compared at once. The refund date starts at
		// today + 2, one day before the stop date, so one day is refunded: 1 × 288 × 2 rooms =
		// 576.0, which also fills the refund amount.
		assertEquals(day(2) + "|1|576.0|576.0", text(root, R.id.tv_refundTime) + "|" + text(root, R.id.tv_dayCount) + "|"
				+ text(root, R.id.tv_money) + "|" + text(root, R.id.et_refundMoney));
		r.findViewById(R.id.line_refundDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate d1 = LocalDate.now().plusDays(1);
		// updateDate takes a zero-based month.
		picker.updateDate(d1.getYear(), d1.getMonthValue() - 1, d1.getDayOfMonth());
		press(picker, DialogInterface.BUTTON_POSITIVE);
		// Moving the refund date to today + 1 leaves two days: 2 × 288 × 2 = 1152.0.
		assertEquals(day(1) + "|2|1152.0|1152.0", text(root, R.id.tv_refundTime) + "|" + text(root, R.id.tv_dayCount) + "|"
				+ text(root, R.id.tv_money) + "|" + text(root, R.id.et_refundMoney));
		type(r, R.id.et_refundMoney, "");
		r.refund_onclick(null);
		assertEquals("请填写退订金额", waitToast());
		// The amount can differ from the computed value, and 500 is what the list later shows.
		type(r, R.id.et_refundMoney, "500");
		r.refund_onclick(null);
		assertEquals("请填写退订原因", waitToast());
		type(r, R.id.et_reason, "客人提前离店");
		r.refund_onclick(null);
		assertEquals("您确定了吗？", message(dialog()));
		// Pressing yes sends the refund; the screen then shows a toast and closes.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("退订成功", waitToast());
		assertTrue(r.isFinishing());
		BusinOrderListActivity all = start(BusinOrderListActivity.class, new Intent().putExtra("status", ""));
		ListView allList = (ListView) all.findViewById(R.id.lstvOrder);
		waitFor(() -> allList.getAdapter() != null);
		View refunded = row(allList, 0);
		assertEquals("已退款", text(refunded, R.id.tv_state));
		assertEquals("退款金额：500.00", text(refunded, R.id.tv_refundsMoney));
		assertEquals(View.VISIBLE, refunded.findViewById(R.id.tv_refundsMoney).getVisibility());
		// The stay now ends on the refund date, today + 1.
		assertEquals(day(0) + "至" + day(1), text(refunded, R.id.tv_inTime));
		signIn(TRAVELLER, "123456", false);
		OrderListActivity mine = start(OrderListActivity.class, new Intent().putExtra("status", ""));
		ListView mineList = (ListView) mine.findViewById(R.id.lstv_order);
		waitFor(() -> mineList.getAdapter() != null);
		// The traveller's list shows the same refund under its own status text.
		assertEquals("退款成功", text(row(mineList, 0), R.id.tv_status));
	}

	@Test
	public void roomManagerSavesPriceCountOrderAndVisibility() throws Exception {
		signIn(OWNER, "123456", true);
		RoomManagerActivity a = start(RoomManagerActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listV);
		waitFor(() -> lv.getAdapter() != null);
		// The owner's hotel has five room types, and row 2 is set to hidden.
		assertEquals(5, lv.getAdapter().getCount());
		View hidden = row(lv, 2);
		assertEquals("丽江古城花间客栈(单人间|单人床)", text(hidden, R.id.tv_title));
		assertTrue(((RadioButton) hidden.findViewById(R.id.ado_y)).isChecked());
		hidden.findViewById(R.id.btn_save).performClick();
		// Saving the popup without changes still reloads the list, so the wait goes through
		// reload.
		reload(lv, () -> popup().findViewById(R.id.btn_add).performClick());
		assertTrue(((RadioButton) row(lv, 2).findViewById(R.id.ado_y)).isChecked()); // saved unchanged: still hidden
		row(lv, 0).findViewById(R.id.btn_save).performClick();
		View p = popup();
		assertEquals("丽江古城花间客栈(双人间|大床)", text(p, R.id.tv_title));
		// An empty price is refused first, then an empty room count.
		type(p, R.id.et_price, "");
		p.findViewById(R.id.btn_add).performClick();
		assertEquals("房间价格不能为空", waitToast());
		type(p, R.id.et_price, "300");
		type(p, R.id.et_roomNum, "");
		p.findViewById(R.id.btn_add).performClick();
		assertEquals("房间数量不能为空", waitToast());
		type(p, R.id.et_roomNum, "4");
		type(p, R.id.et_order, "1");
		((RadioGroup) p.findViewById(R.id.rg1)).check(R.id.rb1);
		reload(lv, () -> p.findViewById(R.id.btn_add).performClick());
		assertEquals("修改成功", waitToast());
		View saved = row(lv, 0);
		// Price, count and sort order are joined with | to compare the saved row in one go.
		assertEquals("300|4|1", text(saved, R.id.et_price) + "|" + text(saved, R.id.et_num) + "|" + text(saved, R.id.et_order));
		// Checking rb1 in the popup saves the row with ado_y checked.
		assertTrue(((RadioButton) saved.findViewById(R.id.ado_y)).isChecked());
		saved.findViewById(R.id.btn_save).performClick();
		// This time the popup is closed with Back instead of a save, and the list's alpha is
		// checked afterwards.
		backOnPopup();
		assertEquals(1f, lv.getAlpha(), 0); // no longer dimmed
	}

	@Test
	public void ownerWithoutRoomsIsSentToPublish() throws Exception {
		register();
		// The new owner is approved on the server but has published no rooms.
		server.approveProvider(NEW_OWNER);
		signIn(NEW_OWNER, "123456", true);
		RoomManagerActivity a = start(RoomManagerActivity.class, null);
		// With no rooms, the screen shows a dialog, and pressing yes closes the screen.
		waitFor(() -> "没有房源信息，请先去发布！".equals(message(dialog())));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void ownerHotelsListEditAddAndDelete() throws Exception {
		// An unpaid order on hotel 1 stops that hotel from being deleted.
		order(0, 1, false);
		RoomListActivity a = start(RoomListActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listV);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		View first = row(lv, 0);
		// Title, inn name and area are joined with | into one string.
		assertEquals("丽江古城花间客栈|花间客栈|云南省 丽江市", text(first, R.id.tv_title) + "|" + text(first, R.id.tv_realName)
				+ "|" + text(first, R.id.tv_areaName));
		first.findViewById(R.id.btn_edit).performClick();
		Intent edit = nextStarted(a);
		assertEquals(ReleaseRoomActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("id"));
		// add_onclick is called directly. The editor is started with an id to edit a hotel and
		// without one to publish a new one.
		a.add_onclick(null);
		Intent add = nextStarted(a);
		assertEquals(ReleaseRoomActivity.class.getName(), add.getComponent().getClassName());
		assertFalse(add.hasExtra("id"));
		// Delete asks for confirmation first, and the server then refuses hotel 1 because of its
		// unfinished order.
		AlertDialog refused = dialogAfter(first.findViewById(R.id.btn_del));
		assertEquals("您确认要删除吗？", message(refused));
		press(refused, DialogInterface.BUTTON_POSITIVE);
		assertEquals("该客栈还有未完成的订单，不能删除", waitToast());
		AlertDialog d = dialogAfter(row(lv, 1).findViewById(R.id.btn_del));
		// Row 1, the hotel with no orders, is deleted, and the list reloads with only hotel 1.
		assertEquals(1, reload(lv, () -> press(d, DialogInterface.BUTTON_POSITIVE)).getCount());
		assertEquals("删除成功", waitToast());
		assertEquals("丽江古城花间客栈", text(row(lv, 0), R.id.tv_title));
	}

	/** Picks the item with that text in the list dialog. */
	private static void choose(AlertDialog d, String item) {
		// The item's position is found from its text, so the test does not depend on the list's
		// order.
		shadowOf(d).clickOnItem(java.util.Arrays.asList(shadowOf(d).getItems()).indexOf(item));
	}

	@Test
	public void publishNewHotelWithPicturesAndRoomTypes() throws Exception {
		signIn(OWNER, "123456", true);
		ReleaseRoomActivity a = start(ReleaseRoomActivity.class, new Intent());
		// Until the basic info is saved, each later tab answers with a dialog instead of opening.
		for (int tab : new int[]{R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4}) {
			assertEquals("请先添加保存基本信息！", message(dialogAfter(a.findViewById(tab))));
		}
		a.findViewById(R.id.hi_btn_save).performClick();
		assertEquals("请输入酒店名称", waitToast());
		type(a, R.id.hi_et_name, "玉龙雪山下的小院");
		a.findViewById(R.id.hi_btn_save).performClick();
		assertEquals("请选择所在城市", waitToast());
		// The area is chosen in two dialogs: the province list, then the city list once a new
		// dialog replaces it.
		AlertDialog provinces = dialogAfter(a.findViewById(R.id.hi_tv_area));
		choose(provinces, "云南省");
		waitFor(() -> dialog() != provinces);
		choose(dialog(), "丽江市");
		assertEquals("云南省 丽江市", text(a.getWindow().getDecorView(), R.id.hi_tv_area));
		type(a, R.id.hi_et_address, "玉龙县白沙村8号");
		type(a, R.id.hi_et_mobile, "0888-5100002");
		a.findViewById(R.id.hi_btn_save).performClick();
		// Saving the basic info moves to the extended-info tab, and its save button appearing
		// marks the switch.
		waitFor(() -> a.findViewById(R.id.btn_extend) != null);
		type(a, R.id.et_service, "接机");
		type(a, R.id.et_describe, "雪山下的安静小院");
		type(a, R.id.et_rule, "不可带宠物");
		type(a, R.id.et_guide, "丽江机场30公里");
		a.findViewById(R.id.btn_extend).performClick();
		waitFor(() -> a.findViewById(R.id.pm_grid) != null);
		GridView grid = (GridView) a.findViewById(R.id.pm_grid);
		// Each pick uploads one picture, and the grid is awaited at that count. count copies n
		// because a lambda needs an effectively final variable.
		for (int n = 1; n <= 2; n++) {
			pick(a, a.findViewById(R.id.pm_btn_add));
			assertEquals("保存成功", waitToast());
			int count = n;
			waitFor(() -> grid.getAdapter().getCount() == count);
		}
		// Only the first picture is marked as the cover.
		assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.pm_tv_cover).getVisibility());
		assertEquals(View.GONE, row(grid, 1).findViewById(R.id.pm_tv_cover).getVisibility());
		AlertDialog del = dialogAfter(row(grid, 1).findViewById(R.id.pm_btn_del));
		assertEquals("确定删除这张图片吗？", message(del));
		press(del, DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功", waitToast());
		waitFor(() -> grid.getAdapter().getCount() == 1);
		a.findViewById(R.id.pm_btn_next).performClick();
		// The room-type page starts with the no-data view, because the new hotel has no rooms yet.
		waitFor(() -> a.findViewById(R.id.lstv) != null && a.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE);
		ListView rooms = (ListView) a.findViewById(R.id.lstv);
		// The activity's btn_save_rt field opens the add-room popup. Spinner positions 5 and 1
		// come out as 商务间 and 双床, as the row check below shows.
		a.btn_save_rt.performClick();
		((Spinner) popup().findViewById(R.id.et_roomType)).setSelection(5);
		((Spinner) popup().findViewById(R.id.et_bedType)).setSelection(1);
		type(popup(), R.id.et_price, "199");
		type(popup(), R.id.et_roomNum, "3");
		AlertDialog added = dialogAfter(popup().findViewById(R.id.btn_add));
		assertEquals("添加成功", message(added));
		press(added, DialogInterface.BUTTON_POSITIVE); // 继续添加
		((Spinner) popup().findViewById(R.id.et_roomType)).setSelection(10);
		type(popup(), R.id.et_price, "999");
		type(popup(), R.id.et_roomNum, "1");
		((RadioGroup) popup().findViewById(R.id.rg1)).check(R.id.rb1);
		// The negative button ends adding, after which the list reloads with both room types.
		AlertDialog again = dialogAfter(popup().findViewById(R.id.btn_add));
		assertEquals(2, reload(rooms, () -> press(again, DialogInterface.BUTTON_NEGATIVE)).getCount()); // 结束
		View business = row(rooms, 0);
		assertEquals("商务间|双床|199|3", text(business, R.id.et_roomType) + "|" + text(business, R.id.et_bedType) + "|"
				+ text(business, R.id.et_price) + "|" + text(business, R.id.et_roomNum));
		business.findViewById(R.id.btn_edit).performClick();
		// Edit opens the popup filled from the row.
		assertEquals("199", text(popup(), R.id.et_price));
		assertEquals("商务间", ((Spinner) popup().findViewById(R.id.et_roomType)).getSelectedItem());
		type(popup(), R.id.et_price, "179");
		reload(rooms, () -> popup().findViewById(R.id.btn_add).performClick());
		assertEquals("修改成功", waitToast());
		assertEquals("179", text(row(rooms, 0), R.id.et_price));
		assertTrue(((RadioButton) ((RadioGroup) row(rooms, 0).findViewById(R.id.rg1)).getChildAt(2)).isChecked()); // still shown
		// Row 1, the second room type, is deleted, leaving the 179 one.
		AlertDialog delRoom = dialogAfter(row(rooms, 1).findViewById(R.id.btn_del));
		press(delRoom, DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功", waitToast());
		// The count is read without waiting, so the list must already be updated when the toast
		// appears.
		assertEquals(1, rooms.getAdapter().getCount());
		a.btn_save_rt.performClick();
		backOnPopup();
		assertEquals(1f, a.findViewById(R.id.line_alpha).getAlpha(), 0); // no longer dimmed
		a.findViewById(R.id.btn_done).performClick();
		assertTrue(a.isFinishing());
		RoomListActivity mine = start(RoomListActivity.class, null);
		ListView hotels = (ListView) mine.findViewById(R.id.listV);
		waitFor(() -> hotels.getAdapter() != null);
		// The new hotel is the third of the owner's hotels.
		assertEquals("玉龙雪山下的小院", text(row(hotels, 2), R.id.tv_title));
		// Searching for part of its name finds it, priced from its remaining room at 179.
		ListFilterActivity f = start(ListFilterActivity.class, new Intent().putExtra("param_content", "玉龙雪山"));
		ListView found = (ListView) f.findViewById(R.id.lstv);
		waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("玉龙雪山下的小院|179", text(row(found, 0), R.id.tv_name) + "|" + text(row(found, 0), R.id.tv_price));
	}

	@Test
	public void editHotelLoadsAndSavesBasicAndExtendedInfo() throws Exception {
		signIn(OWNER, "123456", true);
		Intent edit = new Intent().putExtra("id", "1");
		ReleaseRoomActivity a = start(ReleaseRoomActivity.class, edit);
		View root = a.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.hi_et_name).equals("丽江古城花间客栈"));
		assertEquals("云南省 丽江市", text(root, R.id.hi_tv_area));
		// The stored hotel's flags load into the two checkboxes.
		assertTrue(((CheckBox) a.findViewById(R.id.hi_cb_heritage)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.hi_cb_regional)).isChecked());
		type(a, R.id.hi_et_brief, "纳西四合院");
		a.findViewById(R.id.hi_btn_save).performClick();
		// The extended fields are filled from the server after the switch, so the wait needs both
		// the view and non-empty text.
		waitFor(() -> a.findViewById(R.id.et_guide) != null && text(root, R.id.et_guide).length() > 0);
		assertEquals("丽江三义机场乘机场大巴到古城口，步行10分钟。", text(root, R.id.et_guide));
		assertEquals("免费接站（古城口）\n代订玉龙雪山门票", text(root, R.id.et_service));
		type(a, R.id.et_rule, "22点后请保持安静");
		a.findViewById(R.id.btn_extend).performClick();
		waitFor(() -> a.findViewById(R.id.pm_grid) != null);
		a.findViewById(R.id.pm_btn_next).performClick();
		waitFor(() -> a.findViewById(R.id.lstv) != null);
		// Counting the visible fragments checks that moving between tabs leaves only the current
		// page shown.
		long shown = a.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isVisible()).count();
		assertEquals(1, shown); // only the room types
		// Back closes the editor, and reopening it shows that the brief and rule edits were
		// stored.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		ReleaseRoomActivity b = start(ReleaseRoomActivity.class, edit);
		View root2 = b.getWindow().getDecorView();
		waitFor(() -> text(root2, R.id.hi_et_brief).equals("纳西四合院"));
		// When editing an existing hotel, tab 2 opens directly.
		b.findViewById(R.id.tv_tab2).performClick();
		waitFor(() -> b.findViewById(R.id.et_rule) != null && text(root2, R.id.et_rule).equals("22点后请保持安静"));
	}

	@Test
	public void hotelEditorRecreatedShowsOneFirstTab() throws Exception {
		signIn(OWNER, "123456", true);
		ActivityController<ReleaseRoomActivity> c = Robolectric.buildActivity(ReleaseRoomActivity.class,
				new Intent().putExtra("id", "1")).setup();
		waitFor(() -> text(c.get().getWindow().getDecorView(), R.id.hi_et_name).length() > 0);
		// recreate rebuilds the activity from saved state, and the fragment manager must then hold
		// exactly one fragment.
		c.recreate();
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count());
	}

	@Test
	public void leavingRoomTypesWhileTheirListFails() throws Exception {
		signIn(OWNER, "123456", true);
		ActivityController<ReleaseRoomActivity> c = Robolectric.buildActivity(ReleaseRoomActivity.class, new Intent()).setup();
		// Setting addId makes the editor treat hotel 1 as saved, so tab 4 opens without the
		// basic-info dialog.
		c.get().addId = "1";
		server.stop();
		c.get().findViewById(R.id.tv_tab4).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions(); // the room types ask for their list
		// The activity is destroyed while its request to the stopped server is still pending.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The loop sleeps up to 1000 × 10 ms, that is 10 s, while the main looper stays idle, and
		// ends once the failed request has posted its answer.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10); // until it fails
		server = BackendServer.start(server.port());
		// Running the posted answer on the destroyed screen must not throw.
		shadowOf(Looper.getMainLooper()).idle(); // its answer arrives: no crash
	}
}
