/*
 * Lets a merchant edit a submitted registration and send it again for review. onCreate fills the
 * form from launching-intent extras and loads the current licence image from the server path, with
 * a blocking dialog while it loads. As in registration, the photo popup's rows call back into
 * onClick, and image results pass through onActivityResult to doPhoto, which previews the new
 * image and stores its file. Submitting first asks for confirmation, then modify validates and
 * posts the record id with the edited fields; a licence file goes with it only when a new one was
 * picked.
 */
package com.zendabex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.BitmapUtils;
import com.zendabex.utils.IDCardValidate;
import com.zendabex.utils.OperateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改注册
 */
public class BusinReviseActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_contact;
    private EditText et_ID;
    private EditText et_innName;
    private ImageView iv_licence ;
    private SelectPicPopupWindow menuWindow;
    // 相关变量属性
    private File businessLicence = null;
    private ProgressDialog progressDialog = null;
    /**
     * Taken from the intent's "id" extra and sent back unchanged as the "id" parameter, to
     * identify the record being edited.
     */
    private String id;
    private String contact;
    private String ident;
    private String RealName;
    /**
     * Server-relative path of the current licence image; it is appended to RequestUrl._URL to
     * build the URL that is loaded.
     */
    private String licence;

    // 照相
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    // 从相册中选择
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    /**
     * Set by doPhoto from the camera or gallery result before it is resolved to a path.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busin_revise);

        et_contact = (EditText) findViewById(R.id.et_contact);
        et_ID =  (EditText) findViewById(R.id.et_ID);
        et_innName =  (EditText) findViewById(R.id.et_innName);
        btn_businLicense = (Button) findViewById(R.id.btn_businLicense);
        btn_modify_register = (Button) findViewById(R.id.btn_modify_register);
        iv_licence = (ImageView) findViewById(R.id.iv_licence);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        ident = intent.getStringExtra("ident");
        RealName = intent.getStringExtra("realName");
        licence = intent.getStringExtra("licence");
        contact = intent.getStringExtra("contact");
        // Loads asynchronously; the dialog opens in onLoadingStarted and is closed on either
        // failure or completion, while the image view shows a loading, error or loaded image.
        ImageLoader.getInstance().loadImage(RequestUrl._URL + licence, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                iv_licence.setImageResource(R.mipmap.loading);
                progressDialog = ProgressDialog.show(BusinReviseActivity.this, "正在加载数据...", "请等待...", true, false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                iv_licence.setImageResource(R.mipmap.error);
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                iv_licence.setImageBitmap(loadedImage);
                progressDialog.dismiss();
            }

        });

        // The fields are filled from the intent values, so an extra that is absent leaves its
        // field empty.
        et_contact.setText(contact);
        et_ID.setText(ident);
        et_innName.setText(RealName);

        btn_businLicense.setOnClickListener(this);
        btn_modify_register.setOnClickListener(this);
    }


    /**
     * Its public signature with a single View parameter matches what an XML onClick binding needs;
     * it only closes the screen.
     */
    public void back_onclick(View v) {
        finish();
    }

    /**
     * Assigned in onCreate before the listeners are attached, so they are set before any click can
     * reach onClick.
     */
    private Button btn_businLicense;
    private Button btn_modify_register;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_businLicense://营业执照
                // This activity is the popup's listener, so the take, pick and cancel rows come
                // back as cases in this switch.
                menuWindow = new SelectPicPopupWindow(this, this);
                menuWindow.showAtLocation(v, Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_modify_register://提交审核
                // modify runs only when the user confirms with "是"; "否" just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您确定要重新提交资料等待审核吗？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                modify();
                            }
                        }).setNegativeButton("否", null).show();
                break;
            case R.id.line_take_photo:
                menuWindow.dismiss();
                // 拍照
                if (android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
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
                // 从相册选取图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"),SELECT_PIC_BY_PICK_PHOTO);
                break;
            case R.id.line_cancel:// 关闭popupwindow
                menuWindow.dismiss();
                break;
        }

    }


    /**
     * Same result handling as registration, plus a preview: the resolved file replaces the image
     * loaded from the server in iv_licence.
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            if (data == null) {
                toast("选择图片文件出错", Toast.LENGTH_LONG);
                return;
            }
            // The camera thumbnail is stored in the media store so that it can be resolved to a
            // path like a gallery pick.
            Bitmap bitmap1 = (Bitmap) data.getExtras().getParcelable("data");
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap1, null, null);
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

        String path = OperateUtils.getPath(this, photoUri);
        // Previews a subsampled bitmap decoded with 300 and 400 as its size arguments, rather than
        // the full-size file.
        iv_licence.setImageBitmap(BitmapUtils.decodeSampledBitmapFromFd(path, 300, 400));
        businessLicence = new File(path);

    }

    /**
     * 检查数据合法性
     *
     * @return 最后是否应该启动联网线程,true表示所有数据合法，false则反之
     */
    private boolean validate() {
        // 判断联系人部分...
        if (TextUtils.isEmpty(et_contact.getText().toString())) {
            toast("联系人不能为空", Toast.LENGTH_LONG);
            et_contact.findFocus();
            return false;
        } else {// 验证身份证号
            String strID = null;
            try {
                strID = IDCardValidate.IDCardValidate(et_ID.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A non-empty result from IDCardValidate is treated as the error message and shown to
            // the user.
            if (!TextUtils.isEmpty(strID)) {
                toast(strID, Toast.LENGTH_LONG);
                et_ID.findFocus();
                return false;
            } else {
                // 判断商户名称是否合法...
                if (TextUtils.isEmpty(et_innName.getText().toString())) {
                    toast("商户名称不能为空", Toast.LENGTH_LONG);
                    et_innName.findFocus();
                    return false;
                }
            }
        }

        return true;
    }

    private void modify() {
        try {
            // When no new image was chosen the request carries a null file array alongside the
            // single "pic" field name.
            File[] upFile = null;
            if (businessLicence != null){
                upFile = new File[] {businessLicence};
            }
            // 判断数据合法性
            if (validate()) {
                progressDialog = ProgressDialog.show(this, "正在提交数据...",
                        "请等待...", true, false);
                // Multipart post to the edit endpoint with the record id, edited text fields and
                // rootPath fixed to "businessLicence".
                OkHttpClientManager.postAsyn(RequestUrl.getInstance().editreg_URL, new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("BusinReviseActivity", e.getMessage());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // On success the server message is shown and the screen closes at
                            // once, without a confirmation dialog.
                            if (success) {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                                finish();
                            } else {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("系统异常", Toast.LENGTH_SHORT);
                        }
                    }
                },upFile,new String[]{"pic"},
                        new Param("id", id), new Param("contact", et_contact.getText().toString()),
                        new Param("identificationCard", et_ID.getText().toString()),
                        new Param("realName", et_innName.getText().toString()),
                        new Param("rootPath", "businessLicence"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker leaves any earlier selection and its preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            doPhoto(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
