/*
 * Exercises LoginActivity: a traveller signing in from MainActivity's page, the input checks and
 * refusals in their order, an owner signing in, and a pending owner being sent to
 * BusinReviseActivity instead of signed in. Each success is checked through the result code, the
 * global user model and the preferences, which keep no password.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zendabex.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class LoginActivityTest extends AppTest {

	@Test
	public void travellerLogsInFromMyPage() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		m.findViewById(R.id.linear_logRst).performClick();
		Intent login = nextStarted(m);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// MainActivity is paused before login and resumed after it, so its header is read after
		// onResume with the new session.
		c.pause();
		LoginActivity a = tapLogin(login, "13800000001", "123456", false);
		waitFor(a::isFinishing);
		// A traveller sign-in returns result code 1 with the real name as an extra. The user model
		// then holds flag 1, id "1" and the number as user name.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("张三", shadowOf(a).getResultIntent().getStringExtra("realName"));
		UserModel u = Global.getInstance().userModel;
		assertTrue(u.isLogin());
		assertEquals(1, u.getFlag());
		assertEquals("1", u.getId());
		assertEquals("13800000001", u.getUserName());
		assertFalse(a.getSharedPreferences("zendabex_prefs", 0).contains("password")); // no password kept
		c.resume();
		assertEquals("张三", text(m.getWindow().getDecorView(), R.id.tv_logRst));
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_modify).getVisibility());
	}

	@Test
	public void inputChecksAndRefusals() throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		View login = a.findViewById(R.id.btn_login), owner = a.findViewById(R.id.btn_busin_login);
		// The checks run in order: empty name, then format (ten digits fail on either button),
		// then empty password, then the server's answer.
		login.performClick();
		assertEquals("用户名不能为空！", waitToast());
		type(a, R.id.et_login, "1380000000");
		owner.performClick();
		assertEquals("请输入正确的用户名！", waitToast());
		type(a, R.id.et_login, "13800000001");
		login.performClick();
		assertEquals("密码不能为空！", waitToast());
		type(a, R.id.et_pwd, "654321");
		login.performClick();
		assertEquals("密码错误", waitToast());
		type(a, R.id.et_pwd, "123456");
		// Each side's server check knows only its own accounts, so a traveller number is unknown
		// to owner login and the reverse.
		owner.performClick(); // a traveller account is no owner account
		assertEquals("用户不存在", waitToast());
		type(a, R.id.et_login, "13900000001");
		login.performClick();
		assertEquals("用户不存在", waitToast());
		type(a, R.id.et_pwd, "654321");
		owner.performClick();
		assertEquals("密码错误", waitToast());
		assertFalse(a.isFinishing());
		assertFalse(Global.getInstance().userModel.isLogin());
	}

	@Test
	public void ownerLoginAndPendingOwner() throws Exception {
		LoginActivity a = signIn("13900000001", "123456", true);
		// An owner sign-in returns result code 2. The model holds flag 2, the inn name as real
		// name and the licence path as head portrait.
		assertEquals(2, shadowOf(a).getResultCode());
		UserModel u = Global.getInstance().userModel;
		assertEquals(2, u.getFlag());
		assertEquals("花间客栈", u.getRealName());
		assertEquals("upload/businessLicence/1/1.jpg", u.getHeadPortrait());
		assertFalse(a.getSharedPreferences("zendabex_prefs", 0).contains("password"));

		// an owner registered through BusinRegisterActivity waits for approval
		BusinRegisterActivity r = start(BusinRegisterActivity.class, null);
		type(r, R.id.et_login, "13900000002");
		r.findViewById(R.id.ib_code).performClick();
		waitToast();
		type(r, R.id.et_code, server.lastSmsCode("13900000002"));
		type(r, R.id.et_pwd, "123456");
		type(r, R.id.et_name, "王五");
		type(r, R.id.et_ID, "11010519491231002X");
		type(r, R.id.et_innName, "苍山客栈");
		File licence = new File(r.getCacheDir(), "licence.jpg");
		Files.write(licence.toPath(), "licence".getBytes());
		// Feeds the photo picker's answer as a file Uri to a small cache file, so the licence-pick
		// path runs without a gallery.
		shadowOf(r).callOnActivityResult(BusinRegisterActivity.SELECT_PIC_BY_PICK_PHOTO, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(licence)));
		r.findViewById(R.id.btn_busin_register).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		LoginActivity p = tapLogin(null, "13900000002", "123456", true);
		Intent[] revise = new Intent[1];
		// The assignment inside the lambda keeps the intent, because nextStarted consumes it and a
		// second call would return null.
		waitFor(() -> (revise[0] = nextStarted(p)) != null);
		// The pending owner's login opens BusinReviseActivity with the registered details, and the
		// login screen stays open.
		assertEquals(BusinReviseActivity.class.getName(), revise[0].getComponent().getClassName());
		assertNotNull(revise[0].getStringExtra("id"));
		assertEquals("11010519491231002X", revise[0].getStringExtra("ident"));
		assertEquals("苍山客栈", revise[0].getStringExtra("realName"));
		assertEquals("王五", revise[0].getStringExtra("contact"));
		assertTrue(revise[0].getStringExtra("licence").startsWith("upload/businessLicence/"));
		assertFalse(p.isFinishing());
	}
}
