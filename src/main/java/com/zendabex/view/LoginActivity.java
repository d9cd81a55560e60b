/*
 * Lets a user sign in with either an ordinary account or a business account, and links to the
 * registration and password-reset screens. Both login buttons run validate() first and send a
 * request only if it passes. The request posts the entered name and password asynchronously. On
 * success the callback writes the returned profile into the shared Global userModel, saves the
 * login state through SharedPrefsUtils, and finishes with result code 1 (ordinary) or 2
 * (business), so the calling activity can tell which kind of session began. Every failure keeps
 * this screen open and shows only a toast.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.zendabex.utils.SharedPrefsUtils;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_register, tv_resetPwd, tv_resetPwd1;
    private EditText et_login, et_pwd;
    private TextView tv_agreement;
    private Button btn_login, btn_busin_login;

    /**
     * Holds the registration chooser dialog so the buttons inside its custom view can dismiss it.
     * The field is reassigned on every tap of the register link. The inner listeners read it at
     * click time, and by then show() has already returned and assigned it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Listeners are wired only after setContentView, because the findViewById calls in
        // initWidget need the inflated layout.
        initWidget();
    }

    private void initWidget() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_register = (TextView) findViewById(R.id.tv_register);
        et_login = (EditText) findViewById(R.id.et_login);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_resetPwd = (TextView) findViewById(R.id.tv_resetPwd);
        tv_resetPwd1 = (TextView) findViewById(R.id.tv_resetPwd1);
        btn_busin_login = (Button) findViewById(R.id.btn_busin_login);


        // Both login buttons go through the same validate() gate. When it fails, a toast has
        // already been shown and no request is sent.
        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    login();
                }
            }
        });

        tv_register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog body is inflated anew on every tap, so each dialog gets its own
                // buttons and listeners.
                View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.activity_sign_entry, null);
                view.findViewById(R.id.dlg_btn_login).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before starting the next screen stops the dialog from still
                        // showing over this activity when the user comes back.
                        alertDialog.dismiss();
                        startActivity(new Intent(LoginActivity.this,
                                RegisterActivity.class));
                    }
                });
                view.findViewById(R.id.dlg_btn_busin_log).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        startActivity(new Intent(LoginActivity.this,
                                BusinRegisterActivity.class));
                    }
                });
                // The positive button has no listener, so tapping it only closes the dialog
                // through AlertDialog's default behaviour.
                alertDialog = new android.app.AlertDialog.Builder(LoginActivity.this)
                        .setTitle("注册").setView(view)
                        .setPositiveButton("关闭", null).show();
            }
        });

        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_resetPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        ForgetPwdActivity.class);
                // The two reset links both open ForgetPwdActivity and differ only in the string
                // "flag" extra: "1" here and "2" for the second link.
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });

        tv_resetPwd1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        ForgetPwdActivity.class);
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        });

        // 商家登录
        btn_busin_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    businLogin();
                }
            }
        });

    }

    /**
     * Posts userName and password to login_URL. The Param values are read from the fields when
     * login() runs, not when the response arrives. The server's "msg" field acts as a status: "0"
     * means success, "1" and "2" get fixed toasts, and any other value is shown to the user as it
     * is.
     */
    private void login() {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().login_URL,
                new ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("LoginActivity", e.getMessage());
                        toast("登录失败，请检查网络", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if ("0".equals(json.getString("msg"))) {
                                JSONObject data = json.getJSONObject("data");
                                // On success the profile fields are copied into the shared
                                // userModel first. The result Intent below then reads its extras
                                // back from that model rather than from data.
                                Global.getInstance().userModel.setId(data.getString("id"));
                                Global.getInstance().userModel.setUserName(data.getString("userName"));
                                Global.getInstance().userModel.setRealName(data.getString("realName"));
                                Global.getInstance().userModel.setHeadPortrait(data.getString("headPortrait"));
                                Global.getInstance().userModel.setLogin(true);
                                // Flag 1 marks an ordinary account. ModifyPwdActivity branches on
                                // this value to choose its endpoint.
                                Global.getInstance().userModel.setFlag(1);

                                Intent intent = new Intent();
                                intent.putExtra("id", Global.getInstance().userModel.getId());
                                intent.putExtra("userName", Global.getInstance().userModel.getUserName());
                                intent.putExtra("realName", Global.getInstance().userModel.getRealName());
                                intent.putExtra("headPortrait", Global.getInstance().userModel.getHeadPortrait());

                                // These preferences record that a session exists and its type. The
                                // "login" key stores the name typed into et_login, not the
                                // userName returned by the server.
                                SharedPrefsUtils.setParam(LoginActivity.this, "isLogin", true);
                                SharedPrefsUtils.setParam(LoginActivity.this, "flag", 1);
                                SharedPrefsUtils.setParam(LoginActivity.this, "login", et_login.getText().toString());
                                // Result code 1 tells the caller that an ordinary login succeeded.
                                // The Intent carries id, userName, realName and headPortrait.
                                LoginActivity.this.setResult(1, intent);
                                LoginActivity.this.finish();

                            } else if ("1".equals(json.getString("msg"))) {
                                toast("用户不存在", Toast.LENGTH_SHORT);
                            } else if ("2".equals(json.getString("msg"))) {
                                toast("密码错误", Toast.LENGTH_SHORT);
                            } else {
                                toast(json.getString("msg"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("登录失败！", Toast.LENGTH_SHORT);
                        }

                    }
                }, new Param("userName", et_login.getText().toString()),
                new Param("password", et_pwd.getText().toString())
        );
    }

    /**
     * 商家登录
     */
    private void businLogin() {
        // Works like login(), but posts to businLogin_URL, stores flag 2, returns result code 2,
        // and handles an extra status "3".
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().businLogin_URL,
                new ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("LoginActivity", e.getMessage());
                        toast("登录失败，请检查网络", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if ("0".equals(json.getString("msg"))) {
                                JSONObject data = json.getJSONObject("data");
                                Global.getInstance().userModel.setId(data.getString("id"));
                                Global.getInstance().userModel.setUserName(data.getString("userName"));
                                Global.getInstance().userModel.setRealName(data.getString("realName"));
                                // The business response is read for businessLicence instead of
                                // headPortrait. That value goes into the headPortrait slot, so the
                                // caller receives it under the "headPortrait" extra.
                                Global.getInstance().userModel.setHeadPortrait(data.getString("businessLicence"));
                                Global.getInstance().userModel.setLogin(true);
                                Global.getInstance().userModel.setFlag(2);

                                Intent intent = new Intent();
                                intent.putExtra("id", Global.getInstance().userModel.getId());
                                intent.putExtra("userName", Global.getInstance().userModel.getUserName());
                                intent.putExtra("realName", Global.getInstance().userModel.getRealName());
                                intent.putExtra("headPortrait", Global.getInstance().userModel.getHeadPortrait());

                                SharedPrefsUtils.setParam(LoginActivity.this, "isLogin", true);
                                SharedPrefsUtils.setParam(LoginActivity.this, "flag", 2);
                                SharedPrefsUtils.setParam(LoginActivity.this, "login", et_login.getText().toString());
                                // Result code 2 lets the caller tell a business login apart from
                                // an ordinary one.
                                LoginActivity.this.setResult(2, intent);
                                LoginActivity.this.finish();

                            } else if ("1".equals(json.getString("msg"))) {
                                toast("用户不存在", Toast.LENGTH_SHORT);
                            } else if ("2".equals(json.getString("msg"))) {
                                toast("密码错误", Toast.LENGTH_SHORT);
                            } else if ("3".equals(json.getString("msg"))) {
                                // Status "3" opens BusinReviseActivity with the account's id,
                                // identification card, real name, licence and contact taken from
                                // data. Nothing is stored in userModel or preferences, and this
                                // screen stays open underneath.
                                JSONObject data = json.getJSONObject("data");

                                Intent intent = new Intent(LoginActivity.this,
                                        BusinReviseActivity.class);
                                intent.putExtra("id", data.getString("id"));
                                intent.putExtra("ident", data.getString("identificationCard"));
                                intent.putExtra("realName", data.getString("realName"));
                                intent.putExtra("licence", data.getString("businessLicence"));
                                intent.putExtra("contact", data.getString("contact"));
                                startActivity(intent);

                            } else {
                                toast(json.getString("msg"), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("登录失败！", Toast.LENGTH_SHORT);
                        }

                    }
                }, new Param("userName", et_login.getText().toString()),
                new Param("password", et_pwd.getText().toString())
        );
    }

    /**
     * 登录前验证
     */
    private boolean validate() {
        // Checks run in order and stop at the first failure, so at most one toast appears. flag
        // stays false unless every check passes.
        boolean flag = false;
        if (TextUtils.isEmpty(et_login.getText().toString())) {
            toast("用户名不能为空！", Toast.LENGTH_SHORT);
        } else if (et_login.getText().toString().length() < 11) {
            toast("请输入正确的用户名！", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
            toast("密码不能为空！", Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

}
