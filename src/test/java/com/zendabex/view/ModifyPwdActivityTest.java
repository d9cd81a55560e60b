/*
 * Drives the change-password screen with the shared AppTest helpers, first signed out and then
 * signed in and opened from the main screen's modify button. Each submit fills all three fields
 * and taps the button. The toasts show the order of the checks: old password, new password,
 * six-character minimum, matching confirmation, and then the server's check of the old password.
 * After a successful change the old password is refused at login and the new one signs in.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class ModifyPwdActivityTest extends AppTest {

	/** Types the three fields and taps 确认修改 (the button after the confirmation field). */
	private static void submit(ModifyPwdActivity a, String old, String pwd, String pwd1) {
		type(a, R.id.et_oldPwd, old);
		type(a, R.id.et_newPwd, pwd);
		type(a, R.id.et_newPwd1, pwd1);
		// The confirm button is found as the next sibling of the confirmation field in its parent,
		// so this helper depends on that layout order.
		View confirm = a.findViewById(R.id.et_newPwd1);
		ViewGroup form = (ViewGroup) confirm.getParent();
		form.getChildAt(form.indexOfChild(confirm) + 1).performClick();
	}

	@Test
	public void changePasswordThenLogIn() throws Exception {
		ModifyPwdActivity a = start(ModifyPwdActivity.class, null);
		submit(a, "123456", "654321", "654321");
		assertEquals("请检测，用户未登录", waitToast());

		signIn("13800000001", "123456", false);
		MainActivity m = start(MainActivity.class, null);
		m.findViewById(R.id.btn_modify).performClick();
		Intent open = nextStarted(m);
		assertEquals(ModifyPwdActivity.class.getName(), open.getComponent().getClassName());
		a = start(ModifyPwdActivity.class, open);
		submit(a, "", "", "");
		assertEquals("您输入的原始密码", waitToast());
		submit(a, "123456", "", "");
		assertEquals("请输入您的新密码", waitToast());
		submit(a, "123456", "65432", "65432");
		assertEquals("密码不能小于6位！", waitToast());
		submit(a, "123456", "654321", "654320");
		assertEquals("您两次输入的密码不一致", waitToast());
		submit(a, "111111", "654321", "654321");
		assertEquals("原密码错误", waitToast());
		assertFalse(a.isFinishing()); // the user can correct the input

		a = start(ModifyPwdActivity.class, open);
		submit(a, "123456", "654321", "654321");
		assertEquals("密码修改成功", waitToast());
		assertTrue(a.isFinishing());

		LoginActivity l = tapLogin(null, "13800000001", "123456", false);
		assertEquals("密码错误", waitToast());
		type(l, R.id.et_pwd, "654321");
		l.findViewById(R.id.btn_login).performClick();
		waitFor(l::isFinishing);
	}
}
