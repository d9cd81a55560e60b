/*
 * Loads a merchant's profile for the id passed in the launching Intent, fills the form with it,
 * and posts edited values back to the server. onCreate reads the id, then initWidget binds the
 * views, fills the bank spinner from a string array and starts the load request. The upload button
 * opens a popup whose item listener launches either the camera or a content picker.
 * onActivityResult passes successful results to doPhoto, which turns the returned image into
 * picFile. saveBusinInfo attaches picFile only when it is set, so a save without a chosen image
 * sends the text fields alone.
 */
package com.zendabex.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.OkHttpClientManager.ResultCallback;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.OperateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInfoActivity extends BaseActivity { //商家信息
	
	private ImageView iv_pic;
	private EditText et_login;
	private EditText et_name;
	private RadioGroup radio_sex;
	private EditText et_birthday;

	private EditText et_innName;
	private Spinner et_bankName;
	private EditText et_account;
	private EditText et_branch;

	private EditText et_phone;
	private EditText et_qq;
	private EditText et_wx;
	private EditText et_email;
	private EditText et_address;

    /**
     * Request codes passed to startActivityForResult and compared again in doPhoto to tell camera
     * results from picker results.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;  
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2; 
    /**
     * Created anew on each upload click, so itemsOnClick relies on upLoad_onclick having run
     * before any popup row is tapped.
     */
    private SelectPicPopupWindow menuWindow;
    
    /**
     * Merchant id from the launching Intent; it is sent as the id parameter on both the load
     * request and the save request.
     */
    private String id;
	private RadioButton ado_sex1;
	private RadioButton ado_sex2;
	
    /**
     * Last image Uri set by doPhoto; either branch leaves it here so picFile can be built from it
     * afterwards.
     */
    private Uri photoUri;
	/**
	 * Stays null until an image is chosen, and while null the save request sends no file part.
	 */
	private File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info);
		id = getIntent().getStringExtra("id");
		initWidget();
	}

	/**
	 * Handles the three popup rows by view id, and each row dismisses the popup before doing
	 * anything else.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.line_take_photo:
				menuWindow.dismiss();
				// Camera capture is offered only when external storage reports MEDIA_MOUNTED;
				// otherwise a long toast is shown and nothing is launched.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
				} else {
					toast("请确认已经插入SD卡", Toast.LENGTH_LONG);
				}
				break;
			case R.id.line_pick_photo:
				menuWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");  
		        startActivityForResult(Intent.createChooser(intent, "选择图片"),  
		        		SELECT_PIC_BY_PICK_PHOTO);  
				break;
			case R.id.line_cancel:
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	private void initWidget() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		et_login = (EditText) findViewById(R.id.et_login);
		et_name = (EditText) findViewById(R.id.et_name);
		radio_sex = (RadioGroup) findViewById(R.id.radio_sex);
		et_birthday = (EditText) findViewById(R.id.et_birthday);

		et_innName = (EditText) findViewById(R.id.et_innName);
		et_bankName = (Spinner) findViewById(R.id.et_bankName);
		et_account = (EditText) findViewById(R.id.et_account);
		et_branch = (EditText) findViewById(R.id.et_branch);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_wx = (EditText) findViewById(R.id.et_wx);
		et_email = (EditText) findViewById(R.id.et_email);
		et_address = (EditText) findViewById(R.id.et_address);
		ado_sex1  = (RadioButton) findViewById(R.id.ado_sex1);
		ado_sex2  = (RadioButton) findViewById(R.id.ado_sex2);
		// The spinner entries come from the bankName array resource and are bound before the load
		// request is sent, so selSP in the response can select the entry that matches the server's
		// value.
		String[] bankNames = getResources().getStringArray(R.array.bankName);
		bindSP(this,bankNames,et_bankName);
		getBusinInfo();
	}
	
	public void back_onclick(View view){
		finish();
	}
	
	public void upLoad_onclick(View view){
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);    
        menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);    
	}

	public void save_onclick(View view){
		saveBusinInfo();
	}

	/**
	 * Asks for this merchant's record with the id and an empty userName; on success each field of
	 * the data object fills its view, and the licence image is loaded from RequestUrl._URL joined
	 * to the stored path.
	 */
	private void getBusinInfo() {
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().businInfo_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("BusinessInfoActivity", e.getMessage());
					}

					@Override
					public void onResponse(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							// A false success flag shows the server's msg instead; a missing key
							// or a malformed body throws JSONException, which shows a generic
							// failure toast.
							boolean success = json.getBoolean("success");
							if (success) {
								JSONObject data = json.getJSONObject("data");
								ImageLoader.getInstance()
								   .displayImage(RequestUrl._URL+data.getString("businessLicence"), iv_pic);
								et_login.setText(data.getString("userName"));
								et_name.setText(data.getString("contact"));
								et_innName.setText(data.getString("realName"));
								selSP(et_bankName,data.getString("bankName"));
								et_account.setText(data.getString("bankAccount"));
								et_branch.setText(data.getString("bankSubName"));

								et_phone.setText(data.getString("telephone"));
								et_qq.setText(data.getString("qq"));
								et_wx.setText(data.getString("weixin"));
								et_email.setText(data.getString("email"));
								et_address.setText(data.getString("detailAddress"));
							}else{
								toast(json.getString("msg"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("加载商家信息失败！", Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Param("id", id), new Param("userName", ""));
	}
	
	/**
	 * Sends the edited fields and, when one was picked, the licence picture. Login name, sex and
	 * birthday are not part of this request.
	 */
	private void saveBusinInfo() {
		try {
			// Multipart post: the File array is null when no image was chosen, and the single
			// field name pic pairs with picFile when there is one.
			OkHttpClientManager.postAsyn(RequestUrl.getInstance().modifyBusinInfo_URL,
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							Log.d("BusinessInfoActivity", e.getMessage());
						}

						@Override
						public void onResponse(String response) {
							JSONObject json;
							try {
								json = new JSONObject(response);
								boolean success = json.getBoolean("success");
								// The server's msg is shown whether success is true or false;
								// nothing else on screen changes after a save.
								if (success) {
									toast(json.getString("msg"), Toast.LENGTH_SHORT);
								}else{
									toast(json.getString("msg"), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toast("保存商家信息失败！", Toast.LENGTH_SHORT);
							}
						}
					},picFile == null ? null : new File[] {picFile},new String[]{"pic"},
					new Param("id", id),
					new Param("contact", et_name.getText().toString()),
					new Param("realName", et_innName.getText().toString()),
					new Param("bankName", et_bankName.getSelectedItem().toString()),
					new Param("bankSubName", et_branch.getText().toString()),
					new Param("bankAccount", et_account.getText().toString()),
					new Param("telephone", et_phone.getText().toString()),
					new Param("qq", et_qq.getText().toString()),
					new Param("weixin", et_wx.getText().toString()),
					new Param("email", et_email.getText().toString()),
					new Param("detailAddress", et_address.getText().toString()),
					new Param("rootPath", "businessLicence")
					);
		} catch (IOException e) {
			// An IOException from postAsyn is only printed; the user gets no toast.
			e.printStackTrace();
		}
	}
	
    /**
     * Turns an activity result into picFile. For the camera, the bitmap in the data extra is
     * inserted into MediaStore and the returned Uri string is parsed. For the picker, the result's
     * data Uri is used directly. Each failure (no Intent, a null insert result, no Uri) shows a
     * toast and leaves picFile unchanged. Example: a picked image yields a content Uri,
     * OperateUtils.getPath maps it to a path, and that path becomes picFile for the next save.
     */
    private void doPhoto(int requestCode,Intent data) {  
    	if(requestCode == SELECT_PIC_BY_TACK_PHOTO){  
    		if (data == null) {
				toast("选择图片文件出错", Toast.LENGTH_LONG);
				return;
			}
    		// The capture Intent carried no output Uri, so the photo comes back only as the Bitmap
    		// in the data extra.
    		Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
    		// insertImage returns the new image's content Uri as a string, or null when the insert
    		// fails.
    		String saved = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
    		if (saved == null) {
				toast("选择图片文件出错", Toast.LENGTH_LONG);
				return;
			}
    		photoUri = Uri.parse(saved);
    	}  
    	if(requestCode == SELECT_PIC_BY_PICK_PHOTO ){ 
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
		// Reached only when the branch above did not return early.
		picFile = new File(OperateUtils.getPath(this, photoUri));
    }  
	
    //用这个方法之后可以获取到文件的绝对路径
    protected String getAbsoluteImagePath(Uri uri) {
        // Queries only the DATA column for the Uri, reads it from the first row and closes the
        // cursor before returning the path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null); 
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String imgPath = cursor.getString(column_index);
        cursor.close();
        return imgPath;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // Cancelled or failed results are ignored, so a picFile from an earlier pick survives a
	    // later cancelled one.
	    if(resultCode == RESULT_OK ){  
	        doPhoto(requestCode,data);  
	    }  
	}
}
