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

import java.util.concurrent.Callable;

/** Base of the app's tests: a backend replacement for each test class, reset to its seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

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

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
