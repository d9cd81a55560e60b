/*
 * Drives DetailActivity against the seeded backend. It checks the header, the ratings, the
 * facilities grid, the text sections, the default dates, the room rows, the map marker and the
 * navigation dialog, and where booking leads when signed out, as a traveller and as an owner. The
 * last test fills a room, sees the refusal, then moves check-in a day later and waits for the
 * rooms to reload.
 */
package com.zendabex.view;

import static com.zendabex.view.OrderActivityTest.TODAY;
import static com.zendabex.view.OrderActivityTest.TOMORROW;
import static com.zendabex.view.OrderActivityTest.book;
import static com.zendabex.view.OrderActivityTest.detail;
import static com.zendabex.view.OrderActivityTest.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.zendabex.utils.NativeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class DetailActivityTest extends AppTest {

	static void roomShows(DetailActivity d, int i, String name, String left, String price) {
		View row = room(d, i);
		// Joining the three texts makes a failure show the whole row at once, for example expected
		// "双人间剩5间288".
		assertEquals(name + left + price, text(row, R.id.tv_house) + text(row, R.id.tv_roomNum) + text(row, R.id.tv_price));
	}

	@Test
	public void showsHotelRoomsAndMapAndSignedOutBookingAsksToLogIn() throws Exception {
		DetailActivity d = detail();
		View v = d.getWindow().getDecorView();
		waitFor(() -> "丽江古城花间客栈".equals(text(v, R.id.tv_title)));
		assertEquals("云南省丽江市古城区五一街文治巷12号", text(v, R.id.tv_address));
		assertEquals("1/2", text(v, R.id.tv_index));
		// The seed hotel has zero reviews, so the average, the count, every rating bar and the
		// rating3 count all read zero.
		assertEquals("0", text(v, R.id.tv_averageRating));
		assertEquals("0", text(v, R.id.tv_reviews));
		for (int id : new int[]{R.id.rating0, R.id.rating1, R.id.rating2, R.id.rating3})
			assertEquals(0, ((ProgressBar) d.findViewById(id)).getProgress());
		assertEquals("0", text(v, R.id.tv_rating3));
		GridView grid = (GridView) d.findViewById(R.id.grdv_facilities);
		assertEquals(5, grid.getCount());
		assertEquals("茶室", text(grid.getAdapter().getView(4, null, grid), R.id.tv_title));
		assertEquals("免费接站（古城口）\n代订玉龙雪山门票", text(v, R.id.tv_additionalServices));
		assertTrue(text(v, R.id.tv_description).startsWith("三坊一照壁的纳西院落"));
		assertTrue(text(v, R.id.tv_hotTip).startsWith("入住时间14:00以后"));
		assertTrue(text(v, R.id.tv_traffic).startsWith("丽江三义机场"));
		// With no date extras, the stay defaults to the strings held in OrderActivityTest's TODAY
		// and TOMORROW.
		assertEquals(TODAY, text(v, R.id.tv_startTime));
		assertEquals(TOMORROW, text(v, R.id.tv_endTime));
		assertEquals(2, ((ListView) d.findViewById(R.id.lstv_house)).getCount());
		roomShows(d, 0, "双人间", "剩5间", "288");
		roomShows(d, 1, "豪华间", "剩2间", "588");

		MarkerOptions marker = (MarkerOptions) ((MapView) d.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		assertEquals(26.8721, marker.getPosition().latitude, 1e-9);
		assertEquals(100.2352, marker.getPosition().longitude, 1e-9);
		d.findViewById(R.id.btn_navigation).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof NativeDialog && ShadowDialog.getLatestDialog().isShowing());

		assertEquals(LoginActivity.class.getName(), book(d, 0).getComponent().getClassName());

		// An empty intent makes the screen reopen the hotel opened last, so the same title appears
		// without an id.
		DetailActivity again = start(DetailActivity.class, new Intent()); // no id: the hotel last opened
		waitFor(() -> "丽江古城花间客栈".equals(text(again.getWindow().getDecorView(), R.id.tv_title)));
	}

	@Test
	public void travellerBooksWithTheRoomAndDatesOwnerCannotBook() throws Exception {
		signIn(TRAVELLER, "123456", false);
		// Booking the second row forwards hotel 1, room 2, its 2 rooms left as roomNum, the price
		// 588 and the screen's dates as extras.
		Intent order = book(detail(), 1);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("hotelId"));
		assertEquals("2", order.getStringExtra("roomId"));
		assertEquals("2", order.getStringExtra("roomNum"));
		assertEquals("588", order.getStringExtra("price"));
		assertEquals(TODAY, order.getStringExtra("startDate"));
		assertEquals(TOMORROW, order.getStringExtra("stopDate"));

		signIn(OWNER, "123456", true);
		// Once the owner is signed in, the order link on the room row is INVISIBLE, so the owner
		// has no way to book.
		assertEquals(View.INVISIBLE, room(detail(), 0).findViewById(R.id.tv_order).getVisibility());
	}

	@Test
	public void fullRoomIsRefusedAndALaterCheckInReloadsRooms() throws Exception {
		signIn(TRAVELLER, "123456", false);
		// After this order, a freshly opened detail screen shows the second room with none left
		// for today.
		OrderActivityTest.started(OrderActivityTest.submit(book(detail(), 1), 2));
		DetailActivity d = detail();
		roomShows(d, 1, "豪华间", "剩0间", "588");
		room(d, 1).findViewById(R.id.tv_order).performClick();
		assertEquals("该房间已满", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The full room is refused with an alert, and no screen is started.
		assertNull(nextStarted(d));

		d.findViewById(R.id.line_in).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate in = LocalDate.now().plusDays(1);
		// DatePicker months are zero-based, which is why getMonthValue() - 1 is passed. The
		// check-in chosen is tomorrow.
		picker.updateDate(in.getYear(), in.getMonthValue() - 1, in.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's date callback run before the labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		View v = d.getWindow().getDecorView();
		// The start label joins the picked year, month and day without zero padding (month 3 shows
		// as 3). The end label is the next day in padded yyyy-MM-dd.
		assertEquals(in.getYear() + "-" + in.getMonthValue() + "-" + in.getDayOfMonth(), text(v, R.id.tv_startTime));
		assertEquals(in.plusDays(1).toString(), text(v, R.id.tv_endTime));
		// Today's order does not cover tomorrow, so after the reload the second room shows 2 left
		// again.
		waitFor(() -> text(room(d, 1), R.id.tv_roomNum).equals("剩2间"));
	}
}
