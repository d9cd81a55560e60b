/*
 * Registers a merchant account. The screen collects a phone number, SMS code, password, contact
 * name, ID-card number, inn name and a business-licence image, then posts them as one multipart
 * request. A single click handler serves both the screen's own buttons and the rows of the photo
 * popup, because the popup is built with this activity as its listener. An image choice leaves
 * through startActivityForResult and returns through onActivityResult to doPhoto, which stores the
 * file in businessLicence. register sends only after validate passes, and validate requires that
 * file; requesting a code starts a one-minute countdown that blocks the code button.
 */
package com.zendabex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.IDCardValidate;
import com.zendabex.utils.OperateUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	商户注册页面
 */
public class BusinRegisterActivity extends  BaseActivity implements View.OnClickListener{

	private ImageView iv_back;
	private Button tv_login;
	private Button ib_code;
	private Button btn_busin_register,btn_businLicense;
	private EditText et_login;
	private EditText et_code;
	private EditText et_pwd;
	private EditText et_name;
	private EditText et_ID;
	private EditText et_innName;
	private TextView tv_agreement,tv_picName;
	/**
	 * Set only by doPhoto once an image resolves to a path; validate blocks submission while it is
	 * null, and register uploads it as the "pic" part.
	 */
	private File businessLicence = null;
	/**
	 * Recreated on every licence-button click; the take, pick and cancel rows dismiss whichever
	 * instance was shown last.
	 */
	private SelectPicPopupWindow menuWindow;
	/**
	 * Request codes passed to startActivityForResult; doPhoto branches on them to read a camera
	 * thumbnail or a picked content URI.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private ProgressDialog progressDialog = null;
	/**
	 * Started by randomCode only after the server accepts a code request; its callbacks drive the
	 * code button's label and clickability.
	 */
	private TimeCount time;
	/**
	 * Filled from either the camera result or the gallery result, then turned into a file path by
	 * OperateUtils.getPath.
	 */
	private Uri photoUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busin_register);
		//绑定控件
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_login = (Button)findViewById(R.id.tv_login);
		ib_code = (Button)findViewById(R.id.ib_code);
		et_login = (EditText)findViewById(R.id.et_login);
		et_code = (EditText)findViewById(R.id.et_code);
		et_pwd = (EditText)findViewById(R.id.et_pwd);
		et_name = (EditText)findViewById(R.id.et_name);
		et_ID = (EditText)findViewById(R.id.et_ID);
		et_innName = (EditText)findViewById(R.id.et_innName);
		btn_businLicense = (Button)findViewById(R.id.btn_businLicense);
		tv_picName = (TextView)findViewById(R.id.tv_picName);
		btn_busin_register = (Button)findViewById(R.id.btn_busin_register);
		tv_agreement = (TextView)findViewById(R.id.tv_agreement);
		//初始化时间对象
		time = new TimeCount(60*1000, 1000);
		//绑定事件监听
		iv_back.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		ib_code.setOnClickListener(this);
		btn_businLicense.setOnClickListener(this);
		btn_busin_register.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.tv_login:
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing here keeps back navigation from the login screen from returning to
			// registration.
			finish();
			break;
		case R.id.ib_code://获取验证码
			randomCode();
			break;
		case R.id.btn_businLicense://选择营业执照图片
			// Passing this activity as the listener sends the popup's row clicks back into this
			// same onClick, which is why the popup row ids appear as cases below.
			menuWindow = new SelectPicPopupWindow(this,this);
			menuWindow.showAtLocation(v, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); 
			break;
		case R.id.btn_busin_register://提交注册
			register();
			break;
		case R.id.tv_agreement://服务条款
			Intent businIntent = new Intent(BusinRegisterActivity.this,UserAgreementActivity.class);
			businIntent.putExtra("flag", 2);
			startActivity(businIntent);
			break;
		case R.id.line_take_photo:
			menuWindow.dismiss();
			//拍照
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				// No output URI is supplied, so the result is a thumbnail bitmap in the "data"
				// extra, which doPhoto reads.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} else {
				toast("请确认已经插入SD卡", Toast.LENGTH_LONG);
			}
			break;
		case R.id.line_pick_photo:
			menuWindow.dismiss();
			//从相册选取图片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PIC_BY_PICK_PHOTO);
			break;
			
		case R.id.line_cancel://关闭popupwindow
			menuWindow.dismiss();
			break;
		default:
			break;
		}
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
			// Restores the original label and re-enables the button so another code can be
			// requested.
			ib_code.setText("获取验证码");
			ib_code.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is switched off on every tick, which keeps the button blocked for the
			// whole minute; with 45 300 ms left the label shows 45 followed by the "seconds until
			// resend" text.
			ib_code.setClickable(false);
			ib_code.setText(millisUntilFinished / 1000 + "s秒后可重新发送");
		}
	}
	/**
	 * 注册
	 */
	private void register() {
		try {
			// 检查数据合法性
			if (this.validate()) {
				// Indeterminate and not cancelable; both the error and the response callbacks
				// dismiss it.
				progressDialog = ProgressDialog.show(this, "正在提交数据...",
						"请等待...", true, false);
				// Multipart post: the licence file under field "pic" plus text fields, with
				// rootPath fixed to "businessLicence".
				OkHttpClientManager.postAsyn(RequestUrl.getInstance().businRegister_URL,new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Log.d("RegisterActivity", e.getMessage());
						progressDialog.dismiss();
					}

					@Override
					public void onResponse(String response) {
						try {
							progressDialog.dismiss();
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								// Success is shown in a dialog, and the screen closes only when
								// the user taps its confirm button.
								new AlertDialog.Builder(BusinRegisterActivity.this).setTitle("结果").setMessage("注册成功，请耐心等待审核！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										finish();
									}
								}).show();
							} else {
								// On failure the server's "msg" text is shown as it is.
								toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("系统异常", Toast.LENGTH_SHORT);
						}
					}
				}, new File[]{businessLicence},new String[]{"pic"},
				new Param("mobile", et_login.getText().toString()),
				new Param("password",et_pwd.getText().toString()),
				new Param("regRandNum",et_code.getText().toString()),
				new Param("identificationCard",et_ID.getText().toString()),
				new Param("contact",et_name.getText().toString()),
				new Param("realName",et_innName.getText().toString()),
				new Param("rootPath","businessLicence"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 获取验证码
	 */
	private void randomCode() {
		// Sends only the phone field, with no local check of its length before the request.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().businCode_URL,new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Log.d("BusinRegisterActivity", e.getMessage());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						// The countdown starts only when the server reports success, so a rejected
						// request leaves the button usable at once.
						time.start();
						toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
					} else {
						toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Param("mobile", et_login.getText().toString()));
	}
	/*
	 * 验证注册数据
	 */
	private boolean validate() {
		// Checks run in a fixed order and the first failure wins; the phone must have at least 11
		// characters, so a 10-digit entry is rejected here.
		if("".equals(et_login.getText().toString()) || et_login.getText().toString().length() < 11){ // 验证手机输入框
			toast("您输入的手机号码不正确",Toast.LENGTH_LONG);
			et_login.findFocus();
		}else if("".equals(et_code.getText().toString())){//验证码
			toast("请输入验证码",Toast.LENGTH_LONG);
			et_login.findFocus();
		}else if ("".equals(et_pwd.getText().toString())) { //密码
			toast("请输入密码",Toast.LENGTH_LONG);
			et_login.findFocus();
		} else if (et_pwd.getText().toString().length() < 6) {
			toast("密码不能小于6位", Toast.LENGTH_LONG);
			et_login.findFocus();
		} else if (et_name.getText().toString().length() < 2) {
			toast("请输入正确的真是姓名", Toast.LENGTH_LONG);
			et_name.findFocus();
		}else{
			//验证身份证号
			String strID = null;
			try {
				// The code treats an empty-string result as a pass and shows any other result as
				// the error text.
				strID = IDCardValidate.IDCardValidate(et_ID.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(!"".equals(strID)){
				toast(strID, Toast.LENGTH_LONG);
				et_name.findFocus();
			}else if(et_innName.getText().toString().length() < 2) {//客栈名字
				toast("请输入正确的客栈名称", Toast.LENGTH_LONG);
				et_name.findFocus();
			} else if (businessLicence == null) {
				toast("请选择需要上传的营业执照", Toast.LENGTH_LONG);
			}else {
				// Reached only when every check above has passed, including a selected licence
				// file.
				return true;
			}
		}
		return false;
	}
	/**
	 * Turns a camera or gallery result into businessLicence and shows the chosen file name; each
	 * request code has its own null checks that stop early with an error toast.
	 */
	private void doPhoto(int requestCode, Intent data) {
			if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				if (data == null) {
					toast("选择图片文件出错", Toast.LENGTH_LONG);
					return;
				}
				// The thumbnail is inserted into the media store, giving a content URI string that
				// the shared path lookup below can resolve like a gallery pick.
				Bitmap bitmap1 = (Bitmap) data.getExtras().getParcelable("data");
				String url = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap1,null,null);
				photoUri = Uri.parse(url);
			}

			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (data == null) {
					toast("选择图片文件出错", Toast.LENGTH_LONG);
					return;
				}
				photoUri = data.getData();
				if (photoUri == null) {
					toast("选择图片文件出错", Toast.LENGTH_LONG);
					return;
				}
			}

			// Both branches meet here with photoUri set, and the URI is resolved to a filesystem
			// path.
			String path = OperateUtils.getPath(this, photoUri);

			businessLicence = new File(path);
			// Only the part after the last slash is shown; for example "/sdcard/DCIM/a.jpg" is
			// shown as "a.jpg".
			tv_picName.setText("您已选择图片："+path.substring(path.lastIndexOf("/") + 1));
	}

	/*
	 * 获得图片的绝对路径
	 */

	protected String getAbsoluteImagePath(Uri contentUri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker leaves businessLicence as it was.
		if (resultCode == Activity.RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
