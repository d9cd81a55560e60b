/*
 * Resets a password by phone verification in two requests. ib_code asks the server to send a code
 * to the entered number. btn_submit posts the number, the code, the new password and flag. Both
 * buttons check their input locally first. While TimeCount runs, ib_code is disabled and shows the
 * seconds left. onDestroy cancels the timer so that ticks stop touching the views once the screen
 * is gone.
 */
package com.zendabex.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.OkHttpClientManager.ResultCallback;
import com.zendabex.https.RequestUrl;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面. The String extra flag ("1" traveller, "2" owner) is sent with both requests, so one
 * pair of endpoints serves both kinds of account.
 */
public class ForgetPwdActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private EditText et_mobile, et_code, et_pwd, et_pwd1;
	private Button ib_code, btn_submit;

	/**
	 * Read once from the launching intent; it is null when the extra is missing.
	 */
	private String flag;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);

		flag = getIntent().getStringExtra("flag");
		// The countdown lasts 60 s and starts only after the server confirms the code was sent.
		time = new TimeCount(60000, 1000);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		ib_code = (Button) findViewById(R.id.ib_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// Only "2" changes the title; any other value, null included, keeps the layout's title.
		if ("2".equals(flag)) {
			tv_title.setText("商家找回密码");
		}
		iv_back.setOnClickListener(this);
		ib_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * 获取验证码
	 */
	private void randomCode() {
		// No progress dialog is shown for this request. The mobile value is sent as typed, without
		// trimming.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().resetRandomCOde_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("ForgetPwdActivity", e.getMessage());
						toast("网络连接失败", Toast.LENGTH_LONG);
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// When success is false the countdown never starts, so ib_code stays
							// usable for another try; msg is toasted in both cases.
							if (jsonObject.getBoolean("success")) {
								time.start();
							}
							toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Param("mobile", et_mobile.getText().toString()),
				new Param("flag", flag));
	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().resetPwd_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("ForgetPwdActivity", e.getMessage());
						toast("网络连接失败", Toast.LENGTH_LONG);
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// msg is shown for both outcomes. Only success closes the screen, so
							// after a failure the fields stay filled for correction.
							toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
							if (jsonObject.getBoolean("success")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Param("mobile", et_mobile.getText().toString()),
				new Param("regRandNum", et_code.getText().toString()),
				new Param("password", et_pwd.getText().toString()),
				new Param("flag", flag));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ib_code:
			// Only the length is checked, so any text of 11 or more characters passes.
			if (et_mobile.getText().toString().length() < 11) {
				toast("您输入的手机号码不正确", Toast.LENGTH_LONG);
			} else {
				randomCode();
			}
			break;
		case R.id.btn_submit:
			if (validate()) {
				resetPwd();
			}
			break;
		}
	}

	/**
	 * Only the first failed check is shown: phone, code, password length, then confirmation.
	 */
	private boolean validate() {
		// The password is not trimmed, so spaces count toward the minimum of 6 and must also match
		// in the confirmation.
		String pwd = et_pwd.getText().toString();
		if (et_mobile.getText().toString().length() < 11) {
			toast("您输入的手机号码不正确", Toast.LENGTH_LONG);
		} else if ("".equals(et_code.getText().toString())) {
			toast("请输入验证码", Toast.LENGTH_LONG);
		} else if (pwd.length() < 6) {
			toast("密码不能小于6位", Toast.LENGTH_LONG);
		} else if (!pwd.equals(et_pwd1.getText().toString())) {
			toast("两次输入的密码不一致", Toast.LENGTH_LONG);
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before super.onDestroy so no onTick or onFinish reaches the views
		// of a destroyed screen.
		time.cancel();
		super.onDestroy();
	}

	/*
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {

		/**
		 * Used with 60000 ms in total and a 1000 ms step, so onTick fires about once a second.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and makes the button usable again once the countdown ends.
			ib_code.setText("获取验证码");
			ib_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left is shown as 59.
			ib_code.setClickable(false);
			ib_code.setText(millisUntilFinished / 1000 + "s秒后可重新发送");
		}
	}
}
