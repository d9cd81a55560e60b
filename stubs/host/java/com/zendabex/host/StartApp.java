/*
 * Runs MainActivity under Robolectric against a backend on the port after the colon in hotel.host,
 * idles the main looper until the hot list fills (failing after 10 s), prints each row's name and
 * saves a PNG.
 */
package com.zendabex.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.backend.BackendServer;
import com.zendabex.view.MainActivity;
import com.zendabex.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Stands in for the device: starts the backend replacement, launches MainActivity under Robolectric,
 * prints the rows of the hot list the main screen shows and writes a screenshot (system property "screenshot").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String host = System.getProperty("hotel.host");
		BackendServer server = BackendServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.lstv);
			long deadline = System.currentTimeMillis() + 10000;
			while (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
				if (System.currentTimeMillis() > deadline) throw new AssertionError("the hot list stayed empty");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.tv_longName)).getText());
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + System.getProperty("screenshot"));
		} finally {
			server.stop();
		}
	}
}
