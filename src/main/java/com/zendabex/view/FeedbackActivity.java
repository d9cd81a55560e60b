/*
 * Collects feedback text and an optional contact, rejects blank feedback before any request, and
 * then posts both fields asynchronously. A progress dialog blocks the screen until one of the two
 * callbacks runs. Each callback dismisses the dialog. The server's JSON reply decides the outcome,
 * and a network error ends with a fixed toast.
 */
package com.zendabex.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
 * 意见反馈页面: posts the text and an optional contact to feedback_URL and shows the server's msg.
 * The screen closes on success.
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_back;
	private EditText et_content, et_contact;
	private Button btn_submit;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		iv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			// The text is trimmed, so input made only of spaces counts as empty. The contact is
			// never checked and may be sent empty.
			if ("".equals(et_content.getText().toString().trim())) {
				toast("请输入反馈内容", Toast.LENGTH_LONG);
			} else {
				feedback();
			}
			break;
		}
	}

	private void feedback() {
		// The last two arguments make the dialog indeterminate and not cancelable, so the user
		// cannot leave it; that is why both callbacks must call dismiss.
		progressDialog = ProgressDialog.show(this, "正在提交数据...", "请等待...", true, false);
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().feedback_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("FeedbackActivity", e.getMessage());
						progressDialog.dismiss();
						toast("提交失败，请检查网络", Toast.LENGTH_LONG);
					}

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							// A reply that is not JSON or lacks msg or success goes to the catch,
							// so the dialog is gone, nothing is shown and the screen stays open.
							JSONObject jsonObject = new JSONObject(response);
							// The msg is toasted before finish, so the server's text appears
							// whether or not the submission succeeded.
							toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
							if (jsonObject.getBoolean("success")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Param("content", et_content.getText().toString().trim()),
				new Param("contact", et_contact.getText().toString().trim()));
	}
}
