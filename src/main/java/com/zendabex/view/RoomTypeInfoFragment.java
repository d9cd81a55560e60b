/*
 * Lists the room types of the hotel whose id comes from ReleaseRoomActivity, and lets the user
 * add, edit and delete them through a popup form. getData posts the hotel id and rebuilds the list
 * from the server's results array. showPopupWindow builds the form either empty, from the
 * activity's save button, or prefilled from a row's model, from that row's edit button, and its
 * submit button calls addData or editData. The fields vsb, breakfast, broadband, window and
 * bathroom hold the popup's current radio choices and are sent as request parameters. mLst is
 * shared by getData, the list adapter and delRoomType, which removes a deleted row locally;
 * line_alpha is dimmed while a popup is open and restored when it closes.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.RoomListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomTypeInfoFragment extends BackHandledFragment {

    /**
     * The list and tv_noData are shown alternately: after each load or delete exactly one of them
     * is visible, depending on whether mLst is empty.
     */
    private ListView lstv;
    private TextView tv_noData;
    /**
     * Backing data for LstvAdapter: getData replaces it with a new list on each successful load
     * and delRoomType removes entries from it in place, so the adapter reads it through this field
     * on every call.
     */
    private List<RoomListModel> mLst = new ArrayList<>();
    private LstvAdapter adapter;
    /**
     * String form of the visibility choice, sent as the hide parameter; it becomes "true" only
     * when radio button rb1 is checked.
     */
    String vsb = "false";
    /**
     * Together with broadband, window and bathroom, holds the popup's selected option text exactly
     * as it is sent to the server; these initial values are overwritten each time a popup opens.
     */
    private String breakfast = "有(免费)";
    private String broadband = "有(免费)";
    private String window = "有窗";
    private String bathroom = "独立卫浴";

    private Button btn_done;
    private LinearLayout line_alpha;
    /**
     * Holds only the most recently built popup; dismiss() and editData act on this one.
     */
    private PopupWindow popupWindow;

    /**
     * Shared by addData, editData and delRoomType: each assigns a new dialog here, and its
     * callbacks dismiss whatever this field holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * Hotel id, read once when the fragment is created; it is sent as hotelId when listing and as
     * hotel when adding or editing.
     */
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads from the ReleaseRoomActivity singleton, so that activity must exist and have addId
        // set before this fragment is created.
        mId = ReleaseRoomActivity.getInstance().addId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_room_type_info, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity because by now the fragment's layout is part of its
        // hierarchy; if an id also occurs in the activity's own layout, the first match in the
        // hierarchy is returned.
        lstv = (ListView) getActivity().findViewById(R.id.lstv);
        btn_done = (Button) getActivity().findViewById(R.id.btn_done);
        line_alpha = (LinearLayout) getActivity().findViewById(R.id.line_alpha);
        tv_noData = (TextView) getActivity().findViewById(R.id.tv_noData);
        // The save button belongs to the activity, not this layout; on this screen it opens an
        // empty popup for a new room type.
        ReleaseRoomActivity.getInstance().btn_save_rt.setOnClickListener(add_Click);
        btn_done.setOnClickListener(done_Click);
        // Loading starts only after the views above are found, because the response callback
        // writes to them.
        getData();
    }

    private View.OnClickListener add_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing null selects add mode: the form keeps its layout defaults and submitting
            // calls addData.
            showPopupWindow(v, null);
        }
    };

    private View.OnClickListener back_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    private View.OnClickListener done_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing the activity ends the whole screen rather than just removing this
            // fragment.
            getActivity().finish();
        }
    };

    /**
     * Builds a new form view each time it is called, so nothing carries over from an earlier popup
     * except through the fields it reassigns. v serves only as the anchor for showAtLocation.
     * roomListModel chooses the mode: null for adding, or a row's model for editing, whose id is
     * then sent with the update.
     */
    private void showPopupWindow(View v, final RoomListModel roomListModel) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.room_type_add, null);
        Button btn_close= (Button) contentView.findViewById(R.id.btn_close);
        Button btn_add= (Button) contentView.findViewById(R.id.btn_add);
        final Spinner et_roomType = (Spinner) contentView.findViewById(R.id.et_roomType);
        final Spinner et_bedType = (Spinner) contentView.findViewById(R.id.et_bedType);
        final EditText et_price = (EditText) contentView.findViewById(R.id.et_price);
        final EditText et_order = (EditText) contentView.findViewById(R.id.et_order);
        final EditText et_roomNum = (EditText) contentView.findViewById(R.id.et_roomNum);
        final EditText et_area = (EditText) contentView.findViewById(R.id.et_area);
        final EditText et_floor = (EditText) contentView.findViewById(R.id.et_floor);
        final RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.rg1);
        final RadioGroup rg_breakfast = (RadioGroup) contentView.findViewById(R.id.rg_breakfast);
        final RadioGroup rg_broadband = (RadioGroup) contentView.findViewById(R.id.rg_broadband);
        final RadioGroup rg_window = (RadioGroup) contentView.findViewById(R.id.rg_window);
        final RadioGroup rg_bathroom = (RadioGroup) contentView.findViewById(R.id.rg_bathroom);

        // Both spinners are filled from string array resources, and the text of the selected item
        // is sent unchanged as roomType and bedType.
        String[] roomTypeArray = getActivity().getResources().getStringArray(R.array.roomType);
        bindSP(getActivity(), roomTypeArray, et_roomType);

        String[] bedTypeArray = getActivity().getResources().getStringArray(R.array.bedType);
        bindSP(getActivity(), bedTypeArray, et_bedType);

        // Prefilling happens before the listeners below are attached, so these setChecked calls do
        // not reach them.
        if (roomListModel != null){
            et_price.setText(roomListModel.getPrice());
            et_order.setText(roomListModel.getOrders());
            et_roomNum.setText(roomListModel.getRoomCount());
            et_area.setText(roomListModel.getArea());
            et_floor.setText(roomListModel.getFloor());


            // Radio buttons are read at child indices 0, 2 and 4 and cast to RadioButton, so the
            // layout must place each group's buttons at those positions. When isHide() is false
            // nothing changes here and the layout's default check remains.
            if (roomListModel.isHide()){
                ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
                ((RadioButton)radioGroup.getChildAt(2)).setChecked(false);
            }

            // Matching uses exact string equality with the server value, so any value other than
            // the two tested here, such as the free option, leaves the layout's default check in
            // place.
            if ("无".equals(roomListModel.getBreakfastType())){
                ((RadioButton)rg_breakfast.getChildAt(0)).setChecked(true);
                ((RadioButton)rg_breakfast.getChildAt(2)).setChecked(false);
            }else if ("有(收费)".equals(roomListModel.getBreakfastType())){
                ((RadioButton)rg_breakfast.getChildAt(2)).setChecked(false);
                ((RadioButton)rg_breakfast.getChildAt(4)).setChecked(true);
            }

            if ("无".equals(roomListModel.getInternetType())){
                ((RadioButton)rg_broadband.getChildAt(0)).setChecked(true);
                ((RadioButton)rg_broadband.getChildAt(2)).setChecked(false);
            }else if ("有(收费)".equals(roomListModel.getInternetType())){
                ((RadioButton)rg_broadband.getChildAt(2)).setChecked(false);
                ((RadioButton)rg_broadband.getChildAt(4)).setChecked(true);
            }

            // Only the no-window value and the shared-bathroom value change the checks; the other
            // value of each group relies on the layout default.
            if ("无窗".equals(roomListModel.getWindowsType())){
                ((RadioButton)rg_window.getChildAt(0)).setChecked(false);
                ((RadioButton)rg_window.getChildAt(2)).setChecked(true);
            }

            if ("公共卫浴".equals(roomListModel.getBathroomType())){
                ((RadioButton)rg_bathroom.getChildAt(0)).setChecked(false);
                ((RadioButton)rg_bathroom.getChildAt(2)).setChecked(true);
            }

            // selSP looks for the spinner entry equal to the stored text; if the server value is
            // not in the resource array, the spinner stays on its first item.
            selSP(et_roomType, roomListModel.getRoomType());
            selSP(et_bedType, roomListModel.getBedType());
        }

        // The fields vsb, breakfast, broadband, window and bathroom are what is sent: they start
        // from what this popup shows (prefilled before the listeners are attached), not from the
        // last popup's choices, and the listeners below keep them up to date.
        vsb = String.valueOf(radioGroup.getCheckedRadioButtonId() == R.id.rb1);
        // checkedText returns the label of each group's checked button, so those labels must match
        // the strings the listeners below assign, or a field would switch form once the user
        // touches that group.
        breakfast = checkedText(rg_breakfast);
        broadband = checkedText(rg_broadband);
        window = checkedText(rg_window);
        bathroom = checkedText(rg_bathroom);
        // Ids other than rb1 and rb2 leave vsb unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb1) {
                    vsb = "true";
                } else if(checkedId == R.id.rb2) {
                    vsb = "false";
                }
            }
        });

        // Each listener maps a button id to the option text that is sent to the server; an id the
        // switch doesn't list leaves the field as it was.
        rg_breakfast.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb1_breakfast:
                        breakfast = "无";
                        break;
                    case R.id.rb2_breakfast:
                        breakfast = "有(免费)";
                        break;
                    case R.id.rb3_breakfast:
                        breakfast = "有(收费)";
                        break;
                }
            }
        });

        rg_broadband.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb1_broadband:
                        broadband = "无";
                        break;
                    case R.id.rb2_broadband:
                        broadband = "有(免费)";
                        break;
                    case R.id.rb3_broadband:
                        broadband = "有(收费)";
                        break;
                }
            }
        });

        rg_window.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb1_window:
                        window = "有窗";
                        break;
                    case R.id.rb2_window:
                        window = "无窗";
                        break;
                }
            }
        });

        rg_bathroom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb1_bathroom:
                        bathroom = "独立卫浴";
                        break;
                    case R.id.rb2_bathroom:
                        bathroom = "公共卫浴";
                        break;
                }
            }
        });

        // The last argument makes the popup focusable, so its EditTexts can take input and a touch
        // outside can dismiss it. backgroundAlpha is restored whenever the popup is dismissed, by
        // Back and outside touches too.
        popupWindow=new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss resets the alpha, and the list is reloaded even when nothing was
                // saved.
                dismiss();
                getData();
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price is checked first, then room count, and only the first empty one gets a
                // toast; the other text fields may be empty and are then sent as empty strings.
                if(TextUtils.isEmpty(et_price.getText().toString())){
                    Toast.makeText(getActivity(), "房间价格不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(et_roomNum.getText().toString())){
                    Toast.makeText(getActivity(), "房间数量不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    // The mode is fixed by the argument this popup was built with, so an edit
                    // popup always updates that model's id.
                    if (roomListModel == null){
                        addData(et_roomType.getSelectedItem().toString(), et_bedType.getSelectedItem().toString(),
                                et_price.getText().toString(), et_roomNum.getText().toString(), et_order.getText().toString(),
                                et_area.getText().toString(), et_floor.getText().toString(), vsb,
                                breakfast, broadband, window, bathroom);
                    }else {
                        editData(et_roomType.getSelectedItem().toString(), et_bedType.getSelectedItem().toString(),
                                et_price.getText().toString(), et_roomNum.getText().toString(), et_order.getText().toString(),
                                et_area.getText().toString(), et_floor.getText().toString(), vsb,
                                breakfast, broadband, window, bathroom,roomListModel.getId());
                    }
                }
            }
        });
        // The popup is shown centred on v's window. The dim is applied after showing, and the
        // dismiss listener resets it to 1.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.1f);
    }

    /**
     * Finds the checked button by its id and returns its label. The group needs a checked button,
     * because with none the id is -1 and findViewById returns no view.
     */
    private static String checkedText(RadioGroup group) {
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    /**
     * The null check covers a call made before any popup has been built.
     */
    private void dismiss() {
        if (popupWindow != null){
            popupWindow.dismiss();
        }
    }

    /**
     * Posts the hotel id; on success it replaces mLst with the parsed results, sets a fresh
     * adapter and toggles the empty message, and when success is false it shows the server's msg
     * instead.
     */
    private void getData(){

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().roomTypeList_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The screen may have been left while the request was pending.
                if (getActivity() != null) {
                    Toast.makeText(RoomTypeInfoFragment.this.getActivity(),
                            "获取房间信息失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response) {
                try{
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be an object with a boolean success, the list under
                    // results and a msg; a missing key or malformed JSON throws, is caught below,
                    // and leaves the shown list as it was.
                    if(jsonObject.getBoolean("success")){
                        Type listType = new TypeToken<List<RoomListModel>>(){}.getType();
                        // getString returns the results value as JSON text, which Gson then parses
                        // using the generic list type captured by the TypeToken.
                        mLst = gson.fromJson(jsonObject.getString("results"),listType);

                        // For example, an empty results array gives size 0, so tv_noData is shown
                        // and the list is hidden.
                        if (mLst.size() == 0){
                            tv_noData.setVisibility(View.VISIBLE);
                            lstv.setVisibility(View.GONE);
                        }else {
                            lstv.setVisibility(View.VISIBLE);
                            tv_noData.setVisibility(View.GONE);
                        }
                        // The new adapter reads the mLst field on every call, so it sees the list
                        // that was just assigned.
                        adapter = new LstvAdapter(getActivity());
                        lstv.setAdapter(adapter);
                    }else{
                        Toast.makeText(RoomTypeInfoFragment.this.getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },new OkHttpClientManager.Param("hotelId", mId));
    }

    /**
     * Sends a new room type built from the popup's values; rType is sent both as roomType and as
     * name. A progress dialog blocks the screen until either callback runs.
     */
    private void addData(String rType, String bType, String price, String num,
                         String order, String area, String floor, String vsb,
                         String breakfast, String broadband, String window, String bathroom){
        // The arguments true and false make the dialog indeterminate and stop the user from
        // cancelling it.
        progressDialog = ProgressDialog.show(getActivity(),"正在处理中...","请等待...",true,false);
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().addOrUpdateRoom_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(RoomTypeInfoFragment.this.getActivity(),
                        "添加房间信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try{
                    progressDialog.dismiss();
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getBoolean("success")){
                        // Removes the dim while the result dialog is up; the popup itself stays
                        // shown until one of the dialog's buttons is pressed.
                        backgroundAlpha(1f);
                        new AlertDialog.Builder(getActivity()).setTitle("提示")
                                .setMessage(jsonObject.getString("msg")).setPositiveButton("继续添加", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dismiss();
                                // The positive button replaces the popup with an empty one
                                // anchored on the fragment's root view, which dims the background
                                // again; the list is not reloaded on this path.
                                showPopupWindow(getView(), null);
                            }
                        }).setNegativeButton("结束", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dismiss();
                                // The negative button closes the popup and reloads the list, so
                                // the new room appears in it.
                                getData();
                            }
                        }).show();
                    }else{
                        Toast.makeText(RoomTypeInfoFragment.this.getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },new OkHttpClientManager.Param("hotel", mId),
                new OkHttpClientManager.Param("roomType", rType),
                new OkHttpClientManager.Param("bedType", bType),
                new OkHttpClientManager.Param("price", price),
                new OkHttpClientManager.Param("roomCount", num),
                new OkHttpClientManager.Param("orders", order),
                new OkHttpClientManager.Param("hide", vsb),
                new OkHttpClientManager.Param("name", rType),
                new OkHttpClientManager.Param("area", area),
                new OkHttpClientManager.Param("floor", floor),
                new OkHttpClientManager.Param("breakfastType", breakfast),
                new OkHttpClientManager.Param("internetType", broadband),
                new OkHttpClientManager.Param("windowsType", window),
                new OkHttpClientManager.Param("bathroomType", bathroom)
        );
    }

    /**
     * Sends the same parameters as addData, with the room's id added first, to the modify URL. On
     * success the popup is closed, the list is reloaded and the server's msg is shown; when
     * success is false the popup stays open so the input can be corrected.
     */
    private void editData(String rType, String bType, String price, String num,
                          String order, String area, String floor, String vsb,
                          String breakfast, String broadband, String window,
                          String bathroom, String id){
        progressDialog = ProgressDialog.show(getActivity(),"正在处理中...","请等待...",true,false);
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().modifyroom_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(RoomTypeInfoFragment.this.getActivity(),
                        "添加房间信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try{
                    progressDialog.dismiss();
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getBoolean("success")){
                        // Dismissing runs the popup's dismiss listener, which restores the
                        // background alpha.
                        popupWindow.dismiss();
                        getData();
                        Toast.makeText(RoomTypeInfoFragment.this.getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(RoomTypeInfoFragment.this.getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },new OkHttpClientManager.Param("id", id),
                new OkHttpClientManager.Param("hotel", mId),
                new OkHttpClientManager.Param("roomType", rType),
                new OkHttpClientManager.Param("bedType", bType),
                new OkHttpClientManager.Param("price", price),
                new OkHttpClientManager.Param("roomCount", num),
                new OkHttpClientManager.Param("orders", order),
                new OkHttpClientManager.Param("hide", vsb),
                new OkHttpClientManager.Param("name", rType),
                new OkHttpClientManager.Param("area", area),
                new OkHttpClientManager.Param("floor", floor),
                new OkHttpClientManager.Param("breakfastType", breakfast),
                new OkHttpClientManager.Param("internetType", broadband),
                new OkHttpClientManager.Param("windowsType", window),
                new OkHttpClientManager.Param("bathroomType", bathroom)
        );
    }

    /**
     * Adapter over the fragment's mLst field, read live on each call; an item's id is its
     * position.
     */
    class LstvAdapter extends BaseAdapter{
        LayoutInflater mInflater;

        public LstvAdapter(Context cx){
            mInflater = LayoutInflater.from(cx);
        }

        @Override
        public int getCount() {
            return mLst.size();
        }

        @Override
        public Object getItem(int position) {
            return mLst.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
            // only when convertView is null.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.room_type_item,null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
                viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
                viewHolder.et_roomType = (TextView) convertView.findViewById(R.id.et_roomType);
                viewHolder.et_bedType = (TextView) convertView.findViewById(R.id.et_bedType);
                viewHolder.et_price = (TextView) convertView.findViewById(R.id.et_price);
                viewHolder.et_order = (TextView) convertView.findViewById(R.id.et_order);
                viewHolder.et_roomNum = (TextView) convertView.findViewById(R.id.et_roomNum);
                viewHolder.radioGroup = (RadioGroup) convertView.findViewById(R.id.rg1);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_title.setText(mLst.get(position).getHotelName());
            viewHolder.et_roomType.setText(mLst.get(position).getRoomType());
            viewHolder.et_bedType.setText(mLst.get(position).getBedType());
            viewHolder.et_price.setText(mLst.get(position).getPrice());
            viewHolder.et_order.setText(mLst.get(position).getOrders());
            viewHolder.et_roomNum.setText(mLst.get(position).getRoomCount());

            // Listeners are set on every bind, because a recycled row would otherwise act on the
            // item it showed before; each captures the current item, and the delete listener also
            // captures its position.
            viewHolder.btn_edit.setOnClickListener(edit(mLst.get(position)));
            viewHolder.btn_del.setOnClickListener(del(mLst.get(position).getId(),position));

            // Both states are set explicitly because a recycled row keeps the checks of the item
            // it showed before.
            if (mLst.get(position).isHide()){
                ((RadioButton)viewHolder.radioGroup.getChildAt(0)).setChecked(true);
                ((RadioButton)viewHolder.radioGroup.getChildAt(2)).setChecked(false);
            }else{
                ((RadioButton)viewHolder.radioGroup.getChildAt(0)).setChecked(false);
                ((RadioButton)viewHolder.radioGroup.getChildAt(2)).setChecked(true);
            }

            return convertView;
        }

        /**
         * Opens the popup in edit mode for the captured model, anchored at the tapped button.
         */
        private View.OnClickListener edit(final RoomListModel roomListModel){
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(v, roomListModel);
                }
            };
        }

        /**
         * Asks for confirmation first; only the positive button sends the delete, with id for the
         * server and index for removing the row locally.
         */
        private View.OnClickListener del(final String id, final int index){
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setMessage("您确认要删除吗？")
                            .setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delRoomType(id, index);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            };
        }
        /**
         * Caches a row's child views so that binding a recycled row needs no findViewById calls.
         */
        class ViewHolder{
            Button btn_edit,btn_del;
            TextView tv_title;
            TextView et_roomType;
            TextView et_bedType;
            TextView et_price;
            TextView et_order;
            TextView et_roomNum;
            RadioGroup radioGroup;
        }
    }


    /**
     * The adapter's items are the array's strings, so selSP can match them through toString.
     */
    private void bindSP(Context cx,String[] array,Spinner sp){
        ArrayAdapter<String>myaAdapter = new ArrayAdapter<String>(cx,
                android.R.layout.simple_spinner_item, array);
        sp.setAdapter(myaAdapter);
    }

    /**
     * Scans every item and selects each one equal to selVal, so with duplicates the last match
     * wins; for items A, B, C and selVal B it calls setSelection(1). With no match the selection
     * is left unchanged. selVal must not be null, since equals is called on it.
     */
    private void selSP(Spinner sp, String selVal) {
        Adapter adapter = sp.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                String cItem = adapter.getItem(i).toString();
                if (selVal.equals(cItem)) {
                    sp.setSelection(i);
                }
            }
        }
    }

    /**
     * Deletes the room type on the server by id. On success it removes the row at index from mLst
     * and notifies the adapter instead of reloading; for example, with three rows and index 1, two
     * rows remain and the former third row moves to position 1.
     */
    private void delRoomType(String id, final int index){
        progressDialog = ProgressDialog.show(getActivity(),"正在处理中...","请等待...",true,false);
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().delRoom_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(RoomTypeInfoFragment.this.getActivity(),
                        "删除房间信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try{
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")){
                        mLst.remove(index);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(RoomTypeInfoFragment.this.getActivity(),
                                jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(RoomTypeInfoFragment.this.getActivity(),
                                jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                    // This visibility toggle runs whether or not the delete succeeded, so deleting
                    // the last row brings up tv_noData.
                    if (mLst.size() == 0){
                        tv_noData.setVisibility(View.VISIBLE);
                        lstv.setVisibility(View.GONE);
                    }else {
                        lstv.setVisibility(View.VISIBLE);
                        tv_noData.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },new OkHttpClientManager.Param("id", id));
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Sets the alpha of line_alpha, a layout in the activity, behind the popup: 0.1 while a popup
     * is shown, and 1 once it is dismissed or after an add succeeds.
     */
    private void backgroundAlpha(float bgAlpha)
    {
        line_alpha.setAlpha(bgAlpha);
    }
}
