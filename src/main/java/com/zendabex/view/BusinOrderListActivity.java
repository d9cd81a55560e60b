/*
 * Shows a list of orders filtered by status, with four tabs that each reload the list from the
 * server. onCreate wires the tabs and reads the starting filter from the launching intent.
 * onResume then highlights that tab and calls getData, which posts the filter, parses the JSON
 * "results" array into lstOrder and installs a new LstvAdapter. The adapter builds each row from
 * its order's status, choosing which buttons show. Its check-in button opens a code dialog that
 * leads to checkIn, and its refund button starts RefundActivity. After a successful check-in the
 * screen switches to the waitComment tab and reloads it.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.BusinOrderListModel;
import com.zendabex.utils.DateTimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinOrderListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the spinner of the most recent getData call. Each call overwrites it, and the
     * callbacks of that call dismiss whatever it points to at the moment they run.
     */
    private ProgressDialog progressDialog = null;
    private TextView tv_order_all, tv_ordera_payment, tv_ordera_live, tv_ordera_score;
    private ListView lstvOrder;
    /**
     * Replaced as a whole on each successful load and read by LstvAdapter on every getCount and
     * getView call, so it must be assigned before setAdapter. It stays null until the first
     * successful response.
     */
    private List<BusinOrderListModel> lstOrder;
    /**
     * Last check-in code dialog built by a row's button; checkIn closes it after a successful
     * response.
     */
    private AlertDialog myDialog = null;
    /**
     * Filter taken from the launching intent, null if the extra is absent. Tab clicks pass their
     * own value to getData but never change this field, so onResume always reloads and highlights
     * this starting filter.
     */
    private String status;
    private String nowDate;//当前系统时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busin_order_list);
        tv_order_all = (TextView) findViewById(R.id.tv_order_all);
        tv_ordera_payment = (TextView) findViewById(R.id.tv_ordera_payment);
        tv_ordera_live = (TextView) findViewById(R.id.tv_ordera_live);
        tv_ordera_score = (TextView) findViewById(R.id.tv_ordera_score);
        lstvOrder = (ListView) findViewById(R.id.lstvOrder);
        // Only read here; the first load happens in onResume, which the framework runs after
        // onCreate.
        status = getIntent().getStringExtra("status");
        tv_order_all.setOnClickListener(this);
        tv_ordera_payment.setOnClickListener(this);
        tv_ordera_live.setOnClickListener(this);
        tv_ordera_score.setOnClickListener(this);
        // Set once, so every row compares its stop date against the day the activity was created,
        // even if the screen stays open past midnight.
        nowDate = DateTimeUtils.getYMDDH("yyyy-MM-dd");
    }

    /**
     * Closes the activity without setting a result.
     */
    public void back_onclick(View view) {
        finish();
    }

    /**
     * Each tab sets its own text to 0xFFF06262 and the other three to 0xFF333333, then loads its
     * filter, with the all tab sending the empty string. For example, tapping tv_ordera_live
     * highlights it and posts status=waitCheckin.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_all:
                tv_order_all.setTextColor(0xFFF06262);
                tv_ordera_payment.setTextColor(0xFF333333);
                tv_ordera_live.setTextColor(0xFF333333);
                tv_ordera_score.setTextColor(0xFF333333);
                getData("");
                break;
            case R.id.tv_ordera_payment:
                tv_order_all.setTextColor(0xFF333333);
                tv_ordera_payment.setTextColor(0xFFF06262);
                tv_ordera_live.setTextColor(0xFF333333);
                tv_ordera_score.setTextColor(0xFF333333);
                getData("waitPay");
                break;
            case R.id.tv_ordera_live:
                tv_order_all.setTextColor(0xFF333333);
                tv_ordera_payment.setTextColor(0xFF333333);
                tv_ordera_live.setTextColor(0xFFF06262);
                tv_ordera_score.setTextColor(0xFF333333);
                getData("waitCheckin");
                break;
            case R.id.tv_ordera_score:
                tv_order_all.setTextColor(0xFF333333);
                tv_ordera_payment.setTextColor(0xFF333333);
                tv_ordera_live.setTextColor(0xFF333333);
                tv_ordera_score.setTextColor(0xFFF06262);
                getData("waitComment");
                break;
        }
    }

    /**
     * 根据状态改变字体颜色
     */
    private void selectFontColor(String status) {
        // Applies the same color pattern as onClick without loading anything. Any value other than
        // the three named statuses, including null or the empty string, highlights the all tab.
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

    private void getData(String status) {
        // The dialog is indeterminate and not cancelable, so the user waits until one of the
        // callbacks below dismisses it.
        progressDialog = ProgressDialog.show(BusinOrderListActivity.this, "数据正在加载中...", "请等待...", true,
                false);
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().businOrderList_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Only logs and closes the spinner; no message is shown and the list keeps
                        // its previous rows.
                        Log.d("BusinOrderListActivity", e.getMessage());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a true success flag replaces the list. On false, or when
                            // parsing throws, lstOrder and the current adapter stay as they were,
                            // so the previous tab's rows remain on screen.
                            if (json.getBoolean("success")) {
                                // The anonymous TypeToken subclass keeps the generic
                                // List<BusinOrderListModel> type, so Gson builds model objects
                                // rather than generic maps.
                                Type type = new TypeToken<List<BusinOrderListModel>>() {
                                }.getType();
                                Gson gson = new Gson();
                                lstOrder = gson
                                        .fromJson(json.getString("results"), type);
                                // A new adapter is set on every load instead of notifying the old
                                // one; it reads the freshly assigned lstOrder directly.
                                lstvOrder.setAdapter(new LstvAdapter(BusinOrderListActivity.this));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after either catch block as well, so the spinner closes whether
                        // or not parsing succeeded.
                        progressDialog.dismiss();
                    }
                }, new OkHttpClientManager.Param("status", status));
    }

    /**
     * Posts the order id together with the typed code under the parameter name validatePassword.
     */
    private void checkIn(String id, String sn) {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().checkIn_URL,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A transport failure is only logged; no toast is shown.
                        Log.d("BusinOrderListActivity", e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // On success the code dialog is closed and the waitComment tab is
                            // highlighted as onClick would do. That filter is then reloaded, so
                            // the list moves to the waitComment orders.
                            if (json.getBoolean("success")) {
                                if (myDialog != null) {
                                    myDialog.dismiss();
                                }
                                tv_order_all.setTextColor(0xFF333333);
                                tv_ordera_payment.setTextColor(0xFF333333);
                                tv_ordera_live.setTextColor(0xFF333333);
                                tv_ordera_score.setTextColor(0xFFF06262);
                                // Dismissed before the reload, which stores its own dialog in
                                // progressDialog.
                                progressDialog.dismiss();
                                getData("waitComment");
                                toast("入住成功！", Toast.LENGTH_SHORT);
                            } else {
                                // A false success flag and a malformed response both end in this
                                // same failure toast.
                                toast("入住失败！", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("入住失败！", Toast.LENGTH_SHORT);
                        }
                    }
                }, new OkHttpClientManager.Param("id", id), new OkHttpClientManager.Param("validatePassword", sn));
    }

    @Override
    protected void onResume() {
        // Runs on first display and again on every return to this screen, for example from
        // RefundActivity, so each return triggers a new network load of the intent's filter.
        super.onResume();
        selectFontColor(status);
        getData(status);
    }

    /**
     * An inner class, so it reads the activity's lstOrder, nowDate and helper methods directly
     * instead of holding its own copy of the data.
     */
    class LstvAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public LstvAdapter(Context cx) {
            mInflater = LayoutInflater.from(cx);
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
            // The position serves as the id, so ids only mean something until the next reload.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up only for newly inflated rows. Recycled rows take their
            // ViewHolder from the tag, so every field below must be set again for each position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.busin_order_list_item, null);
                holder.tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);
                holder.tv_vip = (TextView) convertView.findViewById(R.id.tv_vip);
                holder.tv_hotelName = (TextView) convertView.findViewById(R.id.tv_hotelName);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.tv_roomType = (TextView) convertView.findViewById(R.id.tv_roomType);
                holder.tv_inTime = (TextView) convertView.findViewById(R.id.tv_inTime);
                holder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.btn_checkIn = (Button) convertView.findViewById(R.id.btn_checkIn);
                holder.btn_refund = (Button) convertView.findViewById(R.id.btn_refund);
                holder.tv_refundsMoney = (TextView) convertView.findViewById(R.id.tv_refundsMoney);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_sn.setText(lstOrder.get(position).getSn());
            holder.tv_vip.setText(lstOrder.get(position).getMember().getUserName());
            holder.tv_hotelName.setText(lstOrder.get(position).getHotelName());
            // Hidden up front because only the refundsed branch shows it, and a recycled row may
            // still have it visible.
            holder.tv_refundsMoney.setVisibility(View.GONE);
            //入住天数
            long inDay = DateTimeUtils.differDateToDay(lstOrder.get(position).getStartDate(),
                    lstOrder.get(position).getStopDate());
            // The order's status picks the label and the buttons. A status outside these six
            // strings leaves tv_state and both buttons as the recycled row had them.
            if ("waitCheckin".equals(lstOrder.get(position).getStatus())) {
                holder.tv_state.setText("待入住");
                holder.btn_checkIn.setVisibility(View.VISIBLE);
                // The refund button shows only when all three tests pass: differDateToDay over the
                // start and stop dates gives more than 1, compare_date(nowDate, stopDate) returns
                // 1, and srcOrderId equals the empty string. A null srcOrderId fails the last
                // test.
                if (inDay > 1
                        && DateTimeUtils.compare_date(nowDate, lstOrder.get(position).getStopDate()) == 1
                        && "".equals(lstOrder.get(position).getSrcOrderId())) {
                    holder.btn_refund.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_refund.setVisibility(View.GONE);
                }
            } else if ("waitComment".equals(lstOrder.get(position).getStatus())) {
                holder.tv_state.setText("待点评");
                holder.btn_checkIn.setVisibility(View.GONE);
                // Uses the same three-part refund test as the waitCheckin branch.
                if (inDay > 1
                        && DateTimeUtils.compare_date(nowDate, lstOrder.get(position).getStopDate()) == 1
                        && "".equals(lstOrder.get(position).getSrcOrderId())) {
                    holder.btn_refund.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_refund.setVisibility(View.GONE);
                }
            } else if ("waitPay".equals(lstOrder.get(position).getStatus())) {
                holder.btn_checkIn.setVisibility(View.GONE);
                holder.btn_refund.setVisibility(View.GONE);
                holder.tv_state.setText("待付款");
            } else if ("canceled".equals(lstOrder.get(position).getStatus())) {
                holder.btn_checkIn.setVisibility(View.GONE);
                holder.btn_refund.setVisibility(View.GONE);
                holder.tv_state.setText("已取消");
            } else if ("refundsed".equals(lstOrder.get(position).getStatus())) {
                holder.btn_checkIn.setVisibility(View.GONE);
                holder.btn_refund.setVisibility(View.GONE);
                holder.tv_state.setText("已退款");
                holder.tv_refundsMoney.setText("退款金额：" + bigDecimal(lstOrder.get(position).getRefundsAmount()));
                holder.tv_refundsMoney.setVisibility(View.VISIBLE);
            } else if ("finished".equals(lstOrder.get(position).getStatus())) {
                holder.tv_state.setText("已完成");
                holder.btn_checkIn.setVisibility(View.GONE);
                // Uses the same refund test, and in this branch also sets the button text to 退订.
                if (inDay > 1
                        && DateTimeUtils.compare_date(nowDate, lstOrder.get(position).getStopDate()) == 1
                        && "".equals(lstOrder.get(position).getSrcOrderId())) {
                    holder.btn_refund.setVisibility(View.VISIBLE);
                    holder.btn_refund.setText("退订");
                } else {
                    holder.btn_refund.setVisibility(View.GONE);
                }
            }
            // Puts room type, unit price and room count on one line, separated by tab characters.
            holder.tv_roomType.setText("房型：" + lstOrder.get(position).getRoomType() + "\t\t单价：" + lstOrder.get(position).getPrice() + "\t\t数量："
                    + lstOrder.get(position).getRooms());
            holder.tv_inTime.setText(dateFormat(lstOrder.get(position).getStartDate())
                    + "至" + dateFormat(lstOrder.get(position).getStopDate()));
            holder.tv_createTime.setText(lstOrder.get(position).getCreateTime());
            holder.tv_money.setText("总金额：" + lstOrder.get(position).getTotalPrice() + "元");
            // Listeners are attached again on every call so a recycled row acts on its current
            // position, which the final parameter lets the anonymous classes capture.
            holder.btn_checkIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new EditText and dialog are built on each tap, and myDialog keeps the
                    // latest so checkIn can close it.
                    final EditText etSN = new EditText(BusinOrderListActivity.this);
                    myDialog = new AlertDialog.Builder(BusinOrderListActivity.this).setTitle("请输入住编码").setIcon(
                            android.R.drawable.ic_dialog_info).setView(etSN).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empty input only shows a toast. The dialog still closes,
                                    // because AlertDialog buttons dismiss the dialog when clicked.
                                    if (TextUtils.isEmpty(etSN.getText().toString())) {
                                        toast("入住编码不能为空", Toast.LENGTH_SHORT);
                                    } else {
                                        // lstOrder is read at click time, so if a reload happened
                                        // while the dialog was open, the order now at this
                                        // position is used.
                                        checkIn(lstOrder.get(position).getId(), etSN.getText().toString());
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });
            holder.btn_refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the order id and stay details under the keys id, roomName, sDate,
                    // eDate, price and rooms, with roomName carrying the room type.
                    Intent intent = new Intent(BusinOrderListActivity.this, RefundActivity.class);
                    intent.putExtra("id", lstOrder.get(position).getId());
                    intent.putExtra("roomName", lstOrder.get(position).getRoomType());
                    intent.putExtra("sDate", lstOrder.get(position).getStartDate());
                    intent.putExtra("eDate", lstOrder.get(position).getStopDate());
                    intent.putExtra("price", lstOrder.get(position).getPrice());
                    intent.putExtra("rooms", lstOrder.get(position).getRooms());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the child views of one inflated row and is stored as that row's tag so later
         * getView calls can reuse them.
         */
        class ViewHolder {
            TextView tv_sn, tv_vip, tv_hotelName, tv_state, tv_roomType, tv_inTime, tv_createTime, tv_money,
                    tv_refundsMoney;
            Button btn_checkIn, btn_refund;
        }
    }

}
