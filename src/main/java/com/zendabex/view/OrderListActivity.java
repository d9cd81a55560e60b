/*
 * Lists booking orders fetched from the server, filtered by a status tab, and lets the user act on
 * each one. getData posts the current page and status and rebuilds LstvAdapter over the returned
 * list; onResume and the tab clicks trigger it, and the cancel and refund callbacks call it again
 * after a successful server change. LstvAdapter picks each row's buttons from the order's refund
 * flag or status, and those buttons lead to cancel or refund requests, the payment screen, the
 * comment screen or a renewal. A renewal runs in order: the date picker sets stopDate and
 * mDayCount, checkOrder validates the new stay, and createOrder opens OrderPayActivity with the
 * server's reply. Edit mode shows row checkboxes whose ids collect in selectid, which delOrder
 * uses to drop orders from the in-memory list.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.OrderListModel;
import com.zendabex.utils.DateTimeUtils;
import com.zendabex.utils.OperateUtils;
import com.zendabex.widget.RefreshLayout;
import com.zendabex.widget.XCRoundRectImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the header tabs, back arrow, edit toggle, select-all
 * and delete buttons all go through the single switch in onClick; row buttons use their own
 * listeners inside LstvAdapter.getView.
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four tab labels act as a radio group: the selected one gets 0xFFF06262 and the other
     * three 0xFF333333, set both in onClick and in selectFontColor.
     */
    private TextView tv_order_all, tv_ordera_payment, tv_ordera_live, tv_ordera_score, tv_edit;
    private ImageView iv_back;
    private ListView lstvOrder;
    private Button btn_all, btn_del;
    /**
     * Edit-mode flag. LstvAdapter's constructor reads it, so a list rebuilt by getData or delOrder
     * while editing keeps its checkboxes visible.
     */
    private boolean isMulChoice = false;
    /**
     * Ids of the checked orders. isAllCheck replaces its contents, the row checkbox listeners add
     * or remove single ids, and delOrder reads it to decide what to drop.
     */
    private List<String> selectid = new ArrayList<>();
    private LinearLayout linear_del;

    /**
     * Filter value sent as the "status" parameter: "" for the all tab, or "waitPay", "waitCheckin"
     * or "waitComment". Changing it does not reload by itself; each writer calls getData or relies
     * on onResume.
     */
    private String status = "";

    private RefreshLayout refreshLayout;
    /**
     * Replaced by a new list object on each successful load. The adapter holds the same object, so
     * delOrder's removals here are what the rebuilt adapter shows.
     */
    private List<OrderListModel> lstOrder;

    private IWXAPI api;
    /**
     * Derived by the date picker from the renewal day count times the nightly price; for example 3
     * days at price "200" gives 600.0.
     */
    private double mMoneytotal;
    /**
     * Number of days in the renewal picked in dateDialog; createOrder passes it to
     * OrderPayActivity as "dayCount".
     */
    private long mDayCount;

    //日期弹框
    private Calendar calendar;
    /**
     * Today's date captured once in onCreate. It is the date the renewal picker opens on and the
     * source of nowDate.
     */
    private int mYear, mMonth, mDay;


    /**
     * One dialog field shared by every request. getData reuses it, while cancelOrder and the
     * refund methods replace it, so closePrsDlg dismisses whichever dialog was stored last.
     */
    private ProgressDialog progressDialog = null;
    /**
     * sTime and eTime are scratch values overwritten per row in getView. stopDate is written by
     * the date picker and then read by both checkOrder and createOrder, so the picker must run
     * before those requests.
     */
    private String sTime = "", eTime = "", nowDate, stopDate;

    private AlertDialog myDialog = null;
    /**
     * Stays null until the first list request succeeds; the edit toggle checks for that before
     * touching it.
     */
    private LstvAdapter adapter;

    /**
     * Page number sent with each list request; pull-to-refresh sets it back to 1 before reloading.
     */
    private int mPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        // If the launching intent carries no "status" extra this is null, which selectFontColor
        // treats the same as the all tab.
        status = getIntent().getStringExtra("status");

        // Creates the IWXAPI handle for this activity and registers the app id with it before any
        // request is built.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based, hence the +1; month index 2 and day 5 give "3" and "5"
        // here, with no zero padding, and this string is later passed to
        // DateTimeUtils.compare_date in getView.
        nowDate = mYear + "-" + (mMonth + 1) + "-" + mDay;

        // Views are looked up here, before onResume runs getData, because the request callbacks
        // use refreshLayout and lstvOrder.
        initWidget();
    }

    /**
     * Finds the header, list and edit-mode views, wires their click listeners, highlights the tab
     * for the incoming status and installs the pull-to-refresh and load callbacks.
     */
    private void initWidget() {
        tv_order_all = (TextView) findViewById(R.id.tv_order_all);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_ordera_payment = (TextView) findViewById(R.id.tv_ordera_payment);
        tv_ordera_live = (TextView) findViewById(R.id.tv_ordera_live);
        tv_ordera_score = (TextView) findViewById(R.id.tv_ordera_score);

        tv_edit = (TextView) findViewById(R.id.tv_edit);

        lstvOrder = (ListView) findViewById(R.id.lstv_order);
        btn_all = (Button) findViewById(R.id.btn_all);
        btn_del = (Button) findViewById(R.id.btn_del);

        linear_del = (LinearLayout) findViewById(R.id.linear_del);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setmListView(lstvOrder);

        tv_edit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_order_all.setOnClickListener(this);
        tv_ordera_payment.setOnClickListener(this);
        tv_ordera_live.setOnClickListener(this);
        tv_ordera_score.setOnClickListener(this);

        btn_all.setOnClickListener(this);
        btn_del.setOnClickListener(this);

        // Runs after the tab views are found so the highlight matches the status passed in by the
        // intent.
        selectFontColor();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network no request is made, so the refresh spinner is stopped here;
                // otherwise it would keep spinning with no callback to stop it.
                if (!OperateUtils.isNetworkAvailable(OrderListActivity.this)) {
                    toast("当前网络不可用,请检查你的网络设置", Toast.LENGTH_LONG);
                    refreshLayout.setRefreshing(false);
                } else {
                    // A pull-to-refresh starts again from the first page with the current status
                    // filter.
                    mPage = 1;
                    getData();
                }
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLayout.setLoading(false);
            }
        });
    }

    /**
     * Android calls this after onCreate and again whenever the activity comes back to the front,
     * such as returning from the payment, comment or detail screens, so the list reloads on each
     * of those returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_order_all:
                // Each tab case highlights its own label, greys the other three, sets the matching
                // status and reloads; the colors match the ones selectFontColor uses.
                tv_order_all.setTextColor(0xFFF06262);
                tv_ordera_payment.setTextColor(0xFF333333);
                tv_ordera_live.setTextColor(0xFF333333);
                tv_ordera_score.setTextColor(0xFF333333);
                status = "";
                getData();
                break;
            case R.id.tv_ordera_payment:
                tv_order_all.setTextColor(0xFF333333);
                tv_ordera_payment.setTextColor(0xFFF06262);
                tv_ordera_live.setTextColor(0xFF333333);
                tv_ordera_score.setTextColor(0xFF333333);
                status = "waitPay";
                getData();
                break;
            case R.id.tv_ordera_live:
                tv_order_all.setTextColor(0xFF333333);
                tv_ordera_payment.setTextColor(0xFF333333);
                tv_ordera_live.setTextColor(0xFFF06262);
                tv_ordera_score.setTextColor(0xFF333333);
                status = "waitCheckin";
                getData();
                break;
            case R.id.tv_ordera_score:
                tv_order_all.setTextColor(0xFF333333);
                tv_ordera_payment.setTextColor(0xFF333333);
                tv_ordera_live.setTextColor(0xFF333333);
                tv_ordera_score.setTextColor(0xFFF06262);
                status = "waitComment";
                getData();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_all:
                // Toggles on the button's own label: "全选" checks every row and fills selectid,
                // then the label becomes "取消"; the other label clears every check and selectid and
                // restores "全选".
                if ("全选".equals(btn_all.getText().toString())) {
                    adapter.isAllCheck(true);
                    adapter.notifyDataSetChanged();
                    btn_all.setText("取消");
                } else {
                    adapter.isAllCheck(false);
                    adapter.notifyDataSetChanged();
                    btn_all.setText("全选");
                }
                break;
            // Deletion waits for the confirm button in the dialog; the negative button only
            // dismisses it and leaves selectid as is.
            case R.id.btn_del:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("您确认删除吗？");

                //设置你的操作事项
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                delOrder();
                            }
                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setTitle("提示");
                builder.create().show();
                break;
            case R.id.tv_edit:
                // No adapter until a list request succeeds. 全选 and 删除 show only in edit mode.
                if (adapter == null) {
                    break;
                }
                // Turning edit mode on switches the edit label to "取消", shows the delete bar and
                // marks every model's checkbox visible; turning it off reverses the label, bar and
                // checkbox visibility.
                if (!isMulChoice) {
                    isMulChoice = true;
                    tv_edit.setText("取消");

                    linear_del.setVisibility(View.VISIBLE);
                    adapter.setVisibleCheck(isMulChoice);
                    // Entering edit mode starts with an empty selection, no row checked and the
                    // select-all label reset. Leaving it does not clear them.
                    adapter.isAllCheck(false);
                    btn_all.setText("全选");
                } else {
                    isMulChoice = false;

                    tv_edit.setText("编辑");
                    linear_del.setVisibility(View.GONE);
                    adapter.setVisibleCheck(isMulChoice);
                }
                // Runs after either branch so visible rows are rebound and pick up the new
                // checkbox visibility stored in the models.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Derives the tab highlight from status without reloading; any value other than the three
     * named ones, including "" and null, highlights the all tab.
     */
    private void selectFontColor() {
        if ("waitPay".equals(status)) {
            tv_order_all.setTextColor(0xFF333333);
            tv_ordera_payment.setTextColor(0xFFF06262);
            tv_ordera_live.setTextColor(0xFF333333);
            tv_ordera_score.setTextColor(0xFF333333);
        } else if ("waitCheckin".equals(status)) {
            tv_order_all.setTextColor(0xFF333333);
            tv_ordera_payment.setTextColor(0xFF333333);
            tv_ordera_live.setTextColor(0xFFF06262);
            tv_ordera_score.setTextColor(0xFF333333);
        } else if ("waitComment".equals(status)) {
            tv_order_all.setTextColor(0xFF333333);
            tv_ordera_payment.setTextColor(0xFF333333);
            tv_ordera_live.setTextColor(0xFF333333);
            tv_ordera_score.setTextColor(0xFFF06262);
        } else {
            tv_order_all.setTextColor(0xFFF06262);
            tv_ordera_payment.setTextColor(0xFF333333);
            tv_ordera_live.setTextColor(0xFF333333);
            tv_ordera_score.setTextColor(0xFF333333);
        }
    }


    /**
     * Shows the progress dialog, posts page and status, and on a "success" reply parses "results"
     * into a new lstOrder with a new adapter. A reply with success false leaves the old list on
     * screen. Both callbacks dismiss the dialog and stop the refresh and load indicators.
     */
    private void getData() {
        // The first call creates an indeterminate, non-cancelable dialog; later calls show the
        // dialog stored in the field again, which may be one that another request created.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(OrderListActivity.this, "数据正在加载中...", "请等待...", true, false);
        } else {
            progressDialog.show();
        }

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().orderList_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("OrderListActivity", e.getMessage());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // A missing "success" or "results" key throws JSONException, which is
                            // caught below; the indicators are stopped after the try, so they stop
                            // on every response, parsed or not.
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                // The anonymous TypeToken subclass keeps the generic type
                                // List<OrderListModel> at runtime, which Gson needs to build model
                                // objects instead of plain maps.
                                Type listType = new TypeToken<List<OrderListModel>>() {
                                }.getType();
                                Gson gson = new Gson();
                                lstOrder = gson.fromJson(jsonObject.getString("results"), listType);

                                // A fresh adapter is built rather than calling
                                // notifyDataSetChanged because lstOrder is a new list object; the
                                // constructor also applies the current edit mode to the new
                                // models.
                                adapter = new LstvAdapter(OrderListActivity.this, lstOrder);
                                lstvOrder.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                },
                new OkHttpClientManager.Param("page", "" + mPage),
                new OkHttpClientManager.Param("status", status)
        );
    }

    /**
     * Posts the order id with an empty "cancelReason". On success it reloads the list and shows
     * the server's "msg"; on a refusal it shows "msg" only. The dialog shown here replaces the
     * shared progressDialog field.
     */
    private void cancelOrder(String id, final int index) {
        progressDialog = ProgressDialog.show(OrderListActivity.this, "提示", "正在取消,请稍候！");
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().cancelOrder_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                // The reload shows the shared dialog again, so the dialog just
                                // dismissed reappears until the list request finishes.
                                getData();

                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);

                            } else {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new OkHttpClientManager.Param("id", id),
                new OkHttpClientManager.Param("cancelReason", "")
        );
    }


    /**
     * Works on the in-memory list: for each selected id it scans lstOrder and removes every order
     * with that id. With selectid [a, c] and lstOrder [a, b, c], the first pass removes a, the
     * second removes c, leaving [b]. The cost grows with selected ids times orders.
     */
    private void delOrder() {
        for (int j = 0; j < selectid.size(); j++) {
            for (Iterator<OrderListModel> iterator = lstOrder.iterator(); iterator.hasNext(); ) {
                OrderListModel orderListModel = iterator.next();
                if (selectid.get(j).equals(orderListModel.getId())){
                    // Removing through the iterator is what lets the scan continue; calling
                    // lstOrder.remove inside this loop would throw ConcurrentModificationException
                    // on the next iterator.next().
                    iterator.remove();
                }
            }
        }
        // Rebuilding the adapter re-applies isMulChoice, so the remaining rows keep their
        // checkboxes while still in edit mode.
        adapter = new LstvAdapter(OrderListActivity.this, lstOrder);
        lstvOrder.setAdapter(adapter);
    }

    /**
     * Opens a date picker on today's date, restricted to days after lastDate. On a pick it writes
     * the date into the dialog's EditText and stopDate, then sets mDayCount and mMoneytotal. price
     * must parse as a double or the pick throws NumberFormatException.
     */
    private void dateDialog(final EditText editText, final String lastDate, final String price) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based, hence the +1; the string is later parsed by
                // differDay with the yyyy-MM-dd pattern and sent as "stopDate" by checkOrder and
                // createOrder.
                stopDate = year + "-" + OperateUtils.strFormat(monthOfYear + 1) + "-" + OperateUtils.strFormat(dayOfMonth);
                editText.setText(stopDate);
                // Days between the old stop date and the new one, for example the 10th to the 13th
                // of a month gives 3, and 3 days at price "200" gives 600.0 below.
                mDayCount = differDay(lastDate, stopDate);

                mMoneytotal = (double) mDayCount * Double.parseDouble(price);

            }
        }, mYear, mMonth, mDay);
        DatePicker datePicker = datePickerDialog.getDatePicker();

        // setMinDate takes milliseconds, so one day, 24 * 60 * 60 * 1000 = 86,400,000 ms, is added
        // to the parsed lastDate; the earliest selectable day is the one after the current stay
        // ends.
        datePicker.setMinDate(DateTimeUtils.getDate(lastDate) + 24 * 60 * 60 * 1000);
        datePickerDialog.show();
    }

    /**
     * First step of a renewal. The new stay starts at the existing order's stop date and ends at
     * stopDate from the picker, for the same room and room count; only a "success" reply moves on
     * to createOrder, and anything else shows a toast.
     */
    private void checkOrder(final OrderListModel orderListModel) {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().checkOrder_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toast("检查订单失败！", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {

                                createOrder(orderListModel);
                            } else {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.getMessage(), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                },
                new OkHttpClientManager.Param("roomId", orderListModel.getRoom()),
                new OkHttpClientManager.Param("rooms", orderListModel.getRooms()),
                new OkHttpClientManager.Param("startDate", orderListModel.getStopDate()),
                new OkHttpClientManager.Param("stopDate", stopDate)
        );
    }

    /**
     * Second step of a renewal. It resends the original order's hotel, room, price and guest
     * details with the new dates and sets srcOrderId to the original order's id. The reply's sn,
     * hotelName, roomType, rooms and totalPrice feed OrderPayActivity; a missing key throws
     * JSONException, which is caught and shown as a toast.
     */
    private void createOrder(OrderListModel orderListModel) {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().createOrder_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toast("订单提交失败！", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            Intent pay = new Intent(OrderListActivity.this, OrderPayActivity.class);
                            pay.putExtra("sn", jsonObject.getString("sn"));
                            pay.putExtra("hotelName", jsonObject.getString("hotelName"));
                            // Builds the room label from the reply, for example roomType "Deluxe"
                            // and rooms "2" give "Deluxex2间".
                            pay.putExtra("room", jsonObject.getString("roomType") + "x" + jsonObject.getString("rooms") + "间");
                            // Sent as a long extra, the same type the row pay button sends, taken
                            // from the renewal day count set by the date picker.
                            pay.putExtra("dayCount", mDayCount);
                            pay.putExtra("totalPrice", jsonObject.getString("totalPrice"));

                            startActivity(pay);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.getMessage(), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                },
                new OkHttpClientManager.Param("hotel", orderListModel.getHotel()),
                new OkHttpClientManager.Param("room", orderListModel.getRoom()),
                new OkHttpClientManager.Param("rooms", orderListModel.getRooms()),
                new OkHttpClientManager.Param("price", orderListModel.getPrice()),
                new OkHttpClientManager.Param("startDate", orderListModel.getStopDate()),
                new OkHttpClientManager.Param("stopDate", stopDate),
                new OkHttpClientManager.Param("arrivelateTime", ""),
                new OkHttpClientManager.Param("comeNames", orderListModel.getComeNames()),
                new OkHttpClientManager.Param("contact", orderListModel.getContact()),
                new OkHttpClientManager.Param("mobile", orderListModel.getMobile()),
                new OkHttpClientManager.Param("description", orderListModel.getDescription()),
                new OkHttpClientManager.Param("srcOrderId", orderListModel.getId())
        );
    }

    private void weixOrder(String sn) {
        progressDialog = ProgressDialog.show(this, "正在处理中...", "请等待...", true, false);

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().wxPayUnifiedorder_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toast("订单提交失败！", Toast.LENGTH_SHORT);
                        closePrsDlg();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            closePrsDlg();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {
                                JSONObject json = jsonObject.getJSONObject("data");

                                PayReq req = new PayReq();
                                req.appId = json.getString("appid");
                                req.partnerId = json.getString("partnerid");
                                req.prepayId = json.getString("prepayid");

                                req.nonceStr = json.getString("noncestr");
                                req.timeStamp = json.getString("timestamp");
                                req.packageValue = json.getString("package");
                                req.sign = json.getString("sign");
                                req.extData = "EJE";

                                api.sendReq(req);
                            } else {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("订单提交失败！", Toast.LENGTH_SHORT);
                        }
                    }
                },
                new OkHttpClientManager.Param("sn", sn)
        );
    }

    /**
     * Refund path for orders whose payment type is "weixin". On success it shows the server's
     * "msg" and reloads the list; on a refusal it shows "msg" only. A JSONException is printed
     * without a toast, though the dialog is already closed.
     */
    private void weixRefunds(String orderId) {
        progressDialog = ProgressDialog.show(this, "正在处理中...", "请等待...", true, false);

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().wxRefunds_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toast("订单退款失败！", Toast.LENGTH_LONG);
                        closePrsDlg();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            closePrsDlg();
                            JSONObject jsonObject = new JSONObject(result);
                            // The raw reply is logged before the success check, so refusals also
                            // appear in the log.
                            Log.d("------退款------", result);
                            if (jsonObject.getBoolean("success")) {

                                toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);

                                getData();

                            } else {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new OkHttpClientManager.Param("orderId", orderId)
        );
    }


    private void zfbOrder(String sn) {
        progressDialog = ProgressDialog.show(this, "正在处理中...", "请等待...", true, false);

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().zfbPayment_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toast("订单提交失败！", Toast.LENGTH_SHORT);
                        closePrsDlg();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            closePrsDlg();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {

                                zfb(jsonObject.getString("data"));
                            } else {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("订单提交失败！", Toast.LENGTH_SHORT);
                        }
                    }
                },
                new OkHttpClientManager.Param("sn", sn)
        );
    }

    /**
     * Refund path for orders whose payment type is "alipay"; it follows the same steps as
     * weixRefunds but posts to zfbRefunds_URL.
     */
    private void zfbRefunds(String orderId) {
        progressDialog = ProgressDialog.show(this, "正在处理中...", "请等待...", true, false);

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().zfbRefunds_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toast("订单退款失败！", Toast.LENGTH_LONG);
                        closePrsDlg();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            closePrsDlg();
                            JSONObject jsonObject = new JSONObject(result);
                            Log.d("------退款------", result);
                            if (jsonObject.getBoolean("success")) {

                                toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);

                                getData();

                            } else {
                                toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new OkHttpClientManager.Param("orderId", orderId)
        );
    }

    private void zfb(final String orderInfo) {

        Log.d("zfb请求参数", orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderListActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, false);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Override from BaseActivity. Only flag 1 is handled: the string is parsed with PayResult and
     * one of three toasts is chosen by its resultStatus. Other flags are ignored.
     */
    @Override
    public void callHandler(int flag, String str) {
        Log.d("zfb返回结果", str);
        switch (flag) {
            case 1:
                PayResult payResult = new PayResult(str);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {

                    toast("支付成功", Toast.LENGTH_SHORT);

                } else {
                    // “8000”代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        toast("支付结果确认中", Toast.LENGTH_SHORT);
                    } else {
                        // 其他值判断为支付失败
                        toast("支付失败", Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    /**
     * 关闭进度条
     */
    private void closePrsDlg() {
        // The field stays null until the first request creates a dialog, so callbacks can call
        // this in any order.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * 获得天数
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 相差天数
     */
    private long differDay(String startDate, String endDate) {
        // Stays 0 if either string fails to parse, so an unparsable date reads as zero days.
        long ldaycount = 0;
        try {
            // Both strings are parsed to midnight, so the difference is a whole number of days in
            // most cases; from the 10th to the 13th gives 3 * 86,400,000 ms.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = df.parse(endDate);
            Date d2 = df.parse(startDate);
            // 毫秒ms
            long diff = d1.getTime() - d2.getTime();
            // Integer division by 86,400,000 keeps only full days and drops any remainder.
            ldaycount = diff / (24 * 60 * 60 * 1000);
            // hours
            long hour = (diff - ldaycount * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            // minutes
            long min = (diff - ldaycount * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000);
        } catch (ParseException e) {
            // A ParseException is only printed; the caller receives the 0 set above.
            e.printStackTrace();
        }
        return ldaycount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the comment button in getView. The result code is not checked;
        // the comment tab is highlighted and status set, and Android calls this before onResume,
        // whose getData then loads that tab.
        if (requestCode == 1) {
            tv_order_all.setTextColor(0xFF333333);
            tv_ordera_payment.setTextColor(0xFF333333);
            tv_ordera_live.setTextColor(0xFF333333);
            tv_ordera_score.setTextColor(0xFFF06262);
            status = "waitComment";
        }
    }

    /**
     * Inner adapter, so it reads and writes the activity's isMulChoice and selectid directly. It
     * keeps its own reference to the list it was built with, which is the activity's lstOrder at
     * that moment.
     */
    class LstvAdapter extends BaseAdapter {

        LayoutInflater mInflater;


        List<OrderListModel> lstOrder;

        public LstvAdapter(Context cx, List<OrderListModel> lstOrder) {
            mInflater = LayoutInflater.from(cx);
            this.lstOrder = lstOrder;
            // Stamps the current edit mode into every model so rows bound later show or hide their
            // checkbox to match.
            setVisibleCheck(isMulChoice);
        }

        /**
         * Edit mode is stored per model rather than read in getView, so changing it needs
         * notifyDataSetChanged, as onClick does, before rows redraw.
         */
        public void setVisibleCheck(boolean isMulChoice) {
            for (int i = 0; i < lstOrder.size(); i++) {
                if (isMulChoice) {
                    lstOrder.get(i).setVisiblecheck(View.VISIBLE);
                } else {
                    lstOrder.get(i).setVisiblecheck(View.GONE);
                }
            }
        }

        /**
         * Clears selectid first, then with isck true adds every order's id, so afterwards it holds
         * all ids or none; with three orders and true it holds three ids and each model is
         * checked.
         */
        public void isAllCheck(boolean isck) {
            selectid.clear();
            for (int i = 0; i < lstOrder.size(); i++) {
                lstOrder.get(i).setCheck(isck);
                if (isck) {
                    selectid.add(lstOrder.get(i).getId());
                }
            }
        }

        @Override
        public int getCount() {
            return lstOrder.size();
        }

        @Override
        public Object getItem(int position) {
            return lstOrder.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position itself; ids are not used by the list here, only by the click
            // handlers through the models.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ItemViewTag viewTag;
            // Views are looked up only when a row is first inflated; the holder is stored as the
            // view's tag and read back on recycling.
            if (view == null) {
                viewTag = new ItemViewTag();
                view = mInflater.inflate(R.layout.order_list_item, null);

                viewTag.cbox_del = (CheckBox) view.findViewById(R.id.cbox_del);
                viewTag.riv_img = (XCRoundRectImageView) view.findViewById(R.id.riv_img);
                viewTag.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewTag.tv_house = (TextView) view.findViewById(R.id.tv_house);
                viewTag.tv_date = (TextView) view.findViewById(R.id.tv_date);
                viewTag.tv_status = (TextView) view.findViewById(R.id.tv_status);
                viewTag.btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                viewTag.btn_order = (Button) view.findViewById(R.id.btn_order);
                viewTag.btn_renew = (Button) view.findViewById(R.id.btn_renew);

                view.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) view.getTag();
            }


            // Resets to the waiting-payment layout on each bind; a recycled row may still carry
            // the previous order's hidden buttons or labels.
            viewTag.btn_cancel.setVisibility(View.VISIBLE);
            viewTag.btn_cancel.setText("取消订单");
            viewTag.btn_order.setVisibility(View.VISIBLE);
            viewTag.btn_order.setText("付款");
            viewTag.btn_renew.setVisibility(View.GONE);

            // A non-empty refund flag takes precedence over status: both action buttons are
            // hidden, renewal stays hidden from the reset, and the flag text is shown as the
            // status.
            if (!TextUtils.isEmpty(lstOrder.get(position).getRefundsFlag())) {//有退款标记时显示退款状态
                viewTag.btn_cancel.setVisibility(View.GONE);
                viewTag.btn_order.setVisibility(View.GONE);
                viewTag.tv_status.setText(lstOrder.get(position).getRefundsFlag());
            } else {
                // "待付款" keeps the reset layout of cancel and pay; a status matching none of the
                // branches also keeps it.
                if ("待付款".equals(lstOrder.get(position).getStatus())) {
                } else if ("待入住".equals(lstOrder.get(position).getStatus())) {
                    // The btn_cancel click handler checks for this label to choose the refund path
                    // instead of a plain cancel.
                    viewTag.btn_cancel.setText("申请退订");
                    viewTag.btn_order.setVisibility(View.GONE);
                    viewTag.btn_renew.setVisibility(View.GONE);
                } else if ("待点评".equals(lstOrder.get(position).getStatus())) {
                    // The pay button becomes a comment button. Renewal appears only when
                    // getSrcOrderId() is exactly "" and compare_date(nowDate, stopDate) returns 1;
                    // a null srcOrderId does not qualify.
                    viewTag.btn_order.setText("点评");
                    viewTag.btn_cancel.setVisibility(View.INVISIBLE);
                    if("".equals(lstOrder.get(position).getSrcOrderId()) && DateTimeUtils.compare_date(nowDate,lstOrder.get(position).getStopDate()) == 1) {
                        viewTag.btn_renew.setVisibility(View.VISIBLE);
                    }
                } else if ("已完成".equals(lstOrder.get(position).getStatus())) {
                    // INVISIBLE rather than GONE keeps the buttons' space in the row while hiding
                    // them; the renewal rule matches the "待点评" branch.
                    viewTag.btn_order.setVisibility(View.INVISIBLE);
                    viewTag.btn_cancel.setVisibility(View.INVISIBLE);
                    if("".equals(lstOrder.get(position).getSrcOrderId()) && DateTimeUtils.compare_date(nowDate,lstOrder.get(position).getStopDate()) == 1) {
                        viewTag.btn_renew.setVisibility(View.VISIBLE);
                    }
                } else if ("已取消".equals(lstOrder.get(position).getStatus())) {
                    // Cancelled and refunded orders hide both buttons and renewal.
                    viewTag.btn_order.setVisibility(View.INVISIBLE);
                    viewTag.btn_cancel.setVisibility(View.INVISIBLE);
                    viewTag.btn_renew.setVisibility(View.GONE);
                } else if ("已退款".equals(lstOrder.get(position).getStatus())) {
                    viewTag.btn_order.setVisibility(View.INVISIBLE);
                    viewTag.btn_cancel.setVisibility(View.INVISIBLE);
                    viewTag.btn_renew.setVisibility(View.GONE);
                }

                // Shown only when there is no refund flag; the flag branch sets this text itself.
                viewTag.tv_status.setText(lstOrder.get(position).getStatus());
            }


            // The checkbox state comes from the model so that recycled views show the right row's
            // selection. The previous row's listener is removed first so this does not fire it.
            viewTag.cbox_del.setOnCheckedChangeListener(null);
            viewTag.cbox_del.setChecked(lstOrder.get(position).isCheck());

            // Reads the visibility that setVisibleCheck stored in the model.
            setVisiblecheck(viewTag.cbox_del, lstOrder.get(position).getVisiblecheck());

            viewTag.tv_name.setText(lstOrder.get(position).getHotelName());

            viewTag.tv_house.setText(lstOrder.get(position).getRoomType() + "\t金额：" +
                    lstOrder.get(position).getTotalPrice() + "\t数量：" +
                    lstOrder.get(position).getRooms() + "间");

            // These activity fields are overwritten for each row bound, so they hold only the last
            // bound row's dates.
            sTime = lstOrder.get(position).getStartDate();
            eTime = lstOrder.get(position).getStopDate();
            viewTag.tv_date.setText("入住时间：" + DateTimeUtils.formatData(sTime) + "至" + DateTimeUtils.formatData(eTime));

            // The image URL is the base RequestUrl._URL joined directly to the cover image path.
            ImageLoader.getInstance().displayImage(RequestUrl._URL + lstOrder.get(position).getCoverImage(), viewTag.riv_img);

            // The listener captures this position and keeps the row's check in its model.
            viewTag.cbox_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    lstOrder.get(position).setCheck(isChecked);
                    if (isChecked) {
                        selectid.add(lstOrder.get(position).getId());
                    } else {
                        selectid.remove(lstOrder.get(position).getId());
                    }
                }
            });


            // Decides between refund and cancel by the label set during binding, since "申请退订" is
            // only set for "待入住". The refund path picks the request by payment type, and any other
            // type only shows a toast.
            viewTag.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("申请退订".equals(((Button) view).getText().toString())) {
                        new AlertDialog.Builder(OrderListActivity.this)
                                .setTitle("您确认要退订吗？")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if ("alipay".equals(lstOrder.get(position).getPaymentType())) {
                                            zfbRefunds(lstOrder.get(position).getId());
                                        } else if ("weixin".equals(lstOrder.get(position).getPaymentType())) {
                                            weixRefunds(lstOrder.get(position).getId());
                                        } else {
                                            toast("该功能在升级中", Toast.LENGTH_SHORT);
                                        }
                                    }
                                })

                                .setNegativeButton("返回", null)
                                .show();
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
                        builder.setMessage("您确认取消吗？");

                        //设置你的操作事项
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the row's id and position; the list reloads
                                        // through getData when the cancel succeeds.
                                        cancelOrder(lstOrder.get(position).getId(), position);
                                    }
                                });

                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setTitle("提示");
                        builder.create().show();

                    }
                }
            });

            // Acts by status: "待点评" opens CommentActivity with request code 1, which
            // onActivityResult checks; "待付款" opens OrderPayActivity with the night count from
            // differDay; any other status shows a toast naming it.
            viewTag.btn_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("待点评".equals(lstOrder.get(position).getStatus())) {
                        Intent intent = new Intent(OrderListActivity.this, CommentActivity.class);
                        intent.putExtra("hotel", lstOrder.get(position).getHotel());
                        intent.putExtra("orderid", lstOrder.get(position).getId());
                        intent.putExtra("hotelName", lstOrder.get(position).getHotelName());
                        intent.putExtra("roomType", lstOrder.get(position).getRoomType());
                        intent.putExtra("roomTime", dateFormat(lstOrder.get(position).getStartDate()) + "至" + dateFormat(lstOrder.get(position).getStopDate()));
                        intent.putExtra("createTime", dateFormat(lstOrder.get(position).getCreateTime()));

                        startActivityForResult(intent, 1);
                    } else if ("待付款".equals(lstOrder.get(position).getStatus())) {
                        // Nights between the stored start and stop dates, for example the 10th to
                        // the 13th gives 3; an unparsable date gives 0.
                        long dayCount = differDay(lstOrder.get(position).getStartDate(), lstOrder.get(position).getStopDate());
                        Intent pay = new Intent(OrderListActivity.this, OrderPayActivity.class);
                        pay.putExtra("sn", lstOrder.get(position).getSn());
                        pay.putExtra("hotelName", lstOrder.get(position).getHotelName());
                        pay.putExtra("room", lstOrder.get(position).getRoomType() + "x" + lstOrder.get(position).getRooms() + "间");
                        pay.putExtra("dayCount", dayCount);
                        pay.putExtra("totalPrice", lstOrder.get(position).getTotalPrice());

                        startActivity(pay);
                    } else {
                        toast("当前状态为" + lstOrder.get(position).getStatus(), Toast.LENGTH_SHORT);
                    }

                }
            });

            // Shows a dialog holding an EditText; tapping the field opens the date picker for days
            // after this order's stop date, and confirming starts checkOrder. The dialog closes on
            // either branch of the confirm button.
            viewTag.btn_renew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final EditText etSN = new EditText(OrderListActivity.this);
                    etSN.setEnabled(true);
                    etSN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dateDialog(etSN, lstOrder.get(position).getStopDate(), lstOrder.get(position).getPrice());
                        }
                    });

                    myDialog = new AlertDialog.Builder(OrderListActivity.this)
                            .setTitle("请输入离店日期")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(etSN)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    // An empty field means no date was picked or it was cleared;
                                    // only then is the request skipped.
                                    if (TextUtils.isEmpty(etSN.getText().toString())) {
                                        toast("离店日期不能为空", Toast.LENGTH_SHORT);
                                    } else {
                                        checkOrder(lstOrder.get(position));
                                    }

                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            });

            // Clicks on the row body open the detail screen by order id; clicks on the buttons and
            // checkbox go to their own listeners.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("id", lstOrder.get(position).getId());
                    startActivity(intent);
                }
            });


            return view;
        }


        /**
         * Holder cached as the row's tag so recycled rows skip the findViewById lookups.
         */
        class ItemViewTag {
            XCRoundRectImageView riv_img;
            TextView tv_name, tv_house, tv_date, tv_status;
            Button btn_cancel, btn_order, btn_renew;
            CheckBox cbox_del;
        }


        private void setVisiblecheck(CheckBox cbox, int visible) {
            cbox.setVisibility(visible);
        }

        class Checked {
            String id;
            boolean isCheck;

            public Checked(String id, boolean isCheck) {
                this.id = id;
                this.isCheck = isCheck;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public boolean isCheck() {
                return isCheck;
            }

            public void setCheck(boolean check) {
                isCheck = check;
            }
        }
    }
}
