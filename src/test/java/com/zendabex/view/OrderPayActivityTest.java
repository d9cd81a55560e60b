/*
 * Pays for a one-room, one-night booking of the 288 room, reached through OrderActivityTest's
 * helpers. Paying with no method chosen shows an alert. The cbox_wx option ends in a
 * client-not-installed toast and the cbox_zfb option in a payment-failed toast.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderPayActivityTest extends AppTest {

	@Test
	public void showsOrderAndPaysOnlyWithAChosenMethod() throws Exception {
		signIn(TRAVELLER, "123456", false);
		OrderPayActivity p = start(OrderPayActivity.class,
				OrderActivityTest.started(OrderActivityTest.submit(OrderActivityTest.book(OrderActivityTest.detail(), 0), 1)));
		View v = p.getWindow().getDecorView();
		assertEquals("丽江古城花间客栈", text(v, R.id.tv_name));
		assertEquals("双人间x1间", text(v, R.id.tv_house));
		assertEquals("入住时间：1天", text(v, R.id.tv_startTime));
		assertEquals("288.00", text(v, R.id.tv_price));
		assertEquals("288.00", text(v, R.id.tv_money));

		// The alert is read straight after the click, so it appears without waiting on the server.
		p.findViewById(R.id.btn_pay).performClick();
		assertEquals("请选择一种支付方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		p.findViewById(R.id.cbox_wx).performClick();
		p.findViewById(R.id.btn_pay).performClick();
		assertEquals("微信客户端版本过低或未安装", waitToast());
		p.findViewById(R.id.cbox_zfb).performClick();
		p.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付失败", waitToast());
	}
}
