/*
 * Shows a paged list fetched from fronthotHotel_URL inside a pull-to-refresh layout that also
 * loads more at the end. mPage is the page to request: refresh, onResume and restartLoad reset it
 * to 1, and load-more increments it. getData copies it into page so each reply knows which page it
 * answers. Each reply's total and rows set mPageCount, which caps load-more. Page 1 replaces
 * lstData, later pages append, and the adapter draws lstData directly. The fragment registers as
 * Global.connectionListeners so restartLoad runs when the network returns.
 */
package com.zendabex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.ListFilterModel;
import com.zendabex.utils.OperateUtils;
import com.zendabex.widget.RefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements ConnectionListener{

    /**
     * Read by the adapter and the item click handler, and changed only in getData's onResponse,
     * which clears it for page 1 and appends otherwise.
     */
    private List<ListFilterModel> lstData = new ArrayList<ListFilterModel>();
    private ListView lstv;
    private LstvAdapter mAdapter;
    private RefreshLayout refreshLayout;
    /**
     * The page getData asks for next; it is 1 after any reset and grows by one per load-more.
     */
    private int mPage = 1;
    private int mPageCount;
    private TextView tv_noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_recommend, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 当网络连接成功后,重新获取列表数据。设置接口对象
         */
        Global.connectionListeners = this;

        // Views are found through getActivity(), which only works once the fragment's view is in
        // the activity's hierarchy; onActivityCreated runs after onCreateView has returned it.
        initWidget();
    }

    private void initWidget(){

        refreshLayout = (RefreshLayout) getActivity().findViewById( R.id. swipe_layout);
        tv_noData = (TextView) getActivity().findViewById( R.id. tv_noData);
        lstv=(ListView)getActivity().findViewById(R.id.lstv);
        refreshLayout.setmListView(lstv);
        mAdapter = new LstvAdapter(getActivity());
        lstv.setAdapter(mAdapter);
        lstv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // An empty list has no child views, so enable stays false and pull-to-refresh
                // stays off until rows appear.
                boolean enable = false;
                if(lstv != null && lstv.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lstv.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lstv.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });

        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!OperateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent=new Intent(getActivity(), DetailActivity.class);
                    // position indexes lstData directly because the adapter draws one row per
                    // lstData entry.
                    intent.putExtra("id",lstData.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        /**
         * 设置刷新事件触发监听
         */
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!OperateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                } else {
                    // Going back to page 1 makes onResponse clear lstData before adding the fresh
                    // results.
                    mPage = 1;
                    getData();
                }
            }
        });

        /**
         * 设置加载更多从实现
         */
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {

                if (!OperateUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                    refreshLayout.setLoading(false);
                } else {
                    // Example: with mPageCount 3 and page 3 shown, mPage becomes 4, the check
                    // fails and only the spinner stops. mPage stays above the count until a reset.
                    mPage++;
                    // mPageCount is 0 until the first response arrives, so load-more does nothing
                    // until then.
                    if (lstData.size() > 0 && mPage <= mPageCount) {
                        getData();
                    } else {
                        refreshLayout.setLoading(false);
                    }
                }
            }
        });
    }

    class LstvAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public LstvAdapter(Context context){
            mInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstData.size();
        }

        @Override
        public Object getItem(int position) {
            return lstData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids follow list order, not the entries.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewTag viewTag;
            // Rows are recycled: a new row stores its child views in an ItemViewTag, and a reused
            // row gets them back from its tag instead of searching again.
            if (convertView == null) {
                viewTag = new ItemViewTag();
                convertView = mInflater.inflate(R.layout.recommend_item, null);
                viewTag.iv_img = (ImageView) convertView
                        .findViewById(R.id.iv_img);
                viewTag.tv_longName = (TextView) convertView
                        .findViewById(R.id.tv_longName);
                convertView.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) convertView.getTag();
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            // coverImage is relative to RequestUrl._URL, joined the same way as other server
            // images.
            String img_url= RequestUrl._URL+lstData.get(position).getCoverImage();
            imageLoader.displayImage(img_url, viewTag.iv_img, Global.getInstance().options);
            viewTag.tv_longName.setText(lstData.get(position).getName()+",欢迎您的光临！");
            return convertView;
        }

        class ItemViewTag {
            ImageView iv_img;
            TextView tv_longName;
        }
    }

    /**
     * 获取数据
     */
    private void getData(){

        // Copied because mPage can change, through a refresh, resume or load-more, before this
        // asynchronous reply arrives.
        final int page = mPage;
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().fronthotHotel_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("SlideShowView", e.getMessage());
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (page == mPage && page > 1) {
                    mPage--;
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
            }

            @Override
            public void onResponse(String response) {

                // Skip a later page after a refresh, resume or network return reset to page 1.
                if (page > mPage) {
                    return;
                }
                try {

                    JSONObject jsonObj = new JSONObject(response);
                    // Ceiling division: total 45 with rows 10 gives (45 + 9) / 10 = 5 pages, and
                    // total 0 gives 0 pages.
                    mPageCount = (jsonObj.getInt("total") + jsonObj.getInt("rows") - 1) / jsonObj.getInt("rows");

                    Type listType = new TypeToken<List<ListFilterModel>>(){}.getType();
                    Gson gson = new Gson();
                    List<ListFilterModel> temLst = gson.fromJson(jsonObj.getString("results"), listType);
                    // Page 1 replaces the list and later pages append to it.
                    if (page == 1) {
                        lstData.clear();
                    }
                    lstData.addAll(temLst);

                    // The spinners are stopped only after the data is merged; tv_noData shows only
                    // when the merged list is empty.
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    if ((lstData.size() == 0)) {
                        tv_noData.setVisibility(View.VISIBLE);
                    } else {
                        tv_noData.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OkHttpClientManager.Param("page",String.valueOf(page)));
    }

    //网络恢复后，获取数据
    @Override
    public void restartLoad() {
        // Called through Global.connectionListeners when the network returns; it starts over from
        // page 1 and replaces the list.
        mPage = 1;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared slot only if it still points here, so a listener registered later by
        // another screen is kept.
        if (Global.connectionListeners == this) {
            Global.connectionListeners = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onActivityCreated, so the list
        // reloads page 1 whenever the fragment comes back to the foreground.
        mPage = 1;
        getData();
    }
}
