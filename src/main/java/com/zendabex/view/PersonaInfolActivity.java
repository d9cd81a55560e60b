/*
 * Shows a user's profile, lets the user edit and save it, and lets them change the portrait.
 * onCreate binds the form, reads userName and id from the launching Intent and posts userName; the
 * JSON reply fills the fields and loads the portrait. Saving posts id with the edited fields and,
 * on success, copies the returned real name and portrait path into Global's shared user model. A
 * new portrait goes popup, then camera or gallery, then onActivityResult, then a square crop, then
 * an upload on a worker thread behind a progress dialog. callHandler parses a reply whose data is
 * the new portrait path, redisplays it and closes the dialog.
 */
package com.zendabex.view;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.OperateUtils;
import com.zendabex.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonaInfolActivity extends BaseActivity implements View.OnClickListener{

    ImageView iv_back;
    TextView tv_save;

    Button btn_take_pic; //更换头像

    CircleImageView civ_pic;   //用户头像

    EditText et_login;    //帐号
    EditText et_name;    //姓名
    RadioButton ado_sex1;    //性别---男
    RadioButton ado_sex2;    //性别---女
    EditText et_email;   //邮箱
    EditText et_ID;       //身份证号
    EditText et_address;   //联系地址

    /**
     * Kept so the extras are read once in onCreate; getUserInfo needs userName to be set before it
     * posts.
     */
    private Intent lastIntent;
    private String userName;
    /**
     * Record id from the launching Intent, sent by saveUserInfo to say which record the server
     * updates.
     */
    private String id;
    /**
     * Filled by saveUserInfo from the radio buttons just before each post, so it always holds 男 or
     * 女 when sent.
     */
    private String sex;

    /**
     * Recreated on every btn_take_pic click. The line_* cases dismiss it, so they depend on a
     * prior btn_take_pic click having created it.
     */
    SelectPicPopupWindow menuWindow;
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results; a crop
     * uses Crop.REQUEST_CROP instead.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;  // 选择照片
    /**
     * After a camera result this holds the MediaStore entry made from the returned bitmap, which
     * is the source handed to the crop.
     */
    private Uri photoUri;  // 照片Uri路径
    public static final String KEY_PHOTO_PATH = "photo_path";
    private String picPath = null;  // 照片所在路径

    /**
     * Replaced by each showPrgsDialog call; cancelPrgsDialog dismisses only the most recent one
     * and does nothing before the first upload.
     */
    private ProgressDialog xh_pDialog; //加载提示框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persona_infol);

        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_save=(TextView)findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        civ_pic=(CircleImageView)findViewById(R.id.civ_pic);
        btn_take_pic=(Button)findViewById(R.id.btn_take_pic);
        btn_take_pic.setOnClickListener(this);
        et_login=(EditText)findViewById(R.id.et_login);
        et_name=(EditText)findViewById(R.id.et_name);
        ado_sex1=(RadioButton)findViewById(R.id.ado_sex1);
        ado_sex2=(RadioButton)findViewById(R.id.ado_sex2);
        et_email=(EditText)findViewById(R.id.et_email);
        et_ID=(EditText)findViewById(R.id.et_ID);
        et_address=(EditText)findViewById(R.id.et_address);

        // userName and id may be null if the caller passed no extras; they are then sent as given.
        lastIntent = getIntent();
        userName = lastIntent.getStringExtra("userName");
        id = lastIntent.getStringExtra("id");
        getUserInfo();//获取个人信息
    }

    @Override
    public void onClick(View v) {

        // The popup is built with this activity as its listener, so its rows' ids arrive here
        // alongside the activity's own back, save and photo buttons.
        switch (v.getId()) {
            case R.id.iv_back:  //返回
                finish();
                break;
            case R.id.tv_save:  //保存
                saveUserInfo();
                break;
            case R.id.btn_take_pic: //更换照片
                menuWindow = new SelectPicPopupWindow(PersonaInfolActivity.this, this);
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.line_take_photo:
                menuWindow.dismiss();
                // getImageFromCamera starts the capture without EXTRA_OUTPUT, so the camera
                // returns a small bitmap in the data extra, which onActivityResult reads.
                getImageFromCamera();
                break;
            case R.id.line_pick_photo:
                menuWindow.dismiss();
                // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream,
                // and the chosen Uri comes back under SELECT_PIC_BY_PICK_PHOTO.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "选择图片"), SELECT_PIC_BY_PICK_PHOTO);
                break;
            case R.id.line_cancel:  //取消
                menuWindow.dismiss();
                break;
            default:
                break;
        }
    }



    //获取个人信息
    private void getUserInfo(){
        // Asynchronous: the form stays empty until the reply arrives. onError only logs, and a
        // reply whose success is false leaves the form untouched.
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().userInfo_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("SlideShowView",e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObj=new JSONObject(response);
                    if(jsonObj.getBoolean("success")){
                        JSONObject userObj=jsonObj.getJSONObject("data");


                        // A missing key throws JSONException here. Fields set before it stay
                        // filled, and the rest, including the portrait, are skipped.
                        et_login.setText(userObj.getString("userName"));
                        et_name.setText(userObj.getString("realName"));
                        // Only the exact text 男 checks the first button; any other value,
                        // including an empty one, checks the second.
                        if("男".equals(userObj.getString("gender"))){
                            ado_sex1.setChecked(true);
                            ado_sex2.setChecked(false);
                        }else{
                            ado_sex1.setChecked(false);
                            ado_sex2.setChecked(true);
                        }
                        et_email.setText(userObj.getString("email"));
                        et_ID.setText(userObj.getString("identificationCard"));
                        et_address.setText(userObj.getString("address"));

                        ImageLoader imageloader = ImageLoader.getInstance();
                        // headPortrait is a path relative to the server base RequestUrl._URL, so
                        // the two are joined to form the image address.
                        String img_url=RequestUrl._URL+userObj.getString("headPortrait");
                        imageloader.displayImage(img_url, civ_pic, Global.getInstance().options);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("id", ""),new OkHttpClientManager.Param("userName", userName));
    }

    //保存
    private void saveUserInfo(){

        // Gender comes from the first radio button alone. If it is checked, 男 is sent; otherwise 女
        // is sent, even when neither button is checked.
        if(ado_sex1.isChecked()){
            sex="男";
        }else{
            sex="女";
        }

        // On success, the reply's realName and headPortrait replace the shared user model's values
        // so it matches the server, and a toast reports either outcome. A JSONException only
        // prints and shows no toast.
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().saveUser_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("SlideShowView",e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObj=new JSONObject(response);
                    if(jsonObj.getBoolean("success")){
                        JSONObject userObj=jsonObj.getJSONObject("data");
                        Global.getInstance().userModel.setRealName(userObj.getString("realName"));
                        Global.getInstance().userModel.setHeadPortrait(userObj.getString("headPortrait"));
                        toast("保存成功！", Toast.LENGTH_SHORT);
                    }else{
                        toast("保存失败！",Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("id", id),new OkHttpClientManager.Param("realName", et_name.getText().toString()),new OkHttpClientManager.Param("gender", sex)
        ,new OkHttpClientManager.Param("email", et_email.getText().toString()),new OkHttpClientManager.Param("identificationCard", et_ID.getText().toString())
        ,new OkHttpClientManager.Param("address", et_address.getText().toString()));
    }

    // 从图库中选择图片
    private void pickPhoto() {

        // A bare ACTION_GET_CONTENT without a chooser, under the same request code as the popup's
        // gallery row, so its result takes the same crop path.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    // 拍照
    private void takePhoto() {

        // An empty MediaStore row is inserted first and its Uri passed as EXTRA_OUTPUT, so the
        // camera writes the full image there rather than returning a thumbnail.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            photoUri = PersonaInfolActivity.this.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            toast("内存卡不存在", Toast.LENGTH_LONG);
        }
    }

    // 调用相机拍照
    private void getImageFromCamera() {
        Intent getImageByCamera = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The action string and MediaStore.ACTION_IMAGE_CAPTURE are the same value. Without
            // EXTRA_OUTPUT, the result carries only a thumbnail bitmap.
            getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(getImageByCamera, SELECT_PIC_BY_TACK_PHOTO);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示提示框
     */
    private void showPrgsDialog() {
        xh_pDialog = new ProgressDialog(PersonaInfolActivity.this);
        xh_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        xh_pDialog.setTitle("提示");
        xh_pDialog.setMessage("头像正在上传中，请稍等");
        xh_pDialog.setIcon(R.mipmap.guangyu);
        xh_pDialog.setIndeterminate(false);
        // Back may cancel the dialog but a touch outside may not. Cancelling only hides it and
        // does not stop the upload thread.
        xh_pDialog.setCancelable(true);
        xh_pDialog.setCanceledOnTouchOutside(false);
        xh_pDialog.show();
    }

    /**
     * 取消提示框
     */
    private void cancelPrgsDialog() {
        if(xh_pDialog!=null){
            xh_pDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pick and camera results that are not RESULT_OK are ignored; a crop result goes to
        // handleCrop, which uploads a success and shows an error.
        if ((resultCode == RESULT_OK)
                && (requestCode == SELECT_PIC_BY_PICK_PHOTO)) {
            // A gallery pick already has a content Uri, so it goes straight to the crop.
            beginCrop(data.getData());
        } else if ((resultCode == RESULT_OK)
                && (requestCode == SELECT_PIC_BY_TACK_PHOTO)) {
            // The thumbnail is saved into MediaStore to obtain a content Uri the crop activity can
            // read; photoUri keeps that Uri.
            Bitmap bit = data.getExtras().getParcelable("data");
            photoUri = Uri.parse(MediaStore.Images.Media.insertImage(
                    getContentResolver(), bit, null, null));

            beginCrop(photoUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cropped.jpg in the app cache, so each one overwrites the
        // last. asSquare forces a 1:1 selection, and the result returns as Crop.REQUEST_CROP.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode,Intent result){
        if (resultCode == RESULT_OK) {
            // OperateUtils.getPath turns the crop's output Uri into a file path for uploadPic. A
            // crop that is cancelled rather than failed falls through both branches and does
            // nothing.
            String strFile = OperateUtils.getPath(this,Crop.getOutput(result));
            uploadPic(strFile);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callHandler(int flag, String response) {
        // The dialog is closed before parsing, so a malformed reply still hides it; only the
        // JSONException trace is printed then.
        super.callHandler(flag, response);

        // 隐藏提示框
        cancelPrgsDialog();

        try {
            JSONObject jsonObj = new JSONObject(response);

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The reply's data is the new portrait path relative to RequestUrl._URL. If it is
            // missing, this line throws before the model is updated or msg is toasted.
            imageLoader.displayImage(RequestUrl._URL+jsonObj.getString("data"), civ_pic);

            Global.getInstance().userModel.setHeadPortrait(jsonObj.getString("data"));

            toast(jsonObj.getString("msg"),Toast.LENGTH_SHORT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three request codes in turn. Camera and gallery results only set photoUri, and
     * request code 3 uploads the file behind the returned Uri.
     */
    private void doPhoto(int requestCode, Intent data) {

        if (requestCode == SELECT_PIC_BY_TACK_PHOTO) // 拍摄照片
        {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            Bitmap bit = data.getExtras().getParcelable("data");
            photoUri = Uri.parse(MediaStore.Images.Media.insertImage(
                    getContentResolver(), bit, null, null));
        }

        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从图库中选择
        {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }

            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Code 3 is the request code used by imageCrop and shear. The upload here follows the same
        // thread and mHandler pattern as uploadPic.
        if (requestCode == 3) {
            // 处理结果
            Bundle extras = data.getExtras();
            Bitmap bitmap = null;
            if (extras != null) {
                bitmap = extras.getParcelable("data");
            }

            String strFile = OperateUtils.getPath(this,data.getData());
            final File file = new File(strFile);
            if (file.isFile()) {
                try {

                    showPrgsDialog(); // 显示提示框

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Response response = OkHttpClientManager.post(RequestUrl.getInstance().headPortrait_URL, file, "Image");
                                String result = response.body().string();
                                Message msg = new Message();
                                msg.obj = result;
                                //new 一个Message对象，并将信息填入
                                mHandler.sendMessage(msg);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Nothing happens, and no dialog appears, unless strFile names an existing regular file.
     */
    private void uploadPic(String strFile){
        final File file = new File(strFile);
        if(file.isFile()){
            try {
                showPrgsDialog(); // 显示提示框
                // The blocking OkHttp post runs off the main thread. The reply text goes to
                // mHandler as msg.obj instead of this thread touching views.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Response response = OkHttpClientManager.post(RequestUrl.getInstance().headPortrait_URL, file, "Image");
                            // On an IOException the dialog is closed and the failure shown.
                            String result =  response.body().string();
                            Message msg = new Message();
                            msg.obj = result;
                            //new 一个Message对象，并将信息填入
                            mHandler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // mHandler.post moves closing the dialog and the toast off this worker
                            // thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelPrgsDialog();
                                    toast("头像上传失败！", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void imageCrop() {
        String fileName = Environment.getExternalStorageDirectory().getPath();
        // A random number below 100000 names the output jpg in the external storage root, for
        // example 4217.jpg.
        int key = (int) (Math.random() * 100000);
        fileName = fileName + "/" + key + ".jpg";

        Intent getImageByCrop = new Intent("com.android.camera.action.CROP");
        getImageByCrop.setDataAndType(photoUri, "image/*");
        getImageByCrop.putExtra("crop", "true");
        getImageByCrop.putExtra("scaleUpIfNeeded", true);
        getImageByCrop.putExtra("scale", true);
        // Asks the system crop for a 1:1 area scaled to 100 by 100 pixels, returned both as data
        // and in the output file.
        getImageByCrop.putExtra("aspectX", 1);
        getImageByCrop.putExtra("aspectY", 1);
        getImageByCrop.putExtra("outputX", 100);
        getImageByCrop.putExtra("outputY", 100);
        getImageByCrop.putExtra("output", Uri.fromFile(new File(fileName)));
        getImageByCrop.putExtra("return-data", true);
        getImageByCrop.putExtra("noFaceDetection", true);
        startActivityForResult(getImageByCrop, 3);
    }


    private void shear() {
        String imageUri = null;
        // Requests a JPEG crop of photoUri with return-data false, under request code 3.
        Intent getImageByCrop = new Intent("com.android.camera.action.CROP");
        getImageByCrop.setDataAndType(photoUri, "image/*");
        getImageByCrop.putExtra("crop", "true");
        getImageByCrop.putExtra("output", imageUri);
        getImageByCrop.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        getImageByCrop.putExtra("noFaceDetection", true);
        getImageByCrop.putExtra("return-data", false);
        startActivityForResult(getImageByCrop, 3);
    }

    /**
     * Closes whichever dialog it is attached to, whichever button is pressed.
     */
    class DialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.cancel();
        }

    }

}
