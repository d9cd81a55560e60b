/*
 * Lets the user pay for a hotel order with Alipay or WeChat Pay, using details passed in by the
 * launching Intent. onCreate registers the WeChat API and reads the order extras, and initWidget
 * fills the summary views. The three checkboxes behave as a single choice recorded in flag, and
 * the pay button routes on that value. Both routes post the order number to the server and show a
 * progress dialog until it replies. WeChat gets a signed PayReq built from the reply, while Alipay
 * gets the returned order string on a worker thread, with the result coming back through
 * callHandler.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.widget.XCRoundRectImageView;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_back;
	private XCRoundRectImageView riv_img;//酒店图片
	private TextView tv_name;//酒店名字
	private TextView tv_house;//房型
	private TextView tv_price;//价格
	private TextView tv_startTime;//入住时间
	private TextView tv_endTime;//离开时间
	private CheckBox cbox_zfb;//支付宝
	private CheckBox cbox_wx;//微信
	private CheckBox cbox_yl;//银联
	private TextView tv_money;//支付金额
	private Button btn_pay;//支付
	/**
	 * Selected payment method: 0 none, 1 Alipay, 2 WeChat, 3 UnionPay; only onClick writes it.
	 */
	private int flag = 0;
	
	public static String RSA_PRIVATE =""; 
	private IWXAPI api;  
	private String sn;                   //订单编号
	private String hotelName;            //酒店名字
	private String room;                 //房型
	/**
	 * Read with a default of 0, so a missing extra shows as 0 days.
	 */
	private long dayCount;              //住天数
	private String totalPrice;  
	/**
	 * Shared by both payment flows and replaced on each pay attempt; the network callbacks dismiss
	 * whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		//微信支付
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"); 
		api.registerApp("YOUR_WX_APP_ID");
		
		Intent intent = getIntent();
		sn = intent.getStringExtra("sn");
		hotelName = intent.getStringExtra("hotelName");
		room = intent.getStringExtra("room");
		dayCount = intent.getLongExtra("dayCount", 0);
		totalPrice = intent.getStringExtra("totalPrice");
		// Must run after the extras are read, because it copies those fields into the views.
		initWidget();
	}

	private void initWidget() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		riv_img = (XCRoundRectImageView) findViewById(R.id.riv_img);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_house = (TextView) findViewById(R.id.tv_house);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		cbox_zfb = (CheckBox) findViewById(R.id.cbox_zfb);
		cbox_wx = (CheckBox) findViewById(R.id.cbox_wx);
		cbox_yl = (CheckBox) findViewById(R.id.cbox_yl);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		
		iv_back.setOnClickListener(this);
		cbox_zfb.setOnClickListener(this);
		cbox_wx.setOnClickListener(this);
		cbox_yl.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		
		
		tv_name.setText(hotelName);//酒店名字
		tv_house.setText(room);//房型
		tv_price.setText(totalPrice);//总价
		// Shows the stay length in days, built from dayCount rather than a date.
		tv_startTime.setText("入住时间："+dayCount+"天");//入住时间
		tv_money.setText(totalPrice);//支付金额
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Each checkbox clears the other two, so at most one stays checked, and flag follows the
		// clicked box's new state. Example: tapping WeChat sets flag to 2; tapping it again
		// unchecks it and flag returns to 0.
		case R.id.cbox_zfb:
			cbox_wx.setChecked(false);
			cbox_yl.setChecked(false);
			flag = cbox_zfb.isChecked() ? 1 : 0;
			break;
		case R.id.cbox_wx:
			cbox_zfb.setChecked(false);
			cbox_yl.setChecked(false);
			flag = cbox_wx.isChecked() ? 2 : 0;
			break;
		case R.id.cbox_yl:
			cbox_zfb.setChecked(false);
			cbox_wx.setChecked(false);
			flag = cbox_yl.isChecked() ? 3 : 0;
			break;
		case R.id.btn_pay:
			if (flag == 0) {
				new AlertDialog.Builder(OrderPayActivity.this)  
                .setTitle("提示") 
                .setMessage("请选择一种支付方式")  
                .setPositiveButton("确定", null)  
                .show(); 
			}else{
				// Only values 1 and 2 start a payment.
				switch (flag) {
				case 1:
					zfbOrder();
					break;
				case 2:
					weixOrder();
					break;
				}
			}
			break;
		}
	}
	/** 微信 支付 */
	private void weixOrder() {
		// 微信客户端支持支付的最低 API 版本
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;  
		if (isPaySupported) {
			// The dialog is indeterminate and cannot be cancelled, so only the callbacks below
			// close it.
			progressDialog = ProgressDialog.show(OrderPayActivity.this, "正在处理中...", "请等待...", true, false);
			OkHttpClientManager.postAsyn(RequestUrl.getInstance().wxPayUnifiedorder_URL,new OkHttpClientManager.ResultCallback<String>(){
				@Override
				public void onError(Request request, Exception e) {
					toast("订单提交失败！", Toast.LENGTH_LONG);
					progressDialog.dismiss();
				}
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The reply's data object supplies every signed field of the PayReq; a
						// missing key throws JSONException and ends in the failure toast.
						if (jsonObject.getBoolean("success")) {
							JSONObject json = jsonObject.getJSONObject("data");
						    PayReq req = new PayReq(); 
							req.appId =  json.getString("appid");
						    req.partnerId = json.getString("partnerid");
						    req.prepayId =  json.getString("prepayid");
						    req.nonceStr =  json.getString("noncestr");
						    req.timeStamp =  json.getString("timestamp");
						    req.packageValue = json.getString("package");
						    req.sign =  json.getString("sign");
						    req.extData			= "EJE"; // optional
						    api.sendReq(req); 
						    // The activity closes as soon as the request is handed to WeChat, so
						    // the outcome is not shown on this screen.
						    finish();
						} else {
							toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast("订单提交失败！", Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both catch blocks swallow their exceptions, so the dialog is dismissed on
					// every path of onResponse.
					progressDialog.dismiss();
				}
			} , new OkHttpClientManager.Param("sn", sn));
		} else {
			toast("微信客户端版本过低或未安装", Toast.LENGTH_LONG);
		}
	}
	
	/** 支付宝 支付 */
	private void zfbOrder() {
		progressDialog = ProgressDialog.show(OrderPayActivity.this, "正在处理中...", "请等待...", true, false);
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().zfbPayment_URL,new OkHttpClientManager.ResultCallback<String>(){
			@Override
			public void onError(Request request, Exception e) {
				toast("订单提交失败！", Toast.LENGTH_LONG);
				progressDialog.dismiss();
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("success")) {
						// On success the server's data string goes to Alipay unchanged as the
						// order info; when success is false only the dialog is dismissed.
						zfb(jsonObject.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("订单提交失败！", Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		} , new OkHttpClientManager.Param("sn", sn));
	}
	/** 支付宝 获取订单信息*/
	private String getOrderInfo(JSONObject json) {
		// Builds key="value" pairs joined by '&' from the JSON fields, then appends fixed service,
		// payment type and charset values. A missing key throws at that append, so the string
		// returned holds only the pairs before it.
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("partner=" + "\"" + json.getString("partner") + "\"");
			sb.append("&seller_id=" + "\"" + json.getString("seller_id") + "\"");
			sb.append("&out_trade_no=" + "\"" + json.getString("out_trade_no") + "\"");
			sb.append("&subject=" + "\"" + json.getString("subject") + "\"");
			sb.append("&body=" + "\"" + json.getString("body") + "\"");
			sb.append("&total_fee=" + "\"" + json.getString("total_fee") + "\"");
			sb.append("&notify_url=" + "\"" + json.getString("notify_url") + "\"");
			sb.append("&service=\"mobile.securitypay.pay\"");
			sb.append("&payment_type=\"1\"");
			sb.append("&_input_charset=\"utf-8\"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/** 获取签名方式*/
	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}
	
	@Override
	public void callHandler(int flag, String msg) {
		Log.d("-----------zfb返回结果", msg);
		switch (flag) {
		case 1:
				PayResult payResult = new PayResult(msg);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Only status "9000" closes the screen; "8000" and every other status leave it
                    // open so the user can retry or wait.
                    finish();
                    toast("支付成功", Toast.LENGTH_SHORT);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                    	toast("支付结果确认中", Toast.LENGTH_SHORT);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    	toast("支付失败", Toast.LENGTH_SHORT);
                    }
                }
			break;
		}
	}
	
	/*
	 * 用支付宝 App 快速支付
	 */ 
	private void zfb(final String orderInfo) {
		Log.d("-----------zfb请求参数", orderInfo);
		Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo,false);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // mHandler carries the result off the worker thread, using the same what value
                // that callHandler switches on.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}
	
	@SuppressWarnings("unused")
	/** 加签 */
	private String sign(String content) {
		// Signs content with RSA_PRIVATE through SignUtils, matching the RSA sign_type that
		// getSignType reports.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
}
