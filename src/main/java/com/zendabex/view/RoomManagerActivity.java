/*
 * Lists rooms for editing in a pull-to-refresh list and saves one room at a time through a popup
 * form. onResume and each pull-down call getData, which posts to the room list endpoint and
 * replaces the shared list and adapter. If the server reports failure, getData instead shows a
 * dialog whose button closes the activity. Each row's save button opens showPopupWindow with that
 * row's model. The popup copies the model into its inputs, writes edits back into the same object
 * and hands it to saveData, which posts it and reloads. The vsb field carries the popup's
 * visibility choice from its radio group to the save action, and backgroundAlpha dims the list
 * while the popup is open.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.RoomListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomManagerActivity extends BaseActivity {
    private ImageView iv_back;
    private Button btn_saveAll;
    private SwipeRefreshLayout refreshLayout;

    private ListView listV;
    /**
     * Replaced by each successful getData. The adapter reads it directly, and the popup edits its
     * elements in place before saving them.
     */
    private List<RoomListModel> list;

    /**
     * Created by saveData and dismissed by either of its callbacks.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the most recent popup; dismiss() closes it, and saveData's response path calls that so
     * the form closes after a reply.
     */
    private PopupWindow popupWindow;

    /**
     * Row position recorded by onTouchListener when the finger lifts; -1 means none, and
     * textWatcher ignores edits while it is negative.
     */
    private int selIndex = -1;
    /**
     * Visibility choice of the open popup: seeded from the model, changed by the radio group, then
     * copied into the model on save.
     */
    private boolean vsb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_room_manager);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_saveAll = (Button) findViewById(R.id.btn_saveAll);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        listV = (ListView) findViewById(R.id.listV);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh starts disabled here, so while the list has no laid-out rows the pull
                // gesture stays off.
                boolean enable = false;
                if (listV != null && listV.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listV.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listV.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Example: first visible position 0 with its top at 0 enables the gesture; any
                // other position or a negative top disables it.
                refreshLayout.setEnabled(enable);
            }
        });
        btn_saveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        // Only starts the asynchronous request; the rows arrive later through the callbacks.
        // Running it on every resume also reloads the list after returning from another screen.
        getData();

        super.onResume();
    }

    /**
     * On success the list and adapter are replaced. On a failure flag a dialog is shown whose
     * confirm button finishes the activity.
     */
    private void getData() {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().roomList_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("RoomManagerActivity", e.getMessage());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // The TypeToken subclass keeps the element type, so Gson builds
                        // RoomListModel objects rather than maps.
                        Type listType = new TypeToken<List<RoomListModel>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(jsonObject.getString("results"), listType);
                        listV.setAdapter(new LstvAdapter(RoomManagerActivity.this));
                    } else {
                        // Only the confirm button finishes the activity; closing the dialog
                        // another way keeps the screen open with whatever rows it already had.
                        new AlertDialog.Builder(RoomManagerActivity.this).setTitle("提示").setMessage("没有房源信息，请先去发布！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                finish();
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, a failure flag or a JSON error; onError stops the
                // spinner after a network error.
                refreshLayout.setRefreshing(false);
            }
        }, new OkHttpClientManager.Param("hotelId", ""));
    }

    /**
     * Posts the model's hotel, id, price, room count, order and hide flag as form parameters. The
     * dialog is indeterminate and not cancelable, so the screen stays blocked until a callback
     * dismisses it.
     */
    private void saveData(RoomListModel roomListModel) {
        progressDialog = ProgressDialog.show(this, "数据正在加载中...", "请等待...", true, false);

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().modifyroom_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("RoomManagerActivity", e.getMessage());
                // The popup is left open on a network error, so the entered values remain for
                // another try.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.d("RoomManagerActivity保存", response);
                try {
                    // Any response, even a failure message, closes the popup and reloads the list,
                    // and the reload replaces the edited element with fresh server data.
                    progressDialog.dismiss();
                    dismiss();
                    getData();

                    JSONObject jsonObject = new JSONObject(response);
                    // If the body is not JSON the toast is skipped, but the popup was already
                    // closed and the reload started above.
                    toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("hotel", roomListModel.getHotel()),
                new OkHttpClientManager.Param("id", roomListModel.getId()),
                new OkHttpClientManager.Param("price", roomListModel.getPrice()),
                new OkHttpClientManager.Param("roomCount", roomListModel.getRoomCount()),
                new OkHttpClientManager.Param("orders", roomListModel.getOrders()),
                new OkHttpClientManager.Param("hide", String.valueOf(roomListModel.getHide())));
    }

    /**
     * Builds a new popup on each call, bound to the given model. The model is changed only after
     * both required inputs pass their checks, so a failed check leaves it untouched; with a null
     * model the inputs start empty and the add button does nothing.
     */
    private void showPopupWindow(View v, final RoomListModel model) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.room_manager_add, null);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        Button btn_close = (Button) contentView.findViewById(R.id.btn_close);
        Button btn_add = (Button) contentView.findViewById(R.id.btn_add);
        final EditText et_price = (EditText) contentView.findViewById(R.id.et_price);
        final EditText et_order = (EditText) contentView.findViewById(R.id.et_order);
        final EditText et_roomNum = (EditText) contentView.findViewById(R.id.et_roomNum);
        final RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.rg1);

        if (model != null) {
            // Example: hotel name "A", room type "Double" and bed type "King" give the title
            // "A(Double|King)".
            tv_title.setText(model.getHotelName() + "(" + model.getRoomType() + "|" + model.getBedType() + ")");
            et_price.setText(model.getPrice());
            et_order.setText(model.getOrders());
            et_roomNum.setText(model.getRoomCount());
            // start from the room's current visibility, not the last popup's choice
            vsb = model.isHide();

            // Radio buttons are set here only for a hidden room; otherwise the group keeps the
            // check defined in the layout.
            if (model.isHide()) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(false);
            }
        }

        // Attached after the seeding above, so those setChecked calls do not fire it. rb1 sets vsb
        // to true, rb2 to false, and any other id leaves vsb unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb1) {
                    vsb = true;
                } else if (checkedId == R.id.rb2) {
                    vsb = false;
                }
            }
        });

        // The focusable flag lets the popup's EditTexts take focus and keyboard input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Back and a touch outside also close the popup, so the dim is undone on every dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Price and room count are required; the order field may be empty and is sent
                // exactly as typed.
                if (TextUtils.isEmpty(et_price.getText().toString())) {
                    toast("房间价格不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(et_roomNum.getText().toString())) {
                    toast("房间数量不能为空", Toast.LENGTH_SHORT);
                    return;
                }

                // The list element itself is changed before the request. If the save fails, it
                // keeps the new values until the next reload replaces it.
                if (model != null) {
                    model.setPrice(et_price.getText().toString());
                    model.setRoomCount(et_roomNum.getText().toString());
                    model.setOrders(et_order.getText().toString());
                    model.setHide(vsb);

                    saveData(model);
                }
            }
        });
        // 设置好参数之后再show
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Dims only the list behind the popup; the dismiss listener above undoes it.
        backgroundAlpha(0.1f);
    }

    /**
     * dismiss popupWindow
     */
    private void dismiss() {
        // Does nothing before the first popup has been created.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 屏幕显示特效
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Only the ListView's alpha changes; views outside it keep full opacity.
        listV.setAlpha(bgAlpha); //0.0-1.0
    }

    /**
     * Reads the activity's list field directly and uses positions as item ids.
     */
    class LstvAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public LstvAdapter(Context cx) {
            mInflater = LayoutInflater.from(cx);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;

            if (view == null) {
                viewHolder = new ViewHolder();
                // 获得item布局文件
                view = mInflater.inflate(R.layout.room_manager_item, null);
                viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.et_price = (TextView) view.findViewById(R.id.et_price);
                viewHolder.et_num = (TextView) view.findViewById(R.id.et_num);
                viewHolder.et_order = (TextView) view.findViewById(R.id.et_order);
                viewHolder.radio_vsbly = (RadioGroup) view.findViewById(R.id.radio_vsbly);
                viewHolder.ado_y = (RadioButton) view.findViewById(R.id.ado_y);
                viewHolder.ado_n = (RadioButton) view.findViewById(R.id.ado_n);
                viewHolder.btn_save = (Button) view.findViewById(R.id.btn_save);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_title.setText(list.get(position).getHotelName() + "(" + list.get(position).getRoomType() + "|" + list.get(position).getBedType() + ")");
            // A hidden room checks ado_y and any other room checks ado_n, so a recycled row never
            // keeps the previous room's choice.
            if (list.get(position).getHide()) {
                viewHolder.radio_vsbly.check(viewHolder.ado_y.getId());
            } else {
                viewHolder.radio_vsbly.check(viewHolder.ado_n.getId());
            }

            viewHolder.et_price.setText(list.get(position).getPrice());
            viewHolder.et_num.setText(list.get(position).getRoomCount());
            viewHolder.et_order.setText(list.get(position).getOrders());
            // Captures the position and looks up the element only at click time, so the popup
            // edits whatever element sits at that index then.
            viewHolder.btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupWindow(view, list.get(position));
                }
            });

            return view;
        }

        /**
         * Records the row position when the finger lifts. Returning false lets the touch continue
         * to the view's own handling, such as focus and cursor placement.
         */
        private View.OnTouchListener onTouchListener(final int position) {
            return new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        selIndex = position;
                    }
                    return false;
                }
            };
        }

        /**
         * Builds a textWatcher for the given field key and row when the EditText gains focus, and
         * passes another one built the same way to removeTextChangedListener when focus leaves.
         */
        private View.OnFocusChangeListener onFocusChangeListener(final int key, final int position) {
            return new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    final EditText et = (EditText) view;
                    if (hasFocus) {
                        et.addTextChangedListener(textWatcher(key, position));
                    } else {
                        et.removeTextChangedListener(textWatcher(key, position));
                    }
                }
            };
        }

        /**
         * Copies non-empty text into the element at selIndex, but only when that is the watcher's
         * own row and the text differs from the stored price. The key picks the field: 0 price, 1
         * room count, 2 orders, and any other key does nothing. Example: selIndex 3, position 3,
         * key 1 and text "5" with price "120" calls setRoomCount("5").
         */
        private TextWatcher textWatcher(final int key, final int position) {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (selIndex >= 0 && charSequence.length() > 0) {
                        if (selIndex == position) {
                            if (!charSequence.toString().equals(list.get(position).getPrice())) {
                                switch (key) {
                                    case 0:
                                        list.get(selIndex).setPrice(charSequence.toString());
                                        break;
                                    case 1:
                                        list.get(selIndex).setRoomCount(charSequence.toString());
                                        break;
                                    case 2:
                                        list.get(selIndex).setOrders(charSequence.toString());
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
        }

        /**
         * Cached child views, stored as the row's tag so that lookups run once per inflated row.
         */
        class ViewHolder {
            TextView tv_title;

            TextView et_price;
            TextView et_num;
            TextView et_order;

            RadioGroup radio_vsbly;
            RadioButton ado_y;
            RadioButton ado_n;
            Button btn_save;
        }
    }
}
