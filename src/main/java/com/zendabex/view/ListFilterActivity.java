/*
 * Shows a paged, filterable list of items fetched from the server and opens a detail screen when a
 * row is tapped. The filter state lives in the param_* string fields. Intent extras seed them at
 * start. After that they are changed by the six category buttons, by three popups that are built
 * once and then reused, and by the search and region screens. Nearly every change resets mPage
 * through initPage and then calls getData, which posts every param with the page number, replaces
 * or extends lstData, and notifies LstvAdapter, which renders straight from lstData.
 * Pull-to-refresh and the footer load-more from RefreshLayout drive the same page counter, and the
 * callbacks in getData are what stop their indicators.
 */
package com.zendabex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.ListFilterModel;
import com.zendabex.utils.OperateUtils;
import com.zendabex.widget.RefreshLayout;
import com.zendabex.widget.XCRoundRectImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener: onClick dispatches by view id for the back button, the search
 * field, the region label, the three popup triggers and the six category buttons.
 */
public class ListFilterActivity extends BaseActivity implements View.OnClickListener {
    ImageButton ib_back;
    EditText et_search;
    TextView tv_region;
    /**
     * Used only as an anchor: every popup drops down beneath this view, so its place in the layout
     * decides where the popups appear.
     */
    TextView tv_line;
    /**
     * These three buttons only open the sort, price and room popups; after any tap exactly one of
     * them is drawn as pressed.
     */
    Button btn_all;
    Button btn_price;
    Button btn_house;
    HorizontalScrollView hz_srv;
    /**
     * The six category buttons are mutually exclusive: the chosen one gets btn_h_press and the
     * other five get btn_h_default, and each choice sets at most one category param to "1".
     */
    Button btn_h_all;
    Button btn_h_culture;
    Button btn_h_custom;
    Button btn_h_recreation;
    Button btn_h_event;
    Button btn_h_hobby;
    ListView lstv;
    LstvAdapter mAdapter;
    /**
     * Each popup is created on its first showing and kept, so its row listeners and row
     * highlighting carry over from one opening to the next.
     */
    PopupWindow popupWindow_sort;
    PopupWindow popupWindow_price;
    PopupWindow popupWindow_house;
    LinearLayout line_all;
    LinearLayout line_price;
    LinearLayout line_house;
    /**
     * Empty-state view, which getData shows when the list is empty after a successful response and
     * hides otherwise.
     */
    LinearLayout linear_info;
    /**
     * Provides both pull-to-refresh and a footer load-more callback for lstv.
     */
    RefreshLayout refreshLayout;

    /**
     * Row containers inside each popup, passed to sortChooseColor; each stays null until its popup
     * is shown for the first time.
     */
    LinearLayout layoutSort;
    LinearLayout layoutPrice;
    LinearLayout layoutHouse;

    /**
     * 页数相关
     */
    int mPageCount;
    //筛选参数
    String param_recommend = "";
    /**
     * Sent as form fields by getData. Empty string is the value every reset writes back, and the
     * category fields hold "1" when chosen.
     */
    String param_heritageType = "";
    String param_regionalType = "";
    String param_healthLeisureType = "";
    String param_famalyActivityType = "";
    String param_interestsType = "";
    String param_roomType = "";
    String param_priceBegin = "";
    String param_priceEnd = "";
    String param_sortType = "";
    String param_city = "";
    String param_cityName = "";
    String param_content = "";

    /**
     * Backing data for LstvAdapter and for the item click handler; a page-1 response replaces its
     * contents and later pages append to it.
     */
    List<ListFilterModel> lstData = new ArrayList<ListFilterModel>();
    /**
     * 1-based page for the next request: initPage sets it to 1, onLoad advances it, and a failed
     * load-more steps it back.
     */
    int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_filter);
        // initWidget ends by issuing the first request, so the list starts loading as soon as the
        // layout is bound.
        initWidget();
    }

    /**
     * Binds views and listeners, sets up refresh and load-more, copies intent extras into the
     * filter fields and button states, then calls getData for page 1.
     */
    private void initWidget() {
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_layout);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnClickListener(this);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_region.setOnClickListener(this);

        tv_line = (TextView) findViewById(R.id.tv_line);

        btn_all = (Button) findViewById(R.id.btn_all);
        btn_all.setOnClickListener(this);
        btn_price = (Button) findViewById(R.id.btn_price);
        btn_price.setOnClickListener(this);
        btn_house = (Button) findViewById(R.id.btn_house);
        btn_house.setOnClickListener(this);

        btn_h_all = (Button) findViewById(R.id.btn_h_all);
        btn_h_all.setOnClickListener(this);
        btn_h_culture = (Button) findViewById(R.id.btn_h_culture);
        btn_h_culture.setOnClickListener(this);
        btn_h_custom = (Button) findViewById(R.id.btn_h_custom);
        btn_h_custom.setOnClickListener(this);
        btn_h_recreation = (Button) findViewById(R.id.btn_h_recreation);
        btn_h_recreation.setOnClickListener(this);
        btn_h_event = (Button) findViewById(R.id.btn_h_event);
        btn_h_event.setOnClickListener(this);
        btn_h_hobby = (Button) findViewById(R.id.btn_h_hobby);
        btn_h_hobby.setOnClickListener(this);

        lstv = (ListView) findViewById(R.id.lstv);
        mAdapter = new LstvAdapter(this);
        lstv.setAdapter(mAdapter);
        linear_info = (LinearLayout) findViewById(R.id.linear_info);
        // Gives the ListView to RefreshLayout so that its load-more handling works on this list.
        refreshLayout.setmListView(lstv);
        hz_srv = (HorizontalScrollView) findViewById(R.id.hz_srv);
        // The position indexes lstData directly because the adapter maps row n to element n; that
        // element's id is passed to DetailActivity as the "id" extra.
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListFilterActivity.this, DetailActivity.class);
                intent.putExtra("id", lstData.get(position).getId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped here because no request will be made whose
                // callback would stop it.
                if (!OperateUtils.isNetworkAvailable(ListFilterActivity.this)) {
                    toast("当前网络不可用,请检查你的网络设置", Toast.LENGTH_LONG);
                    refreshLayout.setRefreshing(false);
                } else {
                    // A refresh always restarts at page 1, so the response replaces the list
                    // rather than appending to it.
                    initPage();
                    getData();
                }
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // Same offline guard as refresh, except that it stops the footer loader instead of
                // the spinner.
                if (!OperateUtils.isNetworkAvailable(ListFilterActivity.this)) {
                    toast("当前网络不可用,请检查你的网络设置", Toast.LENGTH_LONG);
                    refreshLayout.setLoading(false);
                } else {
                    mPage++;
                    // More is loaded only when something is already listed and the next page
                    // exists. With mPageCount 5 and mPage now 6, the loader is simply stopped.
                    if (lstData.size() > 0 && mPage <= mPageCount) {
                        getData();
                    } else {
                        refreshLayout.setLoading(false);
                    }

                }
            }
        });
        // Each extra is applied only when present; otherwise the field keeps its empty default. If
        // several category extras arrive, every matching field is set, but the last matching block
        // decides which button looks pressed. For example, param_heritageType together with
        // param_interestsType leaves btn_h_hobby pressed.
        Intent intent=getIntent();
        if(intent.getStringExtra("param_heritageType") !=null){
            param_heritageType=intent.getStringExtra("param_heritageType");
            btn_h_default(btn_h_all);
            btn_h_press(btn_h_culture);
            btn_h_default(btn_h_custom);
            btn_h_default(btn_h_recreation);
            btn_h_default(btn_h_event);
            btn_h_default(btn_h_hobby);
        }
        if(intent.getStringExtra("param_regionalType") !=null){
            btn_h_default(btn_h_all);
            btn_h_default(btn_h_culture);
            btn_h_press(btn_h_custom);
            btn_h_default(btn_h_recreation);
            btn_h_default(btn_h_event);
            btn_h_default(btn_h_hobby);

            param_regionalType=intent.getStringExtra("param_regionalType");
        }
        if(intent.getStringExtra("param_healthLeisureType") !=null){
            param_healthLeisureType=intent.getStringExtra("param_healthLeisureType");
            btn_h_default(btn_h_all);
            btn_h_default(btn_h_culture);
            btn_h_default(btn_h_custom);
            btn_h_press(btn_h_recreation);
            btn_h_default(btn_h_event);
            btn_h_default(btn_h_hobby);
        }
        if(intent.getStringExtra("param_famalyActivityType") !=null){
            param_famalyActivityType=intent.getStringExtra("param_famalyActivityType");
            btn_h_default(btn_h_all);
            btn_h_default(btn_h_culture);
            btn_h_default(btn_h_custom);
            btn_h_default(btn_h_recreation);
            btn_h_press(btn_h_event);
            btn_h_default(btn_h_hobby);
        }
        if(intent.getStringExtra("param_interestsType") !=null){
            param_interestsType=intent.getStringExtra("param_interestsType");
            btn_h_default(btn_h_all);
            btn_h_default(btn_h_culture);
            btn_h_default(btn_h_custom);
            btn_h_default(btn_h_recreation);
            btn_h_default(btn_h_event);
            btn_h_press(btn_h_hobby);
        }
        // A sort type from the intent is also what makes the hot row start highlighted when the
        // sort popup is first built.
        if(intent.getStringExtra("param_sortType") !=null){
            param_sortType=intent.getStringExtra("param_sortType");
        }
        // Search text from the caller is sent as content and also shown in the search field.
        if(intent.getStringExtra("param_content") !=null){
            param_content=intent.getStringExtra("param_content");
            et_search.setText(param_content);
        }
        // cityId is what reaches the request as city; cityName only changes the label.
        if(intent.getStringExtra("cityId") !=null){
            param_city=intent.getStringExtra("cityId");
        }
        if(intent.getStringExtra("cityName") !=null){
            param_cityName=intent.getStringExtra("cityName");
            tv_region.setText(param_cityName);
        }
        // The first load uses page 1 and whatever filters the extras set.
        getData();
    }
    /**
     * Resets paging only and leaves the filters untouched; every caller follows it with getData,
     * so the next response clears lstData before filling it.
     */
    private void initPage(){
        mPage=1;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.et_search:
                // Opens the search screen for a result with request code 2, passing the current
                // text; the answer arrives in onActivityResult.
                Intent intent = new Intent(ListFilterActivity.this, SearchActivity.class);
                intent.putExtra("cb", 1);
                intent.putExtra("content",param_content);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_region:
                // The region picker is started with request code 1; the chosen city comes back
                // through onActivityResult.
                startActivityForResult(new Intent(this, RegionActivity.class), 1);
                break;
            //排序筛选
            case R.id.btn_all:
                // The sort-row buttons only change highlighting and open a popup; no request is
                // sent until a row inside the popup is tapped.
                btn_sort_press(btn_all);
                btn_sort_default(btn_price);
                btn_sort_default(btn_house);
                showPopupWindowSort(tv_line);

                break;
            case R.id.btn_price:
                btn_sort_default(btn_all);
                btn_sort_press(btn_price);
                btn_sort_default(btn_house);
                showPopupWindowPrice(tv_line);

                break;
            case R.id.btn_house:
                btn_sort_default(btn_all);
                btn_sort_default(btn_price);
                btn_sort_press(btn_house);
                showPopupWindowHouse(tv_line);

                break;
            //遗产类型
            case R.id.btn_h_all:
                btn_h_press(btn_h_all);
                btn_h_default(btn_h_culture);
                btn_h_default(btn_h_custom);
                btn_h_default(btn_h_recreation);
                btn_h_default(btn_h_event);
                btn_h_default(btn_h_hobby);
                // All clears every category field, so none of them is "1" in the next request.
                param_heritageType = param_regionalType = param_healthLeisureType =
                        param_famalyActivityType =param_interestsType =  "";
                initPage();
                getData();
                break;
            // Each category maps to one field: custom to regionalType, recreation to
            // healthLeisureType, event to famalyActivityType, hobby to interestsType and culture
            // to heritageType. Every branch clears the other four fields.
            case R.id.btn_h_custom:
                //非遗文化
                btn_h_default(btn_h_all);
                btn_h_default(btn_h_culture);
                btn_h_press(btn_h_custom);
                btn_h_default(btn_h_recreation);
                btn_h_default(btn_h_event);
                btn_h_default(btn_h_hobby);
                param_heritageType ="";
                param_regionalType = "1";
                param_healthLeisureType = "";
                param_famalyActivityType = "";
                param_interestsType = "";
                initPage();
                getData();

                break;
            case R.id.btn_h_recreation:
                //户外休闲
                btn_h_default(btn_h_all);
                btn_h_default(btn_h_culture);
                btn_h_default(btn_h_custom);
                btn_h_press(btn_h_recreation);
                btn_h_default(btn_h_event);
                btn_h_default(btn_h_hobby);
                param_heritageType = param_regionalType = "";
                param_healthLeisureType = "1";
                param_famalyActivityType = "";
                param_interestsType = "";
                initPage();
                getData();

                break;
            case R.id.btn_h_event:
                //家庭活动
                btn_h_default(btn_h_all);
                btn_h_default(btn_h_culture);
                btn_h_default(btn_h_custom);
                btn_h_default(btn_h_recreation);
                btn_h_press(btn_h_event);
                btn_h_default(btn_h_hobby);
                param_heritageType = param_regionalType = param_healthLeisureType = "";
                param_famalyActivityType = "1";
                param_interestsType = "";
                initPage();
                getData();

                break;
            case R.id.btn_h_hobby:
                //兴趣爱好
                btn_h_default(btn_h_all);
                btn_h_default(btn_h_culture);
                btn_h_default(btn_h_custom);
                btn_h_default(btn_h_recreation);
                btn_h_default(btn_h_event);
                btn_h_press(btn_h_hobby);
                param_heritageType = param_regionalType = param_healthLeisureType =
                        param_famalyActivityType = "";
                param_interestsType = "1";
                initPage();
                getData();

                break;
            case R.id.btn_h_culture:
                //文化遗产
                btn_h_default(btn_h_all);
                btn_h_press(btn_h_culture);
                btn_h_default(btn_h_custom);
                btn_h_default(btn_h_recreation);
                btn_h_default(btn_h_event);
                btn_h_default(btn_h_hobby);
                param_heritageType ="1";
                param_regionalType = "";
                param_healthLeisureType = "";
                param_famalyActivityType = "";
                param_interestsType = "";
                initPage();
                getData();
                break;
        }
    }

    /**
     * Draws a sort button as not chosen: black text with the shaixuan_back_3 icon on its right.
     * The bounds are set by hand because setCompoundDrawables draws with the bounds the drawable
     * already has.
     */
    private void btn_sort_default(Button btn) {
        btn.setTextColor(Color.BLACK);
        Drawable drawable = ContextCompat.getDrawable(ListFilterActivity.this, R.mipmap.shaixuan_back_3);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Draws a sort button as chosen: text 0xFFF06262 and the shaixuan_back_2 icon, with bounds set
     * for the same reason as in btn_sort_default.
     */
    private void btn_sort_press(Button btn) {
        btn.setTextColor(0xFFF06262);
        Drawable drawable = ContextCompat.getDrawable(ListFilterActivity.this, R.mipmap.shaixuan_back_2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * The unchosen category style is red text on R.mipmap.btn, the reverse of btn_h_press, which
     * sets white text on btn2.
     */
    private void btn_h_default(Button btn) {
        btn.setTextColor(0xFFF06262);
        btn.setBackgroundResource(R.mipmap.btn);
    }

    private void btn_h_press(Button btn) {
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.mipmap.btn2);
    }


    /**
     * On the first call, inflates popu_sort, builds a focusable popup, shows it under v and wires
     * every row. Later calls only show the kept instance again. The size passed to the constructor
     * is then replaced with full width and content height.
     */
    private void showPopupWindowSort(View v) {
        if (popupWindow_sort != null) {
            popupWindow_sort.showAsDropDown(v);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.popu_sort, null);
            layoutSort = (LinearLayout) view.findViewById(R.id.line_sort);
            popupWindow_sort = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow_sort.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow_sort.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow_sort.setTouchable(true);
            popupWindow_sort.setTouchInterceptor(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("popuptouch", "onTouch : ");
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });

            // The empty background together with setOutsideTouchable lets a touch outside the
            // popup dismiss it.
            popupWindow_sort.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_sort.setOutsideTouchable(true);
            popupWindow_sort.showAsDropDown(v);
            // The row listeners are attached after the first show and only once, because later
            // calls take the reuse branch above.
            LinearLayout line_p_all = (LinearLayout) view.findViewById(R.id.line_p_all);

            // The all row clears sort, price, room and every category field in one assignment,
            // marks itself and greys every row in the price and room popups before reloading page
            // 1.
            line_p_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = param_priceBegin = param_priceEnd = param_roomType =
                            param_heritageType = param_regionalType = param_healthLeisureType =
                                    param_famalyActivityType = param_interestsType = "";
                    sortChooseColor(layoutSort, R.id.line_p_all);
                    // layoutHouse and layoutPrice are null until those popups have been opened,
                    // and sortChooseColor skips null. Id 0 matches no row, so every row turns
                    // grey.
                    sortChooseColor(layoutHouse, 0);
                    sortChooseColor(layoutPrice, 0);
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            LinearLayout line_p_hot = (LinearLayout) view.findViewById(R.id.line_p_hot);
            // This runs once, when the popup is first built: a sort type that is already set, for
            // example from the intent, leaves the hot row highlighted.
            if (!TextUtils.isEmpty(ListFilterActivity.this.param_sortType)) {
                sortChooseColor(layoutSort, R.id.line_p_hot);
            }
            line_p_hot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sort rows send hot, priceAsc, priceDesc, ratingAsc or ratingDesc as
                    // sortType; each replaces the previous sort and keeps the other filters.
                    param_sortType = "hot";
                    sortChooseColor(layoutSort, R.id.line_p_hot);
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            LinearLayout line_p_price1 = (LinearLayout) view.findViewById(R.id.line_p_price1);
            line_p_price1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "priceAsc";
                    sortChooseColor(layoutSort, R.id.line_p_price1);
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            LinearLayout line_p_price2 = (LinearLayout) view.findViewById(R.id.line_p_price2);
            line_p_price2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "priceDesc";
                    sortChooseColor(layoutSort, R.id.line_p_price2);
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            LinearLayout line_p_score1 = (LinearLayout) view.findViewById(R.id.line_p_score1);
            line_p_score1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "ratingAsc";
                    sortChooseColor(layoutSort, R.id.line_p_score1);
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            LinearLayout line_p_score2 = (LinearLayout) view.findViewById(R.id.line_p_score2);
            line_p_score2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "ratingDesc";
                    sortChooseColor(layoutSort, R.id.line_p_score2);
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
        }
    }

    //设置筛选颜色
    private void sortChooseColor(LinearLayout line, int resId) {
        // Looks only at direct LinearLayout children of the container and colors each one's first
        // child, which is cast to TextView. The row whose id equals resId gets 0xFFF06262 and the
        // others 0xFF666666. A null container does nothing.
        if (line != null) {
            int childCount = line.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = line.getChildAt(i);
                if (childAt instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) childAt;
                    if (layout.getId() == resId) {

                        ((TextView) layout.getChildAt(0)).setTextColor(0xFFF06262);
                    } else {
                        ((TextView) layout.getChildAt(0)).setTextColor(0xFF666666);
                    }
                }
            }
        }
    }

    /**
     * Works the same way as the sort popup, using popu_price. Each row sets priceBegin and
     * priceEnd as strings, keeps the other filters and reloads page 1. Only the all row of the
     * sort popup clears a price range.
     */
    private void showPopupWindowPrice(View v) {
        if (popupWindow_price != null) {
            popupWindow_price.showAsDropDown(v);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.popu_price, null);
            layoutPrice = (LinearLayout) view.findViewById(R.id.line_price);
            popupWindow_price = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow_price.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow_price.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow_price.setTouchable(true);
            popupWindow_price.setTouchInterceptor(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("popuptouch", "onTouch : ");
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            popupWindow_price.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_price.setOutsideTouchable(true);
            popupWindow_price.showAsDropDown(v);
            // By row id the ranges are: line_p_4 0 to 100, line_p_5 100 to 200, line_p_1 200 to
            // 500, line_p_2 500 to 1000 and line_p_3 1000 to 1000000.
            LinearLayout line_p_1 = (LinearLayout) view.findViewById(R.id.line_p_1);
            line_p_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "200";
                    param_priceEnd = "500";
                    sortChooseColor(layoutPrice, R.id.line_p_1);
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_2 = (LinearLayout) view.findViewById(R.id.line_p_2);
            line_p_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "500";
                    param_priceEnd = "1000";
                    sortChooseColor(layoutPrice, R.id.line_p_2);
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_3 = (LinearLayout) view.findViewById(R.id.line_p_3);
            line_p_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "1000";
                    param_priceEnd = "1000000";
                    sortChooseColor(layoutPrice, R.id.line_p_3);
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_4 = (LinearLayout) view.findViewById(R.id.line_p_4);
            line_p_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "0";
                    param_priceEnd = "100";
                    sortChooseColor(layoutPrice, R.id.line_p_4);
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_5 = (LinearLayout) view.findViewById(R.id.line_p_5);
            line_p_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "100";
                    param_priceEnd = "200";
                    sortChooseColor(layoutPrice, R.id.line_p_5);
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
        }
    }

    /**
     * Works the same way using popu_house, with eleven rows. Each row sends its label text
     * verbatim as roomType, replacing any earlier room choice, and reloads page 1.
     */
    private void showPopupWindowHouse(View v) {
        if (popupWindow_house != null) {
            popupWindow_house.showAsDropDown(v);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.popu_house, null);
            layoutHouse = (LinearLayout) view.findViewById(R.id.line_house);
            popupWindow_house = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow_house.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow_house.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow_house.setTouchable(true);
            popupWindow_house.setTouchInterceptor(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("popuptouch", "onTouch : ");
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            popupWindow_house.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_house.setOutsideTouchable(true);
            popupWindow_house.showAsDropDown(v);
            LinearLayout line_p_h1 = (LinearLayout) view.findViewById(R.id.line_p_h1);
            line_p_h1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "双人间";
                    sortChooseColor(layoutHouse, R.id.line_p_h1);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h2 = (LinearLayout) view.findViewById(R.id.line_p_h2);
            line_p_h2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "单人间";
                    sortChooseColor(layoutHouse, R.id.line_p_h2);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h3 = (LinearLayout) view.findViewById(R.id.line_p_h3);
            line_p_h3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "三人间";
                    sortChooseColor(layoutHouse, R.id.line_p_h3);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h4 = (LinearLayout) view.findViewById(R.id.line_p_h4);
            line_p_h4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "行政间";
                    sortChooseColor(layoutHouse, R.id.line_p_h4);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h5 = (LinearLayout) view.findViewById(R.id.line_p_h5);
            line_p_h5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "豪华间";
                    sortChooseColor(layoutHouse, R.id.line_p_h5);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h6 = (LinearLayout) view.findViewById(R.id.line_p_h6);
            line_p_h6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "商务间";
                    sortChooseColor(layoutHouse, R.id.line_p_h6);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h7 = (LinearLayout) view.findViewById(R.id.line_p_h7);
            line_p_h7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "单套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h7);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h8 = (LinearLayout) view.findViewById(R.id.line_p_h8);
            line_p_h8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "双套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h8);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h9 = (LinearLayout) view.findViewById(R.id.line_p_h9);
            line_p_h9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "组合套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h9);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h10 = (LinearLayout) view.findViewById(R.id.line_p_h10);
            line_p_h10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "多套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h10);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            LinearLayout line_p_h11 = (LinearLayout) view.findViewById(R.id.line_p_h11);
            line_p_h11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "别墅";
                    sortChooseColor(layoutHouse, R.id.line_p_h11);
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
        }
    }

    /**
     * Posts the page number and every filter field to Hotels_URL asynchronously. The callbacks
     * update lstData, the adapter, the empty view and both indicators. The page is copied to a
     * final local so the callbacks can compare the page they requested with mPage, which may
     * change while the request is in flight.
     */
    private void getData() {
        final int page = mPage;
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().Hotels_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Both indicators are cleared here so a failed request never leaves the swipe
                // spinner or the footer loader running. A failed load-more gives its page back,
                // so the next pull asks for it again.
                Log.d("ListFilterActivity", e.getMessage());
                // A page goes back only if this request is still the current page and is beyond 1.
                // For example, a failed page 3 returns mPage to 2, while a failed page 1, or a
                // page already overtaken by a reset, leaves mPage alone.
                if (page == mPage && page > 1) {
                    mPage--;
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
            }

            @Override
            public void onResponse(String response) {
                // Skip a later page once a refresh or filter change has gone back to page 1.
                if (page > mPage) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response);
                    // Page count is the ceiling of total divided by rows, in integer arithmetic:
                    // total 45 and rows 10 give (45+10-1)/10 = 5 pages, and total 0 gives 0 pages.
                    // A rows value of 0 throws ArithmeticException, which the generic catch below
                    // swallows, so the list is left as it was and the spinners are stopped.
                    mPageCount = (result.getInt("total") + result.getInt("rows") - 1) / result.getInt("rows");//总数相除结果
                    Type listType = new TypeToken<List<ListFilterModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<ListFilterModel> temLst = gson.fromJson(result.getString("results"), listType);
                    // Page 1 replaces the list and later pages append, so pages 2 and 3 follow
                    // page 1 in the order they arrive.
                    if (page == 1) {
                        lstData.clear();
                    }
                    lstData.addAll(temLst);
                    // The adapter reads lstData directly, so this call is what makes the new rows
                    // appear.
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    // The empty view depends on the whole list, not on this page, so an empty
                    // later page leaves it hidden.
                    if (lstData == null || lstData.size() == 0) {
                        linear_info.setVisibility(View.VISIBLE);
                    } else {
                        linear_info.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A missing or malformed field ends up here or in the catch below. Both stop
                    // the indicators and keep lstData as it was, although mPageCount may already
                    // hold the new value.
                    e.printStackTrace();
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                }
            }
        }, new OkHttpClientManager.Param("page", String.valueOf(page)),
                new OkHttpClientManager.Param("recommend", param_recommend),//是否推荐
                new OkHttpClientManager.Param("heritageType", param_heritageType),//遗产类型-文化
                new OkHttpClientManager.Param("regionalType", param_regionalType),//遗产类型-地方
                new OkHttpClientManager.Param("healthLeisureType", param_healthLeisureType),//遗产类型-健康
                new OkHttpClientManager.Param("famalyActivityType", param_famalyActivityType),//遗产类型-家庭
                new OkHttpClientManager.Param("interestsType", param_interestsType),//遗产类型-兴趣
                new OkHttpClientManager.Param("roomType", param_roomType),//房间类型
                new OkHttpClientManager.Param("priceBegin", param_priceBegin),//价格区间-起
                new OkHttpClientManager.Param("priceEnd", param_priceEnd),//价格区间-止
                new OkHttpClientManager.Param("sortType", param_sortType),//排序
                new OkHttpClientManager.Param("city", param_city),//城市ID
                new OkHttpClientManager.Param("content", param_content));//查询内容

    }


    /**
     * Branches on resultCode, not requestCode: 1 carries cityName and cityId, and 2 carries
     * param_content. Every return, including one with neither code, reloads page 1 with the
     * current filters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {//刷新Region
            // cityName only changes the label; cityId is the value sent as city.
            tv_region.setText(data.getStringExtra("cityName"));
            param_city = data.getStringExtra("cityId");
        }
        if(resultCode == 2){//搜索结果
            param_content=data.getStringExtra("param_content");
            et_search.setText(param_content);
        }
        initPage();
        getData();

    }

    /**
     * Reads the activity's lstData directly instead of keeping its own copy, so any change to that
     * list must be followed by notifyDataSetChanged before the list is drawn again.
     */
    class LstvAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public LstvAdapter(Context cx) {
            mInflater = LayoutInflater.from(cx);
        }

        @Override
        public int getCount() {
            // getCount and getItem treat a null list as empty.
            return lstData == null ? 0 : lstData.size();
        }

        @Override
        public Object getItem(int position) {
            return lstData == null ? null : lstData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they change whenever a page-1 response replaces the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycles rows: a new row is inflated and its views are looked up once into an
            // ItemViewTag stored as the view's tag, and a recycled row gets that tag back.
            ItemViewTag viewTag;
            if (view == null) {
                viewTag = new ItemViewTag();
                view = mInflater.inflate(R.layout.list_filter_item, null);
                viewTag.riv_img = (XCRoundRectImageView) view.findViewById(R.id.riv_img);
                viewTag.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewTag.tv_brief = (TextView) view.findViewById(R.id.tv_brief);
                viewTag.tv_averageRating = (TextView) view.findViewById(R.id.tv_averageRating);
                viewTag.tv_price = (TextView) view.findViewById(R.id.tv_price);
                view.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) view.getTag();
            }
            // The image URL is RequestUrl._URL joined to the item's cover path, loaded with the
            // shared display options held by Global.
            ImageLoader.getInstance().displayImage(RequestUrl._URL + lstData.get(position).getCoverImage(), viewTag.riv_img, Global.getInstance().options);
            viewTag.tv_name.setText(lstData.get(position).getName());
            viewTag.tv_brief.setText(lstData.get(position).getBrief());
            // A missing rating is shown as "0"; name, brief and price are set as they arrive.
            if (lstData.get(position).getAverageRating() == null) {
                viewTag.tv_averageRating.setText("0");
            } else {
                viewTag.tv_averageRating.setText(lstData.get(position).getAverageRating());
            }
            viewTag.tv_price.setText(lstData.get(position).getPrice());
            return view;
        }

        /**
         * Holds one row's views so that getView skips findViewById when a row is recycled.
         */
        class ItemViewTag {
            XCRoundRectImageView riv_img;
            TextView tv_name;
            TextView tv_brief;
            TextView tv_averageRating;
            TextView tv_price;
        }
    }
}
