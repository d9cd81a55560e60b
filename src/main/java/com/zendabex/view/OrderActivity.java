/*
 * Collects the details for one room booking, shows the running price, and turns a submit into an
 * order that is handed to the payment screen. onCreate reads the intent extras and derives the
 * night count, initWidget binds the views and draws the date, price and total lines, and
 * getOrderInfo fills the hotel header asynchronously. A submit runs validate, then checkOrder,
 * whose success alone calls createOrder, whose success opens OrderPayActivity. The rooms counter
 * is shared by the +/- buttons, the total and both requests. One progress dialog is opened in
 * checkOrder and closed by whichever callback ends that chain.
 */
package com.zendabex.view;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.OkHttpClientManager.ResultCallback;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.DateTimeUtils;
import com.zendabex.utils.OperateUtils;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订页面, opened from DetailActivity with hotelId, roomId, roomNum (rooms still free, the upper
 * limit of the count), price, startDate and stopDate. It shows the hotel and room from orderInfo_URL,
 * then submits checkOrder_URL and createOrder_URL and goes on to OrderPayActivity, as the renewal in
 * OrderListActivity does.
 */
public class OrderActivity extends BaseActivity implements OnClickListener {

	private TextView tv_hotelName, tv_roomType, tv_date, tv_price, tv_rooms, tv_arriveTime, tv_total;
	private EditText et_comeNames, et_contact, et_mobile, et_remark;
	private Button btn_minus, btn_plus, btn_submit;
	private ProgressDialog progressDialog;

	private String hotelId, roomId, price, startDate, stopDate;
	/**
	 * Upper limit for the rooms counter: btn_plus only raises rooms while it is below this value.
	 */
	private int roomNum;
	/**
	 * Number of rooms being booked. It starts at 1, btn_minus never lowers it below 1, and it is
	 * sent as the rooms parameter to both checkOrder_URL and createOrder_URL.
	 */
	private int rooms = 1;
	/**
	 * Nights between startDate and stopDate, as computed by DateTimeUtils.differDateToDay. It is
	 * used in the date line and the total, and passed on to OrderPayActivity as a long extra.
	 */
	private long dayCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		Intent intent = getIntent();
		hotelId = intent.getStringExtra("hotelId");
		roomId = intent.getStringExtra("roomId");
		// The caller must pass roomNum as a String of digits, because Integer.parseInt throws
		// NumberFormatException on a missing or non-numeric extra.
		roomNum = Integer.parseInt(intent.getStringExtra("roomNum"));
		price = intent.getStringExtra("price");
		startDate = intent.getStringExtra("startDate");
		stopDate = intent.getStringExtra("stopDate");
		// This must run before initWidget, because initWidget prints dayCount in the date line and
		// uses it in the first total.
		dayCount = DateTimeUtils.differDateToDay(startDate, stopDate);

		initWidget();
		// The request starts only after initWidget, because its callback writes into the text
		// views and edit fields bound there.
		getOrderInfo();
	}

	private void initWidget() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_hotelName = (TextView) findViewById(R.id.tv_hotelName);
		tv_roomType = (TextView) findViewById(R.id.tv_roomType);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_rooms = (TextView) findViewById(R.id.tv_rooms);
		tv_arriveTime = (TextView) findViewById(R.id.tv_arriveTime);
		tv_total = (TextView) findViewById(R.id.tv_total);
		et_comeNames = (EditText) findViewById(R.id.et_comeNames);
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_minus = (Button) findViewById(R.id.btn_minus);
		btn_plus = (Button) findViewById(R.id.btn_plus);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		iv_back.setOnClickListener(this);
		btn_minus.setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_arriveTime.setOnClickListener(this);

		tv_date.setText(startDate + " 至 " + stopDate + "  共" + dayCount + "晚");
		tv_price.setText("￥" + price + "/间/晚（剩" + roomNum + "间）");
		showTotal();
	}

	/** Total = unit price x rooms x nights. */
	private void showTotal() {
		tv_rooms.setText(String.valueOf(rooms));
		// price must parse as a double. For example, price "198" with rooms 2 and dayCount 3 gives
		// 198 x 2 x 3 = 1188.0, which is passed through bigDecimal before display.
		tv_total.setText("￥" + bigDecimal(Double.parseDouble(price) * rooms * dayCount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_minus:
			// At one room the minus press is ignored without a message.
			if (rooms > 1) {
				rooms--;
				showTotal();
			}
			break;
		case R.id.btn_plus:
			// With roomNum 3, a press at rooms 3 shows the limit toast and leaves the count and
			// total unchanged.
			if (rooms < roomNum) {
				rooms++;
				showTotal();
			} else {
				toast("该房型最多可订" + roomNum + "间", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.tv_arriveTime:
			// The picker opens at 18:00 in 24-hour mode. Whatever tv_arriveTime shows at submit
			// time, picked or not, is sent as arrivelateTime.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					tv_arriveTime.setText(OperateUtils.strFormat(hourOfDay) + ":" + OperateUtils.strFormat(minute));
				}
			}, 18, 0, true).show();
			break;
		case R.id.btn_submit:
			if (validate()) {
				checkOrder();
			}
			break;
		}
	}

	private boolean validate() {
		// Fields are checked in order and only the first failure is toasted. For the mobile number
		// only the trimmed length is checked, so "1380013800" (10 characters) is rejected and any
		// 11 characters pass.
		if ("".equals(et_comeNames.getText().toString().trim())) {
			toast("请输入入住人姓名", Toast.LENGTH_LONG);
		} else if ("".equals(et_contact.getText().toString().trim())) {
			toast("请输入联系人", Toast.LENGTH_LONG);
		} else if (et_mobile.getText().toString().trim().length() < 11) {
			toast("您输入的手机号码不正确", Toast.LENGTH_LONG);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Hotel and room names for the header, and the member's name and mobile as defaults for the
	 * contact fields.
	 */
	private void getOrderInfo() {
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().orderInfo_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("OrderActivity", e.getMessage());
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("success")) {
								JSONObject data = jsonObject.getJSONObject("data");
								tv_hotelName.setText(data.getString("hotelName"));
								tv_roomType.setText(data.getString("roomType") + "（" + data.getString("bedType") + "）");
								// Contact and mobile are filled only while still empty, so a late
								// response does not overwrite what the user has already typed.
								if ("".equals(et_contact.getText().toString())) {
									et_contact.setText(data.getString("contact"));
								}
								if ("".equals(et_mobile.getText().toString())) {
									et_mobile.setText(data.getString("mobile"));
								}
							} else {
								toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Param("hotelId", hotelId),
				new Param("roomId", roomId),
				new Param("startDate", startDate),
				new Param("stopDate", stopDate));
	}

	private void checkOrder() {
		// The dialog is indeterminate and not cancelable. It stays up through createOrder, so
		// every branch that ends the submit chain must dismiss it.
		progressDialog = ProgressDialog.show(this, "正在提交订单...", "请等待...", true, false);
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().checkOrder_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						progressDialog.dismiss();
						toast("检查订单失败！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getBoolean("success")) {
								// An order is created only after the server accepts the room count
								// for the date range.
								createOrder();
							} else {
								progressDialog.dismiss();
								toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
							toast(e.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				},
				new Param("roomId", roomId),
				new Param("rooms", String.valueOf(rooms)),
				new Param("startDate", startDate),
				new Param("stopDate", stopDate));
	}

	private void createOrder() {
		// New orders send hotel and room, whereas the other requests use hotelId and roomId.
		// srcOrderId is sent empty here.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().createOrder_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						progressDialog.dismiss();
						toast("订单提交失败！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onResponse(String result) {
						// The dialog is dismissed before parsing, because every outcome of this
						// response ends the submit chain.
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// No success flag is read here: a response without "sn" counts as
							// failure, and its msg is shown.
							if (!jsonObject.has("sn")) {
								toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
								return;
							}
							Intent pay = new Intent(OrderActivity.this, OrderPayActivity.class);
							pay.putExtra("sn", jsonObject.getString("sn"));
							pay.putExtra("hotelName", jsonObject.getString("hotelName"));
							// For example, roomType "标准间" and rooms "2" become "标准间x2间".
							pay.putExtra("room", jsonObject.getString("roomType") + "x" + jsonObject.getString("rooms") + "间");
							pay.putExtra("dayCount", dayCount);
							pay.putExtra("totalPrice", jsonObject.getString("totalPrice"));
							startActivity(pay);
							// The form is closed so that going back from the payment screen does
							// not return to an already submitted order.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							toast(e.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				},
				new Param("hotel", hotelId),
				new Param("room", roomId),
				new Param("rooms", String.valueOf(rooms)),
				new Param("price", price),
				new Param("startDate", startDate),
				new Param("stopDate", stopDate),
				new Param("arrivelateTime", tv_arriveTime.getText().toString()),
				new Param("comeNames", et_comeNames.getText().toString().trim()),
				new Param("contact", et_contact.getText().toString().trim()),
				new Param("mobile", et_mobile.getText().toString().trim()),
				new Param("description", et_remark.getText().toString().trim()),
				new Param("srcOrderId", ""));
	}
}
