/*
 * Pins down the utilities and widgets the screens rely on: ID-number messages, the date helpers,
 * PayResult parsing, OkHttpClientManager callbacks, the picture popup's rows and FlowRadioGroup
 * wrapping. Only the HTTP test talks to the backend.
 */
package com.zendabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RadioGroup;

import com.squareup.okhttp.Request;
import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.DateTimeUtils;
import com.zendabex.utils.IDCardValidate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the helper-written utilities and widgets the screens rest on. */
public class HelperRulesTest extends AppTest {

	@Test
	public void idCardValidate() throws Exception {
		// A lowercase final x is accepted, since an empty message means valid. Changing only the
		// last character gives the invalid-number message, day 31 of month 02 fails the birthday
		// check, and 17 characters fail the length check.
		assertEquals("", IDCardValidate.IDCardValidate("11010519491231002x"));
		assertEquals("身份证无效，不是合法的身份证号码。", IDCardValidate.IDCardValidate("110105194912310021"));
		assertEquals("身份证生日无效。", IDCardValidate.IDCardValidate("11010519490231002X"));
		assertEquals("身份证号码长度应该为18位。", IDCardValidate.IDCardValidate("11010519491231002"));
	}

	@Test
	public void dateTimeUtils() {
		// The leap day is counted, giving 2.
		assertEquals(2, DateTimeUtils.differDateToDay("2024-02-28", "2024-03-01"));
		// compare_date returns 1 only when the first date is earlier. Later and equal both give 0,
		// and padded and unpadded forms count as the same day.
		assertEquals(1, DateTimeUtils.compare_date("2024-3-5", "2024-03-10"));
		assertEquals(0, DateTimeUtils.compare_date("2024-03-10", "2024-3-5"));
		assertEquals(0, DateTimeUtils.compare_date("2024-03-05", "2024-3-5"));
		// getNextDay rolls over the end of a month. formatData drops the time and zero-pads the
		// month and day.
		assertEquals("2024-02-01", DateTimeUtils.getNextDay("2024-01-31", "1"));
		assertEquals("2024-03-05", DateTimeUtils.formatData("2024-3-5 12:30:00"));
	}

	@Test
	public void payResultReadsStatusAndResult() {
		// Each value sits in braces. getResult strips only the outer pair and keeps the JSON's own
		// braces.
		PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={{\"code\":\"10000\"}}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("{\"code\":\"10000\"}", r.getResult());
	}

	@Test
	public void okHttpSendsNullAsEmptyAndReportsHttpErrors() throws Exception {
		String[] got = new String[2];
		OkHttpClientManager.ResultCallback<String> cb = new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				got[1] = e.getMessage();
			}

			@Override
			public void onResponse(String response) {
				got[0] = response;
			}
		};
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().Hotels_URL, cb, new Param("content", null));
		waitFor(() -> got[0] != null);
		assertTrue(got[0], got[0].contains("\"total\":2"));
		// An unknown path ends in onError, whose message contains the HTTP status 404.
		OkHttpClientManager.postAsyn(RequestUrl._URL + "front/none.do", cb);
		waitFor(() -> got[1] != null);
		assertTrue(got[1], got[1].contains("404"));
	}

	@Test
	public void selectPicPopupWiresEveryRow() {
		List<Integer> clicked = new ArrayList<>();
		SelectPicPopupWindow w = new SelectPicPopupWindow(start(Activity.class, null), v -> clicked.add(v.getId()));
		List<Integer> rows = Arrays.asList(R.id.line_take_photo, R.id.line_pick_photo, R.id.line_cancel);
		for (int id : rows) w.getContentView().findViewById(id).performClick();
		assertEquals(rows, clicked);
	}

	@Test
	public void flowRadioGroupWrapsToSecondRow() {
		FlowRadioGroup g = new FlowRadioGroup(start(Activity.class, null), null);
		for (int i = 0; i < 3; i++) g.addView(new View(g.getContext()), new RadioGroup.LayoutParams(40, 20));
		// In 100 px, two 40-wide children fit the first row at left 0 and 40. The third would end
		// at 120, so it wraps to left 0, top 20, and the group is 40 tall.
		g.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		g.layout(0, 0, 100, g.getMeasuredHeight());
		assertEquals(40, g.getMeasuredHeight());
		assertEquals(40, g.getChildAt(1).getLeft());
		assertEquals(0, g.getChildAt(2).getLeft());
		assertEquals(20, g.getChildAt(2).getTop());
	}
}
