/*
 * Shows a list of listings fetched from the server, with pull-to-refresh, an add action and
 * per-row edit and delete actions. onResume and each pull-down call getData, which posts to the
 * listing endpoint, parses a success flag and a "results" array into HouseListModel objects,
 * stores them in the shared list field and installs a fresh adapter. Delete asks for confirmation,
 * posts the row's id, then reloads through getData. Add and edit both open ReleaseRoomActivity;
 * edit also passes the row's id as the "id" extra. The list field must be assigned before the
 * adapter is created, because the adapter reads it directly.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.HouseListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宾馆-房源列表页
 */
public class RoomListActivity extends BaseActivity {
    /**
     * Both getData callbacks stop its spinner; the scroll listener enables it only when the list
     * is at its very top.
     */
    private SwipeRefreshLayout refreshLayout;

    private ListView listV;
    /**
     * Replaced as a whole by each successful getData response. It stays null until the first
     * success, and the adapter reads this field on every call rather than holding its own copy.
     */
    private List<HouseListModel> list;

    /**
     * Created by delHotel and dismissed by either of its callbacks; each delete replaces the
     * reference.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_busin_room_list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        listV = (ListView) findViewById(R.id.listV);
        // Refresh is gated on scroll position so that a downward drag in the middle of the list
        // scrolls it instead of starting a reload.
        listV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = true;
                // Example: first visible position 0 with its top at 0 enables refresh; position 0
                // scrolled up a few pixels gives a negative top and disables it.
                if (listV != null && listV.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listV.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listV.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // With no children, for example before data arrives or after an empty result,
                // swipe-to-refresh stays enabled, so an empty list can still be reloaded.
                refreshLayout.setEnabled(enable);
            }
        });
        // The gesture only starts a request; the spinner is stopped later in getData's callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back_onclick(View view) {
        finish();
    }

    /**
     * 添加
     *
     * @param view
     */
    public void add_onclick(View view) {
        Intent intent = new Intent(RoomListActivity.this, ReleaseRoomActivity.class);
        startActivity(intent);
    }

    /**
     * Sends no parameters. On success the list and adapter are replaced; on a failure flag the
     * server's "msg" is toasted and the old rows stay. Each path through onResponse and onError
     * ends by clearing the refresh spinner.
     */
    private void getData() {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().businHouseList_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("RoomListActivity", e.getMessage());

                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds HouseListModel objects rather than untyped maps.
                        Type listType = new TypeToken<List<HouseListModel>>() {
                        }.getType();
                        list = gson.fromJson(jsonObject.getString("results"), listType);
                        // A new adapter is installed instead of notifying the old one, so every
                        // row is rebuilt from the new list.
                        listV.setAdapter(new LstvAdapter(RoomListActivity.this));
                    } else {
                        toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 删除酒店
     *
     * @param id
     */
    private void delHotel(final String id) {
        // The dialog blocks the screen while the single delete request is in flight.
        progressDialog = ProgressDialog.show(this, "提示", "正在删除,请稍候！");

        OkHttpClientManager.postAsyn(RequestUrl.getInstance().delHotel_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    // On success the list is reloaded and the server message is shown; on a
                    // failure flag only the message is shown and nothing is reloaded.
                    if (jsonObject.getBoolean("success")) {
                        getData();
                        toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("id", id));
    }

    /**
     * Runs after onCreate on first display and again on each return, for example from
     * ReleaseRoomActivity, so added or edited listings show up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getData();
    }

    /**
     * Reads the activity's list field directly, so it may only be created after list has been
     * assigned; item ids are simply positions.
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
                view = mInflater.inflate(R.layout.room_list_item, null);
                viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.tv_realName = (TextView) view.findViewById(R.id.tv_realName);
                viewHolder.tv_areaName = (TextView) view.findViewById(R.id.tv_areaName);
                viewHolder.tv_address = (TextView) view.findViewById(R.id.tv_address);
                viewHolder.btn_del = (Button) view.findViewById(R.id.btn_del);
                viewHolder.btn_edit = (Button) view.findViewById(R.id.btn_edit);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_title.setText(list.get(position).getName());
            // Each listing needs a provider object for this lookup of the real name.
            viewHolder.tv_realName.setText(list.get(position).getProvider().getRealName());
            viewHolder.tv_areaName.setText(list.get(position).getAreaFullName());
            viewHolder.tv_address.setText(list.get(position).getAddress());
            // The listeners capture the listing's id rather than its position, so a click always
            // acts on the listing that was bound to the row.
            viewHolder.btn_del.setOnClickListener(del(list.get(position).getId()));
            viewHolder.btn_edit.setOnClickListener(edit(list.get(position).getId()));

            return view;
        }

        /**
         * 删除
         *
         * @param id
         * @return
         */
        private View.OnClickListener del(final String id) {
            // Nothing is sent until the user confirms: the positive button calls delHotel with the
            // captured id, and the negative button only closes the dialog.
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(RoomListActivity.this).setMessage("您确认要删除吗？").setTitle("提示")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delHotel(id);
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
         * 编辑
         *
         * @param id
         * @return
         */
        private View.OnClickListener edit(final String id) {
            // Opens the same screen as add_onclick; the only difference is the "id" extra.
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RoomListActivity.this, ReleaseRoomActivity.class);
                    intent.putExtra("id",id);
                    startActivity(intent);
                }
            };
        }

        /**
         * Cached child views, stored as the row's tag, so findViewById runs only once per inflated
         * row.
         */
        class ViewHolder {
            TextView tv_title;
            TextView tv_realName;
            TextView tv_areaName;
            TextView tv_address;

            Button btn_del;
            Button btn_edit;
        }
    }
}
