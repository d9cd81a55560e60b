/*
 * Drives the registration screen from start to finish. Each input check is tripped in turn and its
 * toast compared. Then a code is requested and the button's countdown is stepped on the main
 * looper. A wrong code is refused with the screen left open, the right one registers and closes
 * it, and the new account finally signs in.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

import java.time.Duration;

public class RegisterActivityTest extends AppTest {

	@Test
	public void registerWithCodeThenLogIn() throws Exception {
		RegisterActivity a = start(RegisterActivity.class, null);
		Button code = (Button) a.findViewById(R.id.ib_code);
		View submit = a.findViewById(R.id.btn_login);
		// Ten digits, one short of a mobile number, so both the code button and submit must refuse
		// it.
		type(a, R.id.ed_login, "1380000000");
		code.performClick();
		assertEquals("您输入的手机号码不正确", waitToast());
		submit.performClick();
		assertEquals("您输入的手机号码不正确", waitToast());
		type(a, R.id.ed_login, "13800000001");
		code.performClick();
		assertEquals("该手机号已注册", waitToast());
		type(a, R.id.ed_login, "13800000002");
		submit.performClick();
		assertEquals("请输入验证码", waitToast());
		type(a, R.id.et_code, "1");
		submit.performClick();
		assertEquals("请输入密码", waitToast());
		type(a, R.id.et_pwd, "65432");
		submit.performClick();
		assertEquals("密码不能小于6位", waitToast());
		type(a, R.id.et_pwd, "654321");

		code.performClick();
		assertEquals("验证码已发送", waitToast());
		String sms = server.lastSmsCode("13800000002");
		assertNotNull(sms);
		// After 1.5 s of main-looper time the label is expected to show 59 and the button to be
		// disabled; another 60 s restores its idle text and clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("59s秒后可重新发送", code.getText().toString());
		assertFalse(code.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isClickable());

		// Appending a digit makes the code wrong, and the screen must stay open so the user can
		// try again.
		type(a, R.id.et_code, sms + "0");
		submit.performClick();
		assertEquals("验证码错误或已过期", waitToast());
		assertFalse(a.isFinishing());
		type(a, R.id.et_code, sms);
		submit.performClick();
		assertEquals("注册成功", waitToast());
		assertTrue(a.isFinishing());

		LoginActivityTest.signIn("13800000002", "654321", false);
		assertEquals("13800000002", Global.getInstance().userModel.getUserName());
	}
}
