/*
 * Changes the signed-in user's password. The button handler validates the three fields, then
 * chooses the endpoint from the account flag in Global's userModel, as LoginActivity sets it: 1
 * for ordinary, 2 for business. It then posts the user id with the old and new passwords. A
 * successful response shows the server's message and closes the screen; otherwise the message is
 * toasted and the form stays open.
 */
package com.zendabex.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.OkHttpClientManager.ResultCallback;
import com.zendabex.https.RequestUrl;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity {

	private EditText et_oldPwd,et_newPwd,et_newPwd1;
	private ImageView iv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		et_newPwd1 = (EditText) findViewById(R.id.et_newPwd1);
		
	}
	
	public void back_onclick(View view) {
		finish();
	}
	
	public void btn_onclick(View view) {
		if(validate()) {
			// Any flag other than 1 or 2 sends no request and only shows a warning toast.
			if (Global.getInstance().userModel.getFlag() == 1) {
				modifyPwd(RequestUrl.getInstance().modifyPwd_URL);
			} else if (Global.getInstance().userModel.getFlag() == 2) {
				modifyPwd(RequestUrl.getInstance().businModifyPwd_URL);
			} else {
				toast("请检测，用户未登录", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * 密码修改
	 */
	private void modifyPwd(String url) {
		// The id, old password and new password are read when modifyPwd is called. The
		// confirmation field is used only by validate().
		OkHttpClientManager.postAsyn(url, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Log.d("ModifyPwdActivity", e.getMessage());
				toast("密码修改失败，请检查网络", Toast.LENGTH_SHORT);
			}

			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// If "success" or "msg" is missing, JSONException is thrown and the generic
					// failure toast in the catch is shown.
					boolean success = json.getBoolean("success");
					// Both outcomes display the server's msg. Only success uses a long toast and
					// closes the activity.
					if (success) {
						toast(json.getString("msg"), Toast.LENGTH_LONG);
						finish();
					} else {
						toast(json.getString("msg"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("密码修改失败！", Toast.LENGTH_SHORT);
				}
			}
		},new Param("id", Global.getInstance().userModel.getId()),
	            new Param("password", et_oldPwd.getText().toString()),
	            new Param("newpassword", et_newPwd.getText().toString())
		);
	}

	/**
	 * 修改前验证
     */
	private boolean validate() {
		// Checks stop at the first failure. Focus moves to the field at fault, except in the
		// length check, which leaves focus where it is.
		boolean flag = false;
		if("".equals(et_oldPwd.getText().toString())) {
			toast("您输入的原始密码", Toast.LENGTH_SHORT);
			et_oldPwd.requestFocus();
		} else if("".equals(et_newPwd.getText().toString())) {
			toast("请输入您的新密码", Toast.LENGTH_SHORT);
			et_newPwd.requestFocus();
		} else if(et_newPwd.getText().length() < 6) {
			toast("密码不能小于6位！", Toast.LENGTH_SHORT);
		} else if(!et_newPwd.getText().toString().equals(et_newPwd1.getText().toString())) {
			toast("您两次输入的密码不一致", Toast.LENGTH_SHORT);
			et_newPwd1.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}
}
