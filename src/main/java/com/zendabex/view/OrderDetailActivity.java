/*
 * Shows one booking's details, fetched by the order id passed in the launching Intent, and offers
 * cancel, refund, WeChat payment or review depending on the order's state. onCreate registers the
 * WeChat API and calls initWidget, which binds the views and starts getData. getData's
 * asynchronous response fills the screen and stores the fields (hotel, orderid, sn, paymentType
 * and others) that the click handlers later read, so the buttons only act on real data after that
 * response has arrived. Each network action opens a dialog held in the shared progressDialog field
 * and dismisses it from its own callback.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.DateTimeUtils;
import com.zendabex.widget.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OrderDetailActivity
 * @Description: 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private Button btn_cancel, btn_pay, btn_del, btn_renew;
	private TextView tv_name, tv_house, tv_house_type, tv_date, tv_order_time, tv_order_sate, tv_orderID, tv_money,
			tv_contacts, tv_phone, tv_remark, tv_arrivelateTime, tv_refundsMoney;
	private LinearLayout line_detail, line_refunds;
	private XCRoundRectImageView riv_img;
	/**
	 * Order id taken from the "id" Intent extra; sent as "id" to the detail and cancel requests
	 * and as "orderId" to both refund requests.
	 */
	private String id;
	/**
	 * Set in initWidget to today's date in the yyyy-MM-dd pattern.
	 */
	private String nowDate;
	/**
	 * Span between startDate and stopDate as computed by DateTimeUtils.differDateToDay, shown
	 * inside roomTime.
	 */
	private long dayCount;
	/**
	 * This field and the next five are filled by getData's response and forwarded as extras to
	 * CommentActivity when the button reads "点评".
	 */
	private String hotel;
	private String orderid;
	private String hotelName;
	private String roomType;
	private String roomTime;
	private String createTime;
	/**
	 * Order serial from the detail response; posted as "sn" when requesting a WeChat prepay order.
	 */
	private String sn;
	/**
	 * Payment channel from the detail response; "alipay" and "weixin" pick the refund endpoint,
	 * and any other value, including null before the details load, only shows a toast.
	 */
	private String paymentType;
	private IWXAPI api;
	/**
	 * Shared by every request method; each new request replaces the previous dialog reference.
	 */
	private ProgressDialog progressDialog = null;
	private String startDate;
	private String stopDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		id = getIntent().getStringExtra("id");
		// The API object created and registered here is what weixOrder later uses to hand the
		// PayReq to WeChat.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WEIXIN_APP_ID");

		initWidget();
	}

	private void initWidget() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		riv_img = (XCRoundRectImageView) findViewById(R.id.riv_img);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_house = (TextView) findViewById(R.id.tv_house);
		line_detail = (LinearLayout) findViewById(R.id.line_detail);

		tv_house_type = (TextView) findViewById(R.id.tv_house_type);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_orderID = (TextView) findViewById(R.id.tv_orderID);
		tv_order_sate = (TextView) findViewById(R.id.tv_order_sate);
		tv_money = (TextView) findViewById(R.id.tv_money);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_renew = (Button) findViewById(R.id.btn_renew);

		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_arrivelateTime = (TextView) findViewById(R.id.tv_arrivelateTime);

		line_refunds = (LinearLayout) findViewById(R.id.line_refunds);
		tv_refundsMoney = (TextView) findViewById(R.id.tv_refundsMoney);

		iv_back.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_del.setOnClickListener(this);

		nowDate = DateTimeUtils.getYMDDH("yyyy-MM-dd");
		// Runs after every view is bound, because its callback writes to these views.
		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_cancel:
			// The cancel button doubles as the refund button; getData relabels it "申请退款" for the
			// "待入住" status, so its label selects which dialog appears.
			if ("申请退款".equals(((Button)view).getText().toString())) {
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setTitle("您确认要退款吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if ("alipay".equals(paymentType)) {
											zfbRefunds(id);
										} else if ("weixin".equals(paymentType)) {
											weixRefunds(id);
										} else {
											toast("该功能在升级中", Toast.LENGTH_SHORT);
										}
									}
								}).setNegativeButton("返回", null).show();
			} else {
				// Any other label confirms an outright cancellation, which posts the order id to
				// the cancel endpoint.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您确认取消吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelOrder(id);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		case R.id.btn_pay:
			// getData relabels this button "点评" for orders awaiting review; otherwise it starts
			// WeChat payment with sn, which is still null if the details have not loaded.
			if ("点评".equals(btn_pay.getText().toString())) {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("hotel", hotel);
				intent.putExtra("orderid", orderid);
				intent.putExtra("hotelName", hotelName);
				intent.putExtra("roomType", roomType);
				intent.putExtra("roomTime", roomTime);
				intent.putExtra("createTime", createTime);
				startActivity(intent);
			} else {
				// 微信支付请求
				weixOrder(sn);
			}
			break;
		case R.id.btn_del:
			new AlertDialog.Builder(OrderDetailActivity.this).setTitle("提示")
					.setMessage("此功能正在开发中！")
					.setPositiveButton("确定", null).show();
			break;
		default:
			break;
		}
	}

	/* 获取信息 */
	private void getData() {
		// Posts the order id; a failed call only toasts, leaving the layout's default texts and
		// buttons in place.
		OkHttpClientManager
				.postAsyn(
						RequestUrl.getInstance().orderDetail_URL,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								toast("订单加载失败！", Toast.LENGTH_LONG);
							}

							@Override
							public void onResponse(String response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// getString throws when a key is absent, which skips every
									// later step in this block; values already set stay as they
									// are.
									hotel = jsonObject.getString("hotel");
									orderid = jsonObject.getString("id");
									hotelName = jsonObject.getString("hotelName");
									roomType = jsonObject.getString("roomType");
									tv_name.setText(hotelName);
									tv_house.setText(jsonObject
											.getString("hotelAddress"));
									tv_house_type.setText(roomType);

									startDate = jsonObject.getString("startDate");
									stopDate = jsonObject.getString("stopDate");
									dayCount = DateTimeUtils
											.differDateToDay(startDate,
													stopDate);

									// Builds formatted start, "至", formatted stop, two tabs, then
									// the day count, so a three-day span ends in "共3天".
									roomTime = DateTimeUtils.formatData(startDate)
											+ "至"
											+ DateTimeUtils.formatData(stopDate)
											+ "\t\t共" + dayCount + "天";

									tv_date.setText(roomTime);
									createTime = jsonObject.getString("createTime");
									// Cuts at the last colon to drop the seconds, so "12:30:45"
									// shows as "12:30"; with no colon, substring(0, -1) throws and
									// the generic handler below ends the fill early.
									tv_order_time.setText(createTime.substring(
											0, createTime.lastIndexOf(":")));
									tv_orderID.setText(jsonObject.getString("id"));
									tv_money.setText(jsonObject.getString("totalPrice"));
									tv_contacts
											.setText(jsonObject.getString("contact"));
									tv_phone.setText(jsonObject.getString("mobile"));
									tv_arrivelateTime.setText(jsonObject.getString("arrivelateTime"));

									tv_remark.setText(((jsonObject.getString("remark"))));
									// The cover path in the response is appended to
									// RequestUrl._URL to form the full image address.
									ImageLoader.getInstance().displayImage(
											RequestUrl._URL
													+ (jsonObject.getString("coverImage")),
											riv_img);
									sn = jsonObject.getString("sn");

									String status = jsonObject.getString("status");

									paymentType = jsonObject.getString("paymentType");

									// A non-empty refundsFlag takes precedence over status: both
									// action buttons are hidden and the flag text is shown as the
									// state.
									if (!TextUtils.isEmpty(jsonObject
											.getString("refundsFlag"))) {
										btn_cancel.setVisibility(View.GONE);
										btn_pay.setVisibility(View.GONE);
										tv_order_sate.setText(jsonObject
												.getString("refundsFlag"));
										if ("退款成功".equals(jsonObject
												.getString("refundsFlag"))) {
											// The refund amount row appears only for "退款成功"; the
											// amount is read as a double and passed through
											// bigDecimal before display.
											tv_refundsMoney
													.setText(bigDecimal(jsonObject.getDouble("refundsAmount")));
											line_refunds
													.setVisibility(View.VISIBLE);
										}
									} else {
										// "待付款" keeps both buttons as laid out, so cancel and pay
										// stay available.
										if ("待付款".equals(status)) {
										} else if ("待入住".equals(status)) {
											btn_cancel.setText("申请退款");
											btn_pay.setVisibility(View.INVISIBLE);
										} else if ("待点评".equals(status)) {
											btn_pay.setText("点评");
											btn_cancel
													.setVisibility(View.INVISIBLE);
										} else if ("已完成".equals(status)) {
											btn_pay.setVisibility(View.INVISIBLE);
											btn_cancel.setVisibility(View.INVISIBLE);
										} else if ("已取消".equals(status)) {
											btn_pay.setVisibility(View.INVISIBLE);
											btn_cancel.setVisibility(View.INVISIBLE);
										} else if ("已退款".equals(status)) {
											btn_pay.setVisibility(View.INVISIBLE);
											btn_cancel.setVisibility(View.INVISIBLE);
										}
										tv_order_sate.setText(status);
									}
								} catch (JSONException e1) {
									// JSON errors are printed; any other exception is dropped with
									// no message.
									e1.printStackTrace();
								} catch (Exception e2) {
								}
							}
						}, new Param("id", id));
	}

	/* 取消订单 */
	private void cancelOrder(String id) {
		// Blocks the screen until the cancel request answers; both callbacks dismiss it.
		progressDialog = ProgressDialog.show(this, "提示",
				"正在取消,请稍候！");
		OkHttpClientManager
				.postAsyn(
						RequestUrl.getInstance().cancelOrder_URL,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}

							@Override
							public void onResponse(String response) {
								try {
									// Dismissed before parsing, so a malformed response still
									// closes the dialog.
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									JSONObject jb = new JSONObject(response);
									// On success the server message is shown and the activity
									// closes; otherwise the message is shown and the screen stays.
									if (jb.getBoolean("success")) {
										toast(jb.getString("msg"),
												Toast.LENGTH_LONG);
										finish();
									} else {
										toast(jb.getString("msg"),
												Toast.LENGTH_LONG);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Param("id", id), new Param("cancelReason", ""));
	}

	/** 微信支付向服务端请求相关数据 */
	private void weixOrder(String sn) {
		// The last argument makes the dialog non-cancelable, so the user waits for the prepay
		// response.
		progressDialog = ProgressDialog.show(this, "正在处理中...", "请等待...", true,
				false);
		OkHttpClientManager
				.postAsyn(
						RequestUrl.getInstance().wxPayUnifiedorder_URL,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								toast("订单提交失败！", Toast.LENGTH_LONG);
								progressDialog.dismiss();
							}

							@Override
							public void onResponse(String response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// Only a successful reply builds a PayReq from the server's
									// data fields; a reply with success false shows nothing and
									// just closes the dialog.
									if (jsonObject.getBoolean("success")) {
										JSONObject data = jsonObject
												.getJSONObject("data");
										PayReq request = new PayReq();
										request.appId = data.getString("appid");
										request.partnerId = data
												.getString("partnerid");
										request.prepayId = data
												.getString("prepayid");
										request.nonceStr = data
												.getString("noncestr");

										 request.timeStamp =data.getString("timestamp");

										request.packageValue = data
												.getString("package");

										 request.sign =data.getString("sign");

										// A fixed value attached to the payment request before it
										// is sent.
										request.extData = "EJE";
										// Hands the signed request to WeChat; this method does not
										// read the payment outcome.
										api.sendReq(request);

									}
								} catch (JSONException e) {
									e.printStackTrace();
									toast("订单提交失败！", Toast.LENGTH_LONG);
								}
								// Reached on success, on failure and after a JSON error, so the
								// dialog always closes once a response arrives.
								progressDialog.dismiss();
							}
						}, new Param("sn", sn));
	}

	/** 微信支付 退款 */
	private void weixRefunds(String orderId) {
		// Refund for WeChat-paid orders; the order id is posted as "orderId".
		progressDialog = ProgressDialog.show(this, "正在处理中...", "请等待...", true,
				false);
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().wxRefunds_URL,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						toast("订单退款失败！", Toast.LENGTH_LONG);
						progressDialog.dismiss();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.d("------退款------", response);
							// Only a successful reply shows the server message; a reply with
							// success false closes the dialog silently.
							if (jsonObject.getBoolean("success")) {
								toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}, new Param("orderId", orderId));
	}

	/** 支付宝 退款 */
	private void zfbRefunds(String orderId) {
		// Same flow as weixRefunds but posted to the Alipay refund endpoint.
		progressDialog = ProgressDialog.show(this, "正在处理中...", "请等待...", true,
				false);
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().zfbRefunds_URL,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						toast("订单退款失败！", Toast.LENGTH_LONG);
						progressDialog.dismiss();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.d("------退款------", response);
							// As with the WeChat refund, a reply with success false gives the user
							// no message.
							if (jsonObject.getBoolean("success")) {
								toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}, new Param("orderId", orderId));
	}

	// 根据日期取得对应的Calendar
	private Calendar getCalendarFromDate(String dateStr) {
		// Zero defaults mean a part that fails to parse is left unset in the result.
		int year = 0, month = 0, day = 0;

		try {
			// Expects year, month and day separated by "-"; parts after the third are parsed but
			// ignored.
			String[] date = dateStr.split("-");
			int[] intdate = new int[date.length];

			for (int i = 0; i < date.length; i++) {
				// A non-numeric part throws and stops the loop, keeping only the parts parsed
				// before it.
				intdate[i] = Integer.parseInt(date[i]);

				if (i == 0)// 年
					year = intdate[0];
				else if (i == 1)// 月
					month = intdate[1];
				else if (i == 2)// 日
					day = intdate[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		// Without a positive year the calendar keeps the current date and time; the month number
		// goes to Calendar.set as parsed, and Calendar counts months from zero.
		if (year > 0 && month >= 0 && day >= 0)
			cal.set(year, month, day);

		return cal;
	}
}
