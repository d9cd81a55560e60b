/*
 * Creates or edits a hotel's basic record. When an id comes in the arguments, the form is filled
 * from getHotel_URL and the id is handed to the host at once. Otherwise the host gets an id only
 * after the first successful save. The city comes from a chain of server-driven dialogs
 * (chooseArea then setArea), which set areaId. areaId is the one required field that the user
 * cannot type. save posts every field plus five checkbox flags, and the id it gets back is kept in
 * mId for the following saves.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.RequestUrl;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 1 of ReleaseRoomActivity: the hotel's basic information. Argument "id" is the hotel to edit
 * (null when adding). Saving through addHotelInfo_URL hands the hotel id to the host (addId), which
 * unlocks the other tabs, and moves on to the extended-info tab.
 * Its ids carry the prefix hi_ because all tabs share the host's window.
 */
public class HotelInfoFragment extends BackHandledFragment implements View.OnClickListener {

    private EditText hi_et_name, hi_et_brief, hi_et_address, hi_et_mobile, hi_et_nid, hi_et_facility;
    private TextView hi_tv_area;
    private CheckBox hi_cb_heritage, hi_cb_regional, hi_cb_health, hi_cb_family, hi_cb_interests;
    private Button hi_btn_save;
    private ProgressDialog progressDialog;

    /**
     * Hotel id: taken from the arguments on creation and replaced by the server's id after each
     * successful save. It stays null for a new hotel until then.
     */
    private String mId;
    /**
     * Empty until a city is picked or loaded; validate treats "" as no city chosen.
     */
    private String areaId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments can be null when no bundle was set. mId then stays null, which is the
        // adding case.
        mId = getArguments() == null ? null : getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_info, container, false);
        hi_et_name = (EditText) view.findViewById(R.id.hi_et_name);
        hi_et_brief = (EditText) view.findViewById(R.id.hi_et_brief);
        hi_et_address = (EditText) view.findViewById(R.id.hi_et_address);
        hi_tv_area = (TextView) view.findViewById(R.id.hi_tv_area);
        hi_et_mobile = (EditText) view.findViewById(R.id.hi_et_mobile);
        hi_et_nid = (EditText) view.findViewById(R.id.hi_et_nid);
        hi_et_facility = (EditText) view.findViewById(R.id.hi_et_facility);
        hi_cb_heritage = (CheckBox) view.findViewById(R.id.hi_cb_heritage);
        hi_cb_regional = (CheckBox) view.findViewById(R.id.hi_cb_regional);
        hi_cb_health = (CheckBox) view.findViewById(R.id.hi_cb_health);
        hi_cb_family = (CheckBox) view.findViewById(R.id.hi_cb_family);
        hi_cb_interests = (CheckBox) view.findViewById(R.id.hi_cb_interests);
        hi_btn_save = (Button) view.findViewById(R.id.hi_btn_save);

        hi_tv_area.setOnClickListener(this);
        hi_btn_save.setOnClickListener(this);

        // isEmpty covers both null and "", so an empty id is treated as adding a hotel and nothing
        // is loaded.
        if (!TextUtils.isEmpty(mId)) {
            // An existing hotel: the other tabs may open at once.
            ReleaseRoomActivity.getInstance().addId = mId;
            getData();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hi_tv_area:
                // Starts at the province level: an empty parentId and no parent object.
                chooseArea("", null);
                break;
            case R.id.hi_btn_save:
                if (validate()) {
                    save();
                }
                break;
        }
    }

    private boolean validate() {
        // Only the first missing field is reported. Brief, nid, facility and the checkboxes are
        // optional.
        String msg = null;
        if ("".equals(hi_et_name.getText().toString().trim())) {
            msg = "请输入酒店名称";
        } else if ("".equals(areaId)) {
            msg = "请选择所在城市";
        } else if ("".equals(hi_et_address.getText().toString().trim())) {
            msg = "请输入详细地址";
        } else if ("".equals(hi_et_mobile.getText().toString().trim())) {
            msg = "请输入联系电话";
        }
        if (msg != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Province, then city: parentId "" lists the provinces, a province id lists its cities. A
     * province without cities is taken as the area itself.
     */
    private void chooseArea(String parentId, final JSONObject parent) {
        // Each level is a separate request. The dialog built in this callback calls chooseArea
        // again for the second level, passing the picked province along as parent.
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().provinceCity_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), "城市加载失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // On a failed reply the server's msg is toasted and no dialog opens.
                    if (!json.getBoolean("success")) {
                        Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final JSONArray results = json.getJSONArray("results");
                    // The fallback applies only at city level. An empty province list, with parent
                    // null, still opens an empty dialog.
                    if (results.length() == 0 && parent != null) {
                        setArea(parent);
                        return;
                    }
                    // Dialog rows keep the order of results, so the tapped index which can index
                    // results directly.
                    String[] names = new String[results.length()];
                    for (int i = 0; i < results.length(); i++) {
                        names[i] = results.getJSONObject(i).getString("name");
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle(parent == null ? "选择省份" : "选择城市")
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        JSONObject item = results.getJSONObject(which);
                                        // A null parent means this was the province list, so the
                                        // cities of the picked province are fetched next. Example:
                                        // picking a province with id "p" posts parentId "p"; if it
                                        // has no cities, setArea gets that province.
                                        if (parent == null) {
                                            chooseArea(item.getString("id"), item);
                                        } else {
                                            setArea(item);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Param("parentId", parentId));
    }

    /**
     * Both callers catch JSONException. id is read and stored before fullName is read.
     */
    private void setArea(JSONObject area) throws JSONException {
        areaId = area.getString("id");
        hi_tv_area.setText(area.getString("fullName"));
    }

    /**
     * Called only when mId is non-empty, and it sends that id.
     */
    private void getData() {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().getHotel_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), "加载酒店信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Each key is read with getString, so a missing key throws and stops filling
                    // at that field. Fields set before it keep the loaded values.
                    if (json.getBoolean("success")) {
                        JSONObject data = json.getJSONObject("data");
                        hi_et_name.setText(data.getString("name"));
                        hi_et_brief.setText(data.getString("brief"));
                        hi_et_address.setText(data.getString("address"));
                        // areaId is restored from the record, so validate passes without picking
                        // the city again.
                        areaId = data.getString("areaId");
                        hi_tv_area.setText(data.getString("areaFullName"));
                        hi_et_mobile.setText(data.getString("mobile"));
                        hi_et_nid.setText(data.getString("nid"));
                        hi_et_facility.setText(data.getString("facility"));
                        // A checkbox is checked only for "1". Any other value, "" included, leaves
                        // it unchecked; this is the same encoding that flag() writes.
                        hi_cb_heritage.setChecked("1".equals(data.getString("heritageType")));
                        hi_cb_regional.setChecked("1".equals(data.getString("regionalType")));
                        hi_cb_health.setChecked("1".equals(data.getString("healthLeisureType")));
                        hi_cb_family.setChecked("1".equals(data.getString("famalyActivityType")));
                        hi_cb_interests.setChecked("1".equals(data.getString("interestsType")));
                    } else {
                        Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Param("id", mId));
    }

    /**
     * A checked box is sent as "1" and an unchecked one as "".
     */
    private static String flag(CheckBox cb) {
        return cb.isChecked() ? "1" : "";
    }

    private void save() {
        // Indeterminate and not cancelable, so both callbacks dismiss it before doing anything
        // else.
        progressDialog = ProgressDialog.show(getActivity(), "正在处理中...", "请等待...", true, false);
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().addHotelInfo_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "保存基本信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // A second save of the same form updates this hotel instead of adding one.
                        mId = json.getJSONObject("data").getString("id");
                        ReleaseRoomActivity.getInstance().addId = mId;
                        ReleaseRoomActivity.getInstance().switchContent(0, 1);
                    } else {
                        // On failure mId and the form stay as they are, so the user can correct
                        // the fields and save again.
                        Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Param("id", mId),
                new Param("name", hi_et_name.getText().toString().trim()),
                new Param("brief", hi_et_brief.getText().toString().trim()),
                new Param("address", hi_et_address.getText().toString().trim()),
                new Param("areaId", areaId),
                new Param("mobile", hi_et_mobile.getText().toString().trim()),
                new Param("nid", hi_et_nid.getText().toString().trim()),
                new Param("facility", hi_et_facility.getText().toString().trim()),
                new Param("heritageType", flag(hi_cb_heritage)),
                new Param("regionalType", flag(hi_cb_regional)),
                new Param("healthLeisureType", flag(hi_cb_health)),
                new Param("famalyActivityType", flag(hi_cb_family)),
                new Param("interestsType", flag(hi_cb_interests)));
    }

    @Override
    protected boolean onBackPressed() {
        // Returning false means this tab never consumes Back.
        return false;
    }
}
