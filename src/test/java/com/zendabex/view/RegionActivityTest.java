/*
 * Robolectric tests of the city picker. The first test checks that two cities are listed, and that
 * tapping the second one finishes the screen with result code 1 and that city's name and id as
 * extras. The second suspends an owner first, then expects an empty list and a visible no-data
 * label.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class RegionActivityTest extends AppTest {

	@Test
	public void listsCitiesAndTapReturnsTheCity() throws Exception {
		RegionActivity a = start(RegionActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.lstv_city);
		// The adapter is set only after an asynchronous load, so the test waits for it before
		// counting rows.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		assertEquals("云南省 丽江市", list.getAdapter().getItem(0));
		assertEquals("云南省 大理白族自治州", list.getAdapter().getItem(1));
		assertEquals(View.GONE, a.findViewById(R.id.tv_noData).getVisibility());
		shadowOf(list).performItemClick(1);
		assertEquals(1, shadowOf(a).getResultCode());
		Intent city = shadowOf(a).getResultIntent();
		assertEquals("大理白族自治州", city.getStringExtra("cityName"));
		assertEquals("532900", city.getStringExtra("cityId"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void noCitiesShowsNoData() throws Exception {
		server.suspendProvider("13900000001");
		RegionActivity a = start(RegionActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.lstv_city);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_noData).getVisibility());
	}
}
