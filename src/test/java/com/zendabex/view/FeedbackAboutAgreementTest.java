/*
 * Checks that feedback needs real text and closes on the server's thanks, that the about screen
 * shows the version, and that each register screen's agreement link opens its own agreement text.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class FeedbackAboutAgreementTest extends AppTest {

	@Test
	public void feedbackNeedsTextAndShowsServerAnswer() throws Exception {
		FeedbackActivity a = start(FeedbackActivity.class, null);
		// Text of spaces only counts as empty, so submit only shows a toast and the screen stays
		// open.
		type(a, R.id.et_content, "  ");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入反馈内容", waitToast());
		assertFalse(a.isFinishing());
		type(a, R.id.et_content, "希望可以开发票");
		type(a, R.id.et_contact, "13800000001");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("感谢您的反馈", waitToast());
		assertTrue(a.isFinishing());
	}

	private static View agreementFrom(Class<? extends Activity> register) {
		Activity a = start(register, null);
		a.findViewById(R.id.tv_agreement).performClick();
		// The intent the register screen started is replayed to launch UserAgreementActivity, so
		// its flag extra decides which title and text appear.
		return start(UserAgreementActivity.class, nextStarted(a)).getWindow().getDecorView();
	}

	@Test
	public void aboutShowsVersionAndAgreementShowsTextForItsSide() {
		assertEquals("版本 1.0.0", text(start(AboutActivity.class, null).getWindow().getDecorView(), R.id.tv_version));
		View user = agreementFrom(RegisterActivity.class);
		assertEquals("用户服务协议", text(user, R.id.tv_title));
		assertEquals(user.getResources().getString(R.string.agreement_user), text(user, R.id.tv_content));
		View owner = agreementFrom(BusinRegisterActivity.class);
		assertEquals("商家服务条款", text(owner, R.id.tv_title));
		assertEquals(owner.getResources().getString(R.string.agreement_owner), text(owner, R.id.tv_content));
	}
}
