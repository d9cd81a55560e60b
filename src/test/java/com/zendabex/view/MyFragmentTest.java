/*
 * Tests the personal tab of the main screen: its three order counters, the owner's sales block,
 * sign-out and the version check. counters joins the three counter texts into one string, so a
 * single comparison such as "110" covers all of them. tap clicks a view and returns the latest
 * alert dialog, which the tests then press or inspect. Sessions are set up with signIn, and orders
 * with bookStay and the server's notifyPaid, before the screen starts.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class MyFragmentTest extends AppTest {

	private static String text(MainActivity m, int id) {
		return text(m.getWindow().getDecorView(), id);
	}

	private static Callable<Boolean> counters(MainActivity m, String counts) {
		// Returned as a Callable so the same check can be passed to waitFor or run once with
		// call().
		return () -> counts.equals(text(m, R.id.tv_tips1) + text(m, R.id.tv_tips2) + text(m, R.id.tv_tips3));
	}

	private static AlertDialog tap(MainActivity m, int id) {
		m.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void countersSalesAndLogout() throws Exception {
		signIn("13800000001", "123456", false);
		server.notifyPaid(bookStay(0, 1, 1), "alipay");
		bookStay(0, 1, 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// One paid order and one unpaid order give counts of one, one and zero.
		waitFor(counters(m, "110"));
		assertEquals(View.GONE, m.findViewById(R.id.linear_busin).getVisibility());

		tap(m, R.id.btn_exit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "点击登录/注册".equals(text(m, R.id.tv_logRst)));
		// After sign-out every counter reads zero, and the modify button is hidden.
		assertTrue(counters(m, "000").call());
		assertEquals(View.GONE, m.findViewById(R.id.btn_modify).getVisibility());
		assertFalse(Global.getInstance().userModel.isLogin());
		Intent[] login = new Intent[1];
		// The login screen is started only after the logout answer arrives, so the test waits for
		// an intent instead of taking the next one at once; the array carries it out of the
		// lambda.
		waitFor(() -> (login[0] = nextStarted(m)) != null);
		assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
		start(OrderActivity.class, new Intent().putExtra("hotelId", "1").putExtra("roomId", "1").putExtra("roomNum", "5")
				.putExtra("price", "288").putExtra("startDate", day(0)).putExtra("stopDate", day(1))); // the session has ended
		assertEquals("请先登录", waitToast());

		signIn("13900000001", "123456", true);
		// Pausing and resuming makes the screen refresh for the owner, whose sales show the single
		// paid stay of 288.
		c.pause().resume();
		waitFor(() -> "288.00元".equals(text(m, R.id.tv_salesAmount)));
		assertTrue(counters(m, "110").call());
		assertEquals("花间客栈", text(m, R.id.tv_logRst));
		assertEquals(View.VISIBLE, m.findViewById(R.id.linear_busin).getVisibility());
	}

	@Test
	public void versionCheckUpdateAndRows() throws Exception {
		MainActivity m = start(MainActivity.class, null);
		waitFor(() -> m.findViewById(R.id.tv_new).getVisibility() == View.VISIBLE); // server 1.0.1 > app 100
		AlertDialog d = tap(m, R.id.line_update);
		assertEquals("版本升级", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted(m)) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent's data points to a downloaded file, and an APK is a zip archive, so
		// the file starts with the bytes PK.
		byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
		assertEquals("PK", new String(apk, 0, 2));

		server.setVersion("1.0.0");
		MainActivity n = start(MainActivity.class, null);
		// the tap compares with the last answer, so tap until this screen's check has answered
		waitFor(() -> "您已经是最新版本！".equals(shadowOf(tap(n, R.id.line_update)).getMessage().toString()));
		assertEquals(View.GONE, n.findViewById(R.id.tv_new).getVisibility());
		server.setVersion("1.1"); // one dot
		MainActivity k = start(MainActivity.class, null);
		waitFor(() -> k.findViewById(R.id.tv_new).getVisibility() == View.VISIBLE);

		n.findViewById(R.id.linear_about).performClick();
		assertEquals(AboutActivity.class.getName(), nextStarted(n).getComponent().getClassName());
		n.findViewById(R.id.linear_clear).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted(n).getComponent().getClassName());
	}
}
