package com.zendabex.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendabex.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.Callable;

/** Base of the app's tests: a backend replacement for each test class, reset to its seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String TRAVELLER = "13800000001", OWNER = "13900000001";

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		String host = System.getProperty("hotel.host");
		server = BackendServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetServer() {
		server.reset();
		ShadowToast.reset();
	}

	/** Runs the main looper until the condition holds (network answers arrive on it), or fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (!condition.call()) {
			assertTrue("timed out", System.nanoTime() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for a toast, returns its text and forgets it. */
	protected static String waitToast() throws Exception {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** yyyy-MM-dd of the day n days from today. */
	protected static String day(int n) {
		return LocalDate.now().plusDays(n).toString();
	}

	/** Fills the login screen started with intent and taps 登录 or, for an owner, 商家登录. */
	protected static LoginActivity tapLogin(Intent intent, String user, String pwd, boolean owner) {
		LoginActivity a = start(LoginActivity.class, intent);
		while (nextStarted(a) != null) ; // started screens are recorded app-wide: forget earlier ones
		type(a, R.id.et_login, user);
		type(a, R.id.et_pwd, pwd);
		a.findViewById(owner ? R.id.btn_busin_login : R.id.btn_login).performClick();
		return a;
	}

	/** Signs in through LoginActivity; waits until it closes or opens another screen. */
	protected static LoginActivity signIn(String user, String pwd, boolean owner) throws Exception {
		LoginActivity a = tapLogin(null, user, pwd, owner);
		waitFor(() -> a.isFinishing() || shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}

	/** The signed-in traveller books rooms of room 1 (双人间, 288) of hotel 1 from day(from) to day(to) through
	 *  OrderActivity, started as DetailActivity starts it; returns the order's sn. */
	protected static String bookStay(int from, int to, int rooms) throws Exception {
		OrderActivity o = start(OrderActivity.class, new Intent().putExtra("hotelId", "1").putExtra("roomId", "1")
				.putExtra("roomNum", "5").putExtra("price", "288").putExtra("startDate", day(from))
				.putExtra("stopDate", day(to)));
		waitFor(() -> text(o.getWindow().getDecorView(), R.id.et_mobile).length() == 11);
		type(o, R.id.et_comeNames, "张三");
		type(o, R.id.et_remark, "安静");
		((TextView) o.findViewById(R.id.tv_arriveTime)).setText("20:00");
		for (int i = 1; i < rooms; i++) o.findViewById(R.id.btn_plus).performClick();
		o.findViewById(R.id.btn_submit).performClick();
		waitFor(o::isFinishing);
		return nextStarted(o).getStringExtra("sn");
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
