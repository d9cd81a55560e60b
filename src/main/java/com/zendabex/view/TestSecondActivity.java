/*
 * Shows a paged, filterable list fetched from the Hotels_URL endpoint and lets the user narrow it
 * with sort, price and room-type popups, pull-to-refresh, load-more and results returned from
 * other screens. All query state lives in the param_ fields plus mPage, and getData sends every
 * one of them on each request. Each filter change, refresh or returned result first resets mPage
 * with initPage and then calls getData, which replaces lstData for page 1 or appends to it for
 * later pages. LstvAdapter renders lstData directly, so every change to the list is followed by
 * notifyDataSetChanged. The popups are built the first time they are shown and reused after that.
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
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the toast helper and the mHandler used for delayed loads,
 * since neither is declared here.
 */
public class TestSecondActivity extends BaseActivity {
    /**
     * Handles both gestures: its SwipeRefreshLayout listener starts a refresh and its
     * OnLoadListener starts a load-more, and getData clears both flags when a reply or error
     * arrives.
     */
    RefreshLayout refreshLayout;

    ImageButton ib_back;
    LinearLayout linear_info , line_all, line_price, line_house;
    /**
     * tv_region receives the city name in onActivityResult.
     */
    TextView tv_region, tv_line;
    /**
     * et_search receives the search text in onActivityResult.
     */
    EditText et_search;
    Button btn_all, btn_price, btn_house;

    // 筛选 当前界面所有参数
    String param_recommend = "";// 人气推荐
    String param_heritageType = "";// 悠久文化
    String param_regionalType = "";// 地域景观
    String param_healthLeisureType = "";// 健康休闲
    String param_famalyActivityType = "";// 家庭活动
    String param_interestsType = "";// 风情体验
    String param_roomType = ""; // 房型
    /**
     * The two price bounds are always written as a pair of decimal strings by a price option, or
     * cleared together by the 综合排序 option.
     */
    String param_priceBegin = ""; // 价格 - begin;
    String param_priceEnd = ""; // 价格 - end;
    String param_sortType = "";// 排序
    /**
     * Set from the cityId extra that arrives with result code 1 and sent as the city field.
     */
    String param_city = "";
    String param_cityName = "";
    /**
     * Set from the param_content extra that arrives with result code 2 and sent as the content
     * field.
     */
    String param_content = "";// 标题查询

    /**
     * Written by getData's callback, which clears and appends, and read by LstvAdapter by
     * position. The wrapper synchronizes each call separately, not a sequence of calls.
     */
    List<ListFilterModel> lstData = Collections.synchronizedList(new ArrayList<ListFilterModel>());
    LstvAdapter mAdapter;
    ListView lstv;
    /**
     * mPage starts at 1 and is reset by initPage before every fresh query. mPageCount stays 0 until
     * the first successful response, so load-more does nothing before then.
     */
    int mPageCount, mPage = 1;

    /**
     * Each popup and its matching layoutX field are created together on first show, so layoutSort,
     * layoutPrice and layoutHouse stay null until that popup has opened once. sortChooseColor
     * allows for this.
     */
    PopupWindow popupWindow_sort, popupWindow_price, popupWindow_house;
    LinearLayout layoutSort, layoutPrice, layoutHouse;

    HorizontalScrollView hz_srv;
    /**
     * Tab-style buttons whose two looks are set by btn_h_default and btn_h_press.
     */
    Button btn_h_all, btn_h_hobby, btn_h_culture, btn_h_custom, btn_h_recreation, btn_h_event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initWidget looks up views with findViewById.
        setContentView(R.layout.activity_test_second);
        initWidget();
    }

    /**
     * Binds the list to its adapter, registers the two gesture listeners and starts the first
     * load. That load asks for page 1 with every filter empty.
     */
    private void initWidget() {
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_layout);

        lstv = (ListView) findViewById(R.id.lstv);
        mAdapter = new LstvAdapter(TestSecondActivity.this);
        lstv.setAdapter(mAdapter);
        linear_info = (LinearLayout) findViewById(R.id.linear_info);
        refreshLayout.setmListView(lstv);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline the spinner is stopped here, because no getData call will run to
                // clear it.
                if (!OperateUtils.isNetworkAvailable(TestSecondActivity.this)) {
                    toast("当前网络不可用,请检查你的网络设置", Toast.LENGTH_LONG);
                    refreshLayout.setRefreshing(false);
                    return;
                } else {
                    // The page is reset now, but getData runs about one second later on mHandler
                    // and reads mPage at that moment. That is why the reply is treated as page 1
                    // and replaces the list.
                    initPage();
                    mHandler.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            getData();
                        }
                    }, 1000);
                }

            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!OperateUtils.isNetworkAvailable(TestSecondActivity.this)) {
                    toast("当前网络不可用,请检查你的网络设置", Toast.LENGTH_LONG);
                    refreshLayout.setLoading(false);
                    return;
                } else {
                    // mPage is raised before the check. With mPageCount 5 and mPage 2, the gesture
                    // makes it 3 and page 3 is requested a second later. With mPageCount 3 and
                    // mPage 3, it becomes 4 and the else branch runs.
                    mPage++;
                    // An empty list means nothing has loaded yet, so mPageCount is not reliable and
                    // no further page is requested. When mPage passes mPageCount the loading state
                    // is cleared here, because getData will not run to clear it.
                    if (lstData.size() > 0 && mPage <= mPageCount) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        }, 1000);

                    } else {
                        refreshLayout.setLoading(false);
                    }
                }
            }

        });

        // The first load skips the network check that the gestures do. If it fails, onError only
        // clears the indicators and lstData stays empty.
        getData();
    }

    /**
     * Only the page counter is reset. lstData is left alone, so old rows stay on screen until a
     * page-1 reply replaces them.
     */
    private void initPage(){
        mPage = 1;
    }

    // 排序按钮背景切换 - 默认
    private void btn_sort_default(Button btn) {
        // Default look: black text with the shaixuan_back_3 icon in the right compound slot.
        btn.setTextColor(Color.BLACK);
        Drawable drawable = ContextCompat.getDrawable(TestSecondActivity.this, R.mipmap.shaixuan_back_3);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
        // The null arguments clear the left, top and bottom compound slots, so only the right icon
        // shows.
        btn.setCompoundDrawables(null, null, drawable, null);
    }
    // 排序按钮背景切换 - 按下
    private void btn_sort_press(Button btn) {
        // Pressed look: the same highlight color sortChooseColor gives a selected option, with the
        // shaixuan_back_2 icon on the right.
        btn.setTextColor(0xFFf06262);
        Drawable drawable = ContextCompat.getDrawable(TestSecondActivity.this, R.mipmap.shaixuan_back_2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
        btn.setCompoundDrawables(null, null, drawable, null);
    }

    private void btn_h_default(Button btn) {
        // Default tab look is colored text on R.mipmap.btn. btn_h_press switches to white text on
        // R.mipmap.btn2.
        btn.setTextColor(0xFFf06262);
        btn.setBackgroundResource(R.mipmap.btn);
    }
    private void btn_h_press(Button btn) {
        btn.setTextColor(0xFFFFFFFF);
        btn.setBackgroundResource(R.mipmap.btn2);
    }

    // popupWindow - sort
    private void showPopupWindowSort(View view) {
        // Reusing the popup keeps its listeners and its highlighted option from earlier openings.
        if (popupWindow_sort != null) {
            popupWindow_sort.showAsDropDown(view);
        } else {
            //设置contentView
            View contentView = LayoutInflater.from(TestSecondActivity.this).inflate(
                    R.layout.popu_sort, null);
            layoutSort = (LinearLayout) contentView.findViewById(R.id.line_sort);
            // The fourth constructor argument makes the popup focusable. The width is then widened
            // to MATCH_PARENT so it spans the anchor's row.
            popupWindow_sort = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow_sort.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow_sort.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow_sort.setTouchable(true);
            // The interceptor only logs and returns false, so every touch still goes through
            // normal dispatch.
            popupWindow_sort.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("mengdd", "onTouch : ");
                    return false;
                }
            });
            // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
            popupWindow_sort.setBackgroundDrawable(new BitmapDrawable());
            // Together with the background set above, this lets a touch outside the popup dismiss
            // it.
            popupWindow_sort.setOutsideTouchable(true);
            popupWindow_sort.showAsDropDown(view);
            // 综合排序
            LinearLayout line_p_all = (LinearLayout) contentView.findViewById(R.id.line_p_all);
            line_p_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears sort, price bounds, room type and the five theme fields. It leaves
                    // param_recommend, param_city and param_content as they are.
                    param_sortType = "";
                    param_priceBegin = "";
                    param_priceEnd = "";
                    param_roomType = "";

                    param_heritageType = "";
                    param_regionalType = "";
                    param_healthLeisureType = "";
                    param_famalyActivityType = "";
                    param_interestsType = "";

                    // Highlights this option and clears the highlights in the house and price
                    // popups. An id of 0 matches no option, so every child there turns grey, and a
                    // popup that was never opened has a null layout and is skipped.
                    sortChooseColor(layoutSort, R.id.line_p_all);
                    sortChooseColor(layoutHouse, 0);
                    sortChooseColor(layoutPrice, 0);

                    // 刷新列表
                    initPage();
                    // The page is reset before the request, so the reply replaces the list rather
                    // than appending to it.
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            // 热度排序
            LinearLayout line_p_hot = (LinearLayout) contentView.findViewById(R.id.line_p_hot);
            // On first build with a non-empty param_sortType, the hot option is the one
            // highlighted.
            if (!TextUtils.isEmpty(param_sortType)) {
                sortChooseColor(layoutSort, R.id.line_p_hot);
            }
            line_p_hot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each sort option writes one sortType token and re-queries from page 1. The
                    // price, room-type and other filters stay as they were.
                    param_sortType = "hot";
                    sortChooseColor(layoutSort, R.id.line_p_hot);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            // 价格排序1
            LinearLayout line_p_price1 = (LinearLayout) contentView.findViewById(R.id.line_p_price1);
            line_p_price1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "priceAsc";
                    sortChooseColor(layoutSort, R.id.line_p_price1);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            // 价格排序2
            LinearLayout line_p_price2 = (LinearLayout) contentView.findViewById(R.id.line_p_price2);
            line_p_price2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "priceDesc";
                    sortChooseColor(layoutSort, R.id.line_p_price2);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            // 评价排序1
            LinearLayout line_p_score1 = (LinearLayout) contentView.findViewById(R.id.line_p_score1);
            line_p_score1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "ratingAsc";
                    sortChooseColor(layoutSort, R.id.line_p_score1);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
            // 评价排序2
            LinearLayout line_p_score2 = (LinearLayout) contentView.findViewById(R.id.line_p_score2);
            line_p_score2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_sortType = "ratingDesc";
                    sortChooseColor(layoutSort, R.id.line_p_score2);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_sort.dismiss();
                }
            });
        }
    }
    /**
     * 修改被选中的排序条件
     */
    private void sortChooseColor(LinearLayout line, int id) {
        // A null layout does nothing, which covers a popup that has not been built yet.
        if (line != null) {
            int j = line.getChildCount();
            for (int i = 0; i < j; i++) {
                View v = line.getChildAt(i);
                // Only LinearLayout children count as options. Each option's first child is cast
                // to TextView, so an option that does not start with a TextView would throw
                // ClassCastException.
                if (v instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) v;
                    // The option whose id equals id gets the selected color and every other option
                    // gets 0xFF666666. When no id matches, all options are reset.
                    if ((child.getId()) == id) {
                        ((TextView) child.getChildAt(0))
                                .setTextColor(0xFFf06262);
                    } else {
                        ((TextView) child.getChildAt(0))
                                .setTextColor(0xFF666666);
                    }
                }
            }
        }
    }

    // popupWindow - price
    private void showPopupWindowPrice(View view) {
        // Built and reused the same way as the sort popup. Each option only changes the two price
        // bounds.
        if (popupWindow_price != null) {
            popupWindow_price.showAsDropDown(view);
        } else {
            //设置contentView
            View contentView = LayoutInflater.from(TestSecondActivity.this).inflate(
                    R.layout.popu_price, null);
            layoutPrice = (LinearLayout) contentView.findViewById(R.id.line_price);
            popupWindow_price = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow_price.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow_price.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow_price.setTouchable(true);
            popupWindow_price.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("mengdd", "onTouch : ");
                    return false;
                }
            });
            // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
            popupWindow_price.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_price.setOutsideTouchable(true);
            popupWindow_price.showAsDropDown(view);

            LinearLayout line_p_1 = (LinearLayout) contentView.findViewById(R.id.line_p_1);
            line_p_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This option sends priceBegin 200 and priceEnd 500. It keeps the current sort
                    // and room type and highlights only within the price popup.
                    param_priceBegin = "200";
                    param_priceEnd = "500";
                    sortChooseColor(layoutPrice, R.id.line_p_1);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_2 = (LinearLayout) contentView.findViewById(R.id.line_p_2);
            line_p_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "500";
                    param_priceEnd = "1000";
                    sortChooseColor(layoutPrice, R.id.line_p_2);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_3 = (LinearLayout) contentView.findViewById(R.id.line_p_3);
            line_p_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "1000";
                    param_priceEnd = "1000000";
                    sortChooseColor(layoutPrice, R.id.line_p_3);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_4 = (LinearLayout) contentView.findViewById(R.id.line_p_4);
            line_p_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "0";
                    param_priceEnd = "100";
                    sortChooseColor(layoutPrice, R.id.line_p_4);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
            LinearLayout line_p_5 = (LinearLayout) contentView.findViewById(R.id.line_p_5);
            line_p_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_priceBegin = "100";
                    param_priceEnd = "200";
                    sortChooseColor(layoutPrice, R.id.line_p_5);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_price.dismiss();
                }
            });
        }
    }

    // popupWindow - house
    private void showPopupWindowHouse(View view) {
        // Built and reused the same way as the sort popup. Each option only changes
        // param_roomType.
        if (popupWindow_house != null) {
            popupWindow_house.showAsDropDown(view);
        } else {
            //设置contentView
            View contentView = LayoutInflater.from(TestSecondActivity.this).inflate(
                    R.layout.popu_house, null);
            layoutHouse = (LinearLayout) contentView.findViewById(R.id.line_house);
            popupWindow_house = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow_house.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow_house.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow_house.setTouchable(true);
            popupWindow_house.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("mengdd", "onTouch : ");
                    return false;
                }
            });
            // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
            popupWindow_house.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_house.setOutsideTouchable(true);
            popupWindow_house.showAsDropDown(view);
            // 双人间
            LinearLayout line_p_h1 = (LinearLayout) contentView.findViewById(R.id.line_p_h1);
            line_p_h1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option's label is sent verbatim as roomType and replaces any earlier
                    // choice. Only the 综合排序 option in the sort popup clears it again.
                    param_roomType = "双人间";
                    sortChooseColor(layoutHouse, R.id.line_p_h1);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 单人间
            LinearLayout line_p_h2 = (LinearLayout) contentView.findViewById(R.id.line_p_h2);
            line_p_h2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "单人间";
                    sortChooseColor(layoutHouse, R.id.line_p_h2);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 三人间
            LinearLayout line_p_h3 = (LinearLayout) contentView.findViewById(R.id.line_p_h3);
            line_p_h3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "三人间";
                    sortChooseColor(layoutHouse, R.id.line_p_h3);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 行政间
            LinearLayout line_p_h4 = (LinearLayout) contentView.findViewById(R.id.line_p_h4);
            line_p_h4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "行政间";
                    sortChooseColor(layoutHouse, R.id.line_p_h4);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 豪华间
            LinearLayout line_p_h5 = (LinearLayout) contentView.findViewById(R.id.line_p_h5);
            line_p_h5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "豪华间";
                    sortChooseColor(layoutHouse, R.id.line_p_h5);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 商务间
            LinearLayout line_p_h6 = (LinearLayout) contentView.findViewById(R.id.line_p_h6);
            line_p_h6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "商务间";
                    sortChooseColor(layoutHouse, R.id.line_p_h6);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 单套间
            LinearLayout line_p_h7 = (LinearLayout) contentView.findViewById(R.id.line_p_h7);
            line_p_h7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "单套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h7);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 双套间
            LinearLayout line_p_h8 = (LinearLayout) contentView.findViewById(R.id.line_p_h8);
            line_p_h8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "双套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h8);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 组合套间
            LinearLayout line_p_h9 = (LinearLayout) contentView.findViewById(R.id.line_p_h9);
            line_p_h9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "组合套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h9);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 多套间
            LinearLayout line_p_h10 = (LinearLayout) contentView.findViewById(R.id.line_p_h10);
            line_p_h10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "多套间";
                    sortChooseColor(layoutHouse, R.id.line_p_h10);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
            // 别墅
            LinearLayout line_p_h11 = (LinearLayout) contentView.findViewById(R.id.line_p_h11);
            line_p_h11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    param_roomType = "别墅";
                    sortChooseColor(layoutHouse, R.id.line_p_h11);

                    // 刷新列表
                    initPage();
                    getData();
                    popupWindow_house.dismiss();
                }
            });
        }
    }

    /**
     * Posts the current page and the filters to the hotel endpoint. On success it replaces the
     * list when on page 1, or appends to it otherwise, and recomputes mPageCount. Both the
     * refreshing and the loading indicators are cleared on either outcome, because either gesture
     * may have started the call; the answer for a page dropped meanwhile is ignored.
     */
    private void getData() {
        // Captured here so both callbacks compare the page this request asked for with mPage at
        // reply time. For example, while page 3 is in flight a refresh sets mPage to 1, and the
        // late page-3 reply is then skipped because 3 > 1.
        final int page = mPage;
        // The Param values are read from the fields when this call is made, so a filter changed
        // later does not alter a request already sent.
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().Hotels_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("ListFilterActivity", e.getMessage());
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (page == mPage && page > 1) {
                    mPage--;
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
            }

            @Override
            public void onResponse(String result) {
                // Skip a later page once a refresh or filter change has gone back to page 1.
                if (page > mPage) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Page count is the ceiling of total divided by rows, done in integer
                    // arithmetic: total 45 with rows 10 gives (45 + 9) / 10 = 5, and total 40
                    // gives 49 / 10 = 4. A total of 0 gives 0 pages. A rows value of 0 throws
                    // ArithmeticException, which the general catch below swallows, leaving the
                    // list untouched and clearing the refresh indicators.
                    mPageCount = (jsonObject.getInt("total") + (jsonObject.getInt("rows") - 1)) / jsonObject.getInt("rows");
                    // The anonymous TypeToken subclass keeps the generic type
                    // List<ListFilterModel>, so Gson builds model objects rather than generic
                    // maps.
                    Type listType = new TypeToken<List<ListFilterModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The results value is read as a string and parsed again by Gson. A missing
                    // key throws JSONException before the list is touched.
                    List<ListFilterModel> temLst = gson.fromJson(jsonObject.getString("results"), listType);

                    // Page 1 replaces the rows so refreshed or refiltered data is not mixed with
                    // old rows. Later pages are appended in the order replies arrive.
                    if (page == 1) {
                        lstData.clear();
                    }
                    lstData.addAll(temLst);
                    // Must follow the change to lstData so the ListView asks getCount and getView
                    // again.
                    mAdapter.notifyDataSetChanged();

                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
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
                new OkHttpClientManager.Param("recommend", param_recommend),
                new OkHttpClientManager.Param("heritageType", param_heritageType),
                new OkHttpClientManager.Param("regionalType", param_regionalType),
                new OkHttpClientManager.Param("healthLeisureType", param_healthLeisureType),
                new OkHttpClientManager.Param("famalyActivityType", param_famalyActivityType),
                new OkHttpClientManager.Param("interestsType", param_interestsType),
                new OkHttpClientManager.Param("roomType", param_roomType),
                new OkHttpClientManager.Param("priceBegin", param_priceBegin),
                new OkHttpClientManager.Param("priceEnd", param_priceEnd),
                new OkHttpClientManager.Param("sortType", param_sortType),
                new OkHttpClientManager.Param("city", param_city),
                new OkHttpClientManager.Param("content", param_content));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch depends on resultCode, not requestCode. Code 1 brings a city, showing its name
        // in tv_region and sending its id as param_city.
        if (resultCode == 1) {
            tv_region.setText(data.getStringExtra("cityName"));
            param_city = data.getStringExtra("cityId");
        }
        // Code 2 brings search text, which is stored for the content field and echoed into
        // et_search.
        if (resultCode == 2) {
            param_content = data.getStringExtra("param_content");
            et_search.setText(param_content);
        }
        // Runs for every result code, including a cancelled return, so the list always reloads
        // from page 1 with the current filters.
        initPage();
        getData();
    }

    /**
     * Reads lstData directly rather than keeping a copy, so it only shows changes after
     * notifyDataSetChanged.
     */
    class LstvAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public LstvAdapter(Context cx) {
            mInflater = LayoutInflater.from(cx);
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
            // The position doubles as the id, so ids are not tied to an item and shift when the
            // list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ItemViewTag viewTag;
            // A new row is inflated only when there is no view to recycle. Its child views are
            // cached in an ItemViewTag so recycled rows skip findViewById.
            if (view == null) {
                viewTag = new ItemViewTag();
                // With a null parent the root layout params of list_filter_item are not applied.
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

            // The image URL is RequestUrl._URL followed by the item's cover path. ImageLoader
            // loads it asynchronously into the reused image view, replacing whatever a recycled
            // row showed.
            ImageLoader.getInstance().displayImage(RequestUrl._URL + lstData.get(position).getCoverImage(), viewTag.riv_img);
            viewTag.tv_name.setText(lstData.get(position).getName());
            viewTag.tv_brief.setText(lstData.get(position).getBrief());
            // A null rating is shown as "0", while name, brief and price are set as they come.
            if(lstData.get(position).getAverageRating() == null){
                viewTag.tv_averageRating.setText("0");
            }else{
                viewTag.tv_averageRating.setText(lstData.get(position).getAverageRating());
            }
            viewTag.tv_price.setText(lstData.get(position).getPrice());
            return view;
        }

        /**
         * Holds one row's child views and is stored as that row's tag.
         */
        class ItemViewTag {
            XCRoundRectImageView riv_img;
            TextView tv_name, tv_brief, tv_averageRating, tv_price;
        }

    }
}
