/*
 * Edits the extended text of a room listing shown inside ReleaseRoomActivity: additional services,
 * environment, tips and traffic. onCreate takes the listing id from that activity's addId. Once
 * the activity is created, the views are looked up and, if the id is non-empty, the existing text
 * is fetched and rendered from HTML. Submitting posts the four fields with the id, and on success
 * asks the host activity to switch its content. Back presses are not consumed here.
 */
package com.zendabex.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendFragment extends BackHandledFragment implements View.OnClickListener {

    private Button btn_extend;
    private EditText et_service,et_describe,et_rule,et_guide;
    private String mId;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate, so an addId the activity sets later is not seen by this fragment
        // instance.
        mId = ReleaseRoomActivity.getInstance().addId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_extend, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity rather than this fragment's own view; this works
        // because onActivityCreated runs after onCreateView has inflated the layout into the
        // container.
        et_service = (EditText) getActivity().findViewById(R.id.et_service);
        et_describe = (EditText) getActivity().findViewById(R.id.et_describe);
        et_rule = (EditText) getActivity().findViewById(R.id.et_rule);
        et_guide = (EditText) getActivity().findViewById(R.id.et_guide);
        btn_extend = (Button) getActivity().findViewById(R.id.btn_extend);

        btn_extend.setOnClickListener(this);

        // With no id, the load is skipped and the fields start empty.
        if(!TextUtils.isEmpty(mId))
            getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_extend:
                extend();
                break;
        }
    }

    /**
     * Fetches the hotel record by id. Each of the four fields arrives as HTML and passes through
     * Html.fromHtml before display. Since the save reads getText().toString(), any styling is
     * dropped and plain text is sent back.
     */
    private void getData() {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().getHotel_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(),"提交扩展信息失败！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject data = json.getJSONObject("data");
                        et_service.setText(Html.fromHtml(data.getString("additionalServices")));
                        et_describe.setText(Html.fromHtml(data.getString("environment")));
                        et_rule.setText(Html.fromHtml(data.getString("hotTip")));
                        et_guide.setText(Html.fromHtml(data.getString("traffic")));
                    }else{
                        Toast.makeText(getActivity(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"加载扩展信息失败！",Toast.LENGTH_SHORT).show();
                }
            }
        },new OkHttpClientManager.Param("id", mId));
    }

    /**
     * The dialog is non-cancelable, so it stays up until one of the two callbacks dismisses it.
     */
    private void extend() {
        progressDialog = ProgressDialog.show(getActivity(), "正在处理中...", "请等待...", true, false);
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().extendInfo_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(),"提交扩展信息失败！",Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    progressDialog.dismiss();
                    json = new JSONObject(response);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        // On success only the host's switchContent is called; this fragment's
                        // fields are left as they are.
                        ReleaseRoomActivity.getInstance().switchContent(1, 2);
                    }else{
                        Toast.makeText(getActivity(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"提交扩展信息失败！",Toast.LENGTH_SHORT).show();
                }
            }
        },new OkHttpClientManager.Param("id",mId),
                new OkHttpClientManager.Param("additionalServices",et_service.getText().toString()),
                new OkHttpClientManager.Param("environment",et_describe.getText().toString()),
                new OkHttpClientManager.Param("hotTip",et_rule.getText().toString()),
                new OkHttpClientManager.Param("traffic",et_guide.getText().toString()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning false leaves the back press for the host to handle.
     */
    @Override
    protected boolean onBackPressed() {
        return false;
    }

}
