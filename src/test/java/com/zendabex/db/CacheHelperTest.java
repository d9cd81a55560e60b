/*
 * Checks that CacheHelper keys stored JSON by URL with the accessToken parameter ignored wherever
 * it sits, that a later write replaces an earlier one, and that clear empties the cache. Reads
 * arrive through a Handler, so each check waits on the main looper.
 */
package com.zendabex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;

import com.zendabex.view.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CacheHelperTest extends AppTest {

	private static final String URL = "http://127.0.0.1/front/hotel/queryHotels.do?page=1";

	@Test
	public void storesByUrlWithoutAccessTokenAndClears() throws Exception {
		CacheHelper cache = CacheHelper.init(RuntimeEnvironment.getApplication());
		cache.setJson(URL + "&accessToken=a1", "{\"total\":2}");
		// The write used token a1 and the read uses b2, so this hit shows that the token is not
		// part of the key.
		waitFor(() -> "{\"total\":2}".equals(get(cache, URL + "&accessToken=b2")));
		assertNull(get(cache, "http://127.0.0.1/front/hotel/queryHotels.do?page=2"));
		// A second answer for the same resource replaces the first; the token may also sit before other params.
		cache.setJson("http://127.0.0.1/front/hotel/queryHotels.do?accessToken=c3&page=1", "{\"total\":3}");
		waitFor(() -> "{\"total\":3}".equals(get(cache, URL)));
		cache.clear();
		waitFor(() -> get(cache, URL) == null);
	}

	/** What getJson hands to its handler. */
	private static String get(CacheHelper cache, String url) throws Exception {
		// Slot 0 takes the delivered obj and slot 1 marks that a message came at all, so a cache
		// miss (null) can be told apart from no answer yet.
		Object[] got = {null, false};
		cache.getJson(url, new Handler(Looper.getMainLooper(), m -> {
			got[0] = m.obj;
			got[1] = true;
			return true;
		}));
		waitFor(() -> (Boolean) got[1]);
		return (String) got[0];
	}
}
