/*
 * Runs the password reset for each side, starting from the login screen's links. Code requests
 * check the number's format and that the account exists on that side. Submit checks the code, the
 * password length and the repeat. Afterwards the new password signs in, and the other side's
 * account keeps its old password.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class ForgetPwdActivityTest extends AppTest {

	/** Opens ForgetPwdActivity from the login screen's link. */
	private static ForgetPwdActivity open(int link) {
		LoginActivity l = start(LoginActivity.class, null);
		l.findViewById(link).performClick();
		return start(ForgetPwdActivity.class, nextStarted(l));
	}

	@Test
	public void travellerResetsPasswordAndLogsIn() throws Exception {
		ForgetPwdActivity a = open(R.id.tv_resetPwd);
		// The traveller link passes flag as the string "1".
		assertEquals("1", a.getIntent().getStringExtra("flag"));
		View code = a.findViewById(R.id.ib_code), submit = a.findViewById(R.id.btn_submit);
		type(a, R.id.et_mobile, "1380000000");
		code.performClick();
		assertEquals("您输入的手机号码不正确", waitToast());
		type(a, R.id.et_mobile, "13900000001"); // an owner, not a traveller
		code.performClick();
		assertEquals("用户不存在", waitToast());
		type(a, R.id.et_mobile, "13800000001");
		submit.performClick();
		assertEquals("请输入验证码", waitToast());
		code.performClick();
		assertEquals("验证码已发送", waitToast());
		// The code is taken from the test backend's record of the last SMS sent to that number.
		type(a, R.id.et_code, server.lastSmsCode("13800000001"));
		type(a, R.id.et_pwd, "65432");
		submit.performClick();
		// Five characters are refused, so six is the minimum length.
		assertEquals("密码不能小于6位", waitToast());
		type(a, R.id.et_pwd, "654321");
		type(a, R.id.et_pwd1, "654320");
		submit.performClick();
		assertEquals("两次输入的密码不一致", waitToast());
		type(a, R.id.et_pwd1, "654321");
		submit.performClick();
		assertEquals("密码重置成功", waitToast());
		assertTrue(a.isFinishing());

		LoginActivity l = tapLogin(null, "13800000001", "123456", false);
		// After the reset the old password is refused, and the new one then signs in.
		assertEquals("密码错误", waitToast());
		type(l, R.id.et_pwd, "654321");
		l.findViewById(R.id.btn_login).performClick();
		waitFor(l::isFinishing);
	}

	@Test
	public void ownerResetsPasswordAndLogsIn() throws Exception {
		ForgetPwdActivity a = open(R.id.tv_resetPwd1);
		assertEquals("商家找回密码", text(a.getWindow().getDecorView(), R.id.tv_title));
		type(a, R.id.et_mobile, "13800000001"); // a traveller, not an owner
		a.findViewById(R.id.ib_code).performClick();
		assertEquals("用户不存在", waitToast());
		type(a, R.id.et_mobile, "13900000001");
		a.findViewById(R.id.ib_code).performClick();
		assertEquals("验证码已发送", waitToast());
		type(a, R.id.et_code, server.lastSmsCode("13900000001"));
		type(a, R.id.et_pwd, "654321");
		type(a, R.id.et_pwd1, "654321");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码重置成功", waitToast());

		LoginActivity l = signIn("13900000001", "654321", true);
		// Owner sign-in ends with result code 2.
		assertEquals(2, shadowOf(l).getResultCode());
		signIn("13800000001", "123456", false); // the traveller's password is untouched
	}
}
