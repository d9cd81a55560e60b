/*
 * Registers a new account from a mobile number, a password and an SMS verification code. Tapping
 * the code button checks the number, disables the button and requests a code. A TimeCount
 * countdown then keeps the button disabled and shows the seconds left, while any failure
 * re-enables it at once. The register button runs validate and, if it passes, posts the three
 * fields and closes the screen when the server reports success. The timer is shared by the code
 * request, the button and onDestroy, which cancels it.
 */
package com.zendabex.view;

import android.content.Intent;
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
 * 注册页面
 *
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {
	
	private ImageView iv_back;
	private TextView tv_agreement, tv_login;
	private EditText et_login,et_pwd,et_code;
	private Button btn_login;
	private Button ib_code;

	/**
	 * Sixty-second countdown with one-second ticks; started only after the server confirms the
	 * code was sent.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		time = new TimeCount(60000, 1000);
		initWidget();
		
	}
	
	private void initWidget() {
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		et_login = (EditText) findViewById(R.id.ed_login);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		ib_code = (Button) findViewById(R.id.ib_code);
		ib_code.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}
	
	/**
	 * 注册
	 */
    private void register() {
		
		// Called after validate passes; posts mobile, password and regRandNum as they read at this
		// moment.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().register_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						
						// A network error is logged and shown; the screen stays open.
						Log.d("RegisterActivity",e.getMessage());
						toast("注册失败，请检查网络", Toast.LENGTH_LONG);
					}

					@Override
					public void onResponse(String response) {
						
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							// The server's msg is shown in both cases; only success finishes the
							// activity.
							if(success){
								toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
								finish();
							}else{
								toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							toast("注册失败！", Toast.LENGTH_LONG);
						}
					}
				}, new Param("mobile", et_login.getText().toString()),
		           new Param("password", et_pwd.getText().toString()),
		           new Param("regRandNum", et_code.getText().toString()));
	}

    /**
     * 获取验证码
     */
	private void randomCode() {

		// On a network error, a refusal or an unparseable reply, the button is made clickable
		// again, because the timer that would otherwise restore it never starts.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().randomCode_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("SlideShowView", e.getMessage());
						toast("验证码发送失败，请检查网络", Toast.LENGTH_LONG);
						ib_code.setClickable(true);
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								// The button, disabled when tapped, stays so through the timer's ticks.
								time.start();
								toast(jsonObject.getString("msg"),Toast.LENGTH_LONG);
							} else {
								toast(jsonObject.getString("msg"),Toast.LENGTH_LONG);
								ib_code.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("验证码发送失败！", Toast.LENGTH_LONG);
							ib_code.setClickable(true);
						}
					}
				}, new Param("mobile", et_login.getText().toString()));
	}

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back:
			
			finish();
			break;
		case R.id.tv_login:

			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.ib_code:
			
			// Only the length is checked, not the characters: anything under 11 characters is
			// rejected, e.g. a 10-digit number.
			if("".equals(et_login.getText().toString())||et_login.getText().toString().length()<11){
				toast("您输入的手机号码不正确", Toast.LENGTH_LONG);
				et_login.requestFocus();
			}else {
				
				// Disabled before the request so repeated taps can't send another code while this
				// one is pending.
				ib_code.setClickable(false);
				randomCode();
			}
	
			break;
		case R.id.tv_agreement:
			
			startActivity(new Intent(this,UserAgreementActivity.class));
			break;
		case R.id.btn_login:
			
			if(validate()){
			
				register();
			}
			
			break;
		}
	}
	
	/**
	 * Checks the phone, the code, an empty password and then the password length, in that order.
	 * It reports only the first problem and focuses that field; e.g. a 5-character password passes
	 * the empty check but fails the length test.
	 */
	private boolean validate(){
		
		boolean valid = false;
		if("".equals(et_login.getText().toString())||et_login.getText().toString().length()<11){
			toast("您输入的手机号码不正确", Toast.LENGTH_LONG);
			et_login.requestFocus();
		}else if("".equals(et_code.getText().toString())){
			toast("请输入验证码", Toast.LENGTH_LONG);
			et_code.requestFocus();
		}else if("".equals(et_pwd.getText().toString())){
			toast("请输入密码", Toast.LENGTH_LONG);
			et_pwd.requestFocus();
		}else if(et_pwd.getText().toString().length()<6){
			
			toast("密码不能小于6位", Toast.LENGTH_LONG);
			et_pwd.requestFocus();
		}else {
			
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from touching the button once the screen is gone.
		time.cancel();
	}
	
	/*
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			ib_code.setText("获取验证码");
			ib_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Integer division drops the fraction, so 42,700 ms left shows 42.
			ib_code.setClickable(false);
			ib_code.setText(millisUntilFinished / 1000+ "s秒后可重新发送");

		}
	}
}
