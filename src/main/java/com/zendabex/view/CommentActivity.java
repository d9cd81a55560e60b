/*
 * Collects a guest's review of one order (four star ratings, a set of impression tags and free
 * text) and posts it with the hotel and order ids taken from the launching Intent. onCreate copies
 * the Intent extras, and initWidget shows the order details and wires the back and submit buttons.
 * A submit checks each rating, then the tags, then the text, and stops with a toast at the first
 * one that fails. Only then does it call saveComment. A successful post sets result code 1 and
 * finishes the activity.
 */
package com.zendabex.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.OkHttpClientManager.ResultCallback;
import com.zendabex.https.RequestUrl;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_roomDate, tv_roomType, tv_operateTime, tv_title;
	private Button button;
	private FlowRadioGroup flrg;
	private RatingBar ratingBar0, ratingBar1, ratingBar2, ratingBar3;
	private ImageView iv_back;
	private EditText et_content;
	private String roomTime, orderid, roomType, hotelName;
	private String createTime;
	private String hotelId;
	private ProgressDialog progressDialog;
	/**
	 * Shared between onClick, which fills it with comma-separated tag labels, and saveComment,
	 * which sends its contents.
	 */
	private StringBuffer impression = new StringBuffer();
	/**
	 * Whole-star ratings copied from the bars on submit; a value of 0 means that bar was left
	 * unset and blocks submission.
	 */
	private int rat0 = 0;
	private int rat1 = 0;
	private int rat2 = 0;
	private int rat3 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		orderid = getIntent().getStringExtra("orderid");
		hotelName = getIntent().getStringExtra("hotelName");
		roomType = getIntent().getStringExtra("roomType");
		roomTime = getIntent().getStringExtra("roomTime");
		createTime = getIntent().getStringExtra("createTime");
		hotelId = getIntent().getStringExtra("hotel");
		initWidget();
	}

	private void initWidget() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_roomType = (TextView) findViewById(R.id.tv_roomType);
		tv_roomDate = (TextView) findViewById(R.id.tv_roomDate);
		tv_operateTime = (TextView) findViewById(R.id.tv_operateTime);

		ratingBar0 = (RatingBar) findViewById(R.id.ratingBar0);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
		button = (Button) findViewById(R.id.button);
		flrg = (FlowRadioGroup) findViewById(R.id.flrg);
		et_content = (EditText) findViewById(R.id.et_content);

		iv_back.setOnClickListener(this);
		button.setOnClickListener(this);

		tv_title.setText(hotelName);
		tv_roomType.setText(roomType);
		tv_roomDate.setText(roomTime);
		tv_operateTime.setText(createTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.button:
			// The cast truncates the float rating, so a bar at 2.5 counts as 2 and any value below
			// 1 counts as 0.
			rat0 = (int) ratingBar0.getRating();
			rat1 = (int) ratingBar1.getRating();
			rat2 = (int) ratingBar2.getRating();
			rat3 = (int) ratingBar3.getRating();
			if (rat0 == 0) {
				toast("请选择设施装潢", Toast.LENGTH_LONG);
				return;
			}
			if (rat1 == 0) {
				toast("请选择交通位置", Toast.LENGTH_LONG);
				return;
			}
			if (rat2 == 0) {
				toast("请选择卫生情况", Toast.LENGTH_LONG);
				return;
			}
			if (rat3 == 0) {
				toast("请选择性价比", Toast.LENGTH_LONG);
				return;
			}

			// rebuild the selected impressions on every submit attempt
			impression.setLength(0);
			// Every child of flrg is cast to CheckBox, so any other child type would throw
			// ClassCastException. Each checked box with a known id adds its label, with a comma
			// before every label after the first. Example: with radio2 and radio5 checked, the
			// result is two labels joined by one comma.
			for (int i = 0; i < flrg.getChildCount(); i++) {
				CheckBox rb = (CheckBox) flrg.getChildAt(i);
				if (rb.isChecked()) {
					switch (rb.getId()) {
					case R.id.radio1:
						if (impression.length() == 0) {
							impression.append("服务周到");
						} else {
							impression.append(",服务周到");
						}
						break;
					case R.id.radio2:
						if (impression.length() == 0) {
							impression.append("宽敞明亮");
						} else {
							impression.append(",宽敞明亮");
						}
						break;
					case R.id.radio3:
						if (impression.length() == 0) {
							impression.append("环境不错");
						} else {
							impression.append(",环境不错");
						}
						break;
					case R.id.radio4:
						if (impression.length() == 0) {
							impression.append("卫生干净");
						} else {
							impression.append(",卫生干净");
						}
						break;
					case R.id.radio5:
						if (impression.length() == 0) {
							impression.append("交通便利");
						} else {
							impression.append(",交通便利");
						}
						break;
					}
				}
			}
			// If no tag was checked the buffer is still empty, so submission stops here.
			if (TextUtils.isEmpty(impression.toString())) {
				toast("请选择我的印象", Toast.LENGTH_LONG);
				return;
			}
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				toast("请填写点评内容", Toast.LENGTH_LONG);
				return;
			}
			// length() counts chars, so ten typed characters pass and nine fail.
			if (et_content.getText().toString().length() < 10) {
				toast("点评内容不能小于10个字", Toast.LENGTH_LONG);
				return;
			}

			saveComment();

			break;
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, then posts the ids, text, tags and the four ratings
	 * as decimal strings. Both callbacks dismiss the dialog.
	 */
	private void saveComment() {
		progressDialog = ProgressDialog.show(CommentActivity.this, "正在提交数据...", "请稍等...", true, false);
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().comment_URL, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				progressDialog.dismiss();
				Log.d("CommentActivity", e.getMessage());
				toast("提交失败，请检查网络", Toast.LENGTH_SHORT);
			}

			@Override
			public void onResponse(String response) {
				JSONObject json;
				try {
					progressDialog.dismiss();
					json = new JSONObject(response);
					boolean success = json.getBoolean("success");
					if (success) {
						toast(json.getString("msg"), Toast.LENGTH_SHORT);

						Intent intent = new Intent();
						// Result code 1 tells the caller the review was saved; when success is
						// false the activity stays open so the user can submit again.
						setResult(1, intent);
						finish();
					} else {
						toast(json.getString("msg"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("提交失败！", Toast.LENGTH_SHORT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Param("hotel", hotelId), 
				new Param("orderid", orderid), 
				new Param("comment", et_content.getText().toString()),
				new Param("impression", impression.toString()), 
				new Param("rating0", rat0 + ""),
				new Param("rating1", rat1 + ""), 
				new Param("rating2", rat2 + ""), 
				new Param("rating3", rat3 + ""));
	}
}
