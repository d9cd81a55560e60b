/*
 * Shows one hotel's detail page and lets the user pick stay dates and start a room booking. The
 * hotel record is fetched by id and fills the header, the picture flipper, the rating bars, the
 * facility grid, the HTML text sections and a map marker. Picking a check-in or check-out date
 * updates the shared startDate and endDate strings and refetches the room list. The room list
 * adapter lets a booking through only if rooms are left, the dates are in order and the user is
 * logged in. A location service runs between onStart and onStop and stores the current position
 * that the navigation dialog uses.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.model.AppInfo;
import com.zendabex.model.DetailModel;
import com.zendabex.model.Location;
import com.zendabex.utils.DateTimeUtils;
import com.zendabex.utils.NativeDialog;
import com.zendabex.utils.OperateUtils;
import com.zendabex.widget.MyGridView;
import com.zendabex.widget.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back button, the two date rows and the navigation
 * button. It is also its own gesture listener, but only onFling acts; the other callbacks return
 * false or do nothing.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener {

    ViewFlipper viewflipper;
    ImageButton ib_back;
    TextView tv_index;
    TextView tv_title;
    TextView tv_address;
    TextView tv_averageRating;
    TextView tv_reviews;
    ProgressBar rating0;
    ProgressBar rating1;
    ProgressBar rating2;
    ProgressBar rating3;
    TextView tv_rating0;
    TextView tv_rating1;
    TextView tv_rating2;
    TextView tv_rating3;
    MyGridView grdv_facilities;
    DetailModel detailModel;
    LinearLayout line_in;
    LinearLayout line_out;
    TextView tv_startTime;
    TextView tv_endTime;
    TextView tv_additionalServices;
    TextView tv_description;
    TextView tv_hotTip;
    TextView tv_traffic;

    /**
     * One-based position shown in tv_index as "index/count", while ViewFlipper children are
     * zero-based. onFling keeps it between 1 and imageCount, and addImage sets imageCount.
     */
    int imageIndex = 1;
    int imageCount = 0;
    private GestureDetector detector;
    private ScrollView scrollView;
    MyListView lstv_house;
    private Button btn_navigation;
    private MapView mMapView;
    String id;
    private BaiduMap mBaiduMap;
    /**
     * After initWidget this holds tomorrow, because the add there changes the instance in place.
     * dateDialog builds the check-in minimum date on that shifted value.
     */
    private Calendar calendar;
    /**
     * Captured before initWidget adds a day, so every date picker opens on today's date, whichever
     * row was tapped.
     */
    private int mYear,mMonth,mDay;
    /**
     * Both are kept in yyyy-MM-dd form. The same strings go to the room query, the booking date
     * check and the order screen's extras.
     */
    String startDate = "";
    String  endDate = "";
    String roomType ="";
    /**
     * Filled only by mListener. They stay 0.0 and null until the first location fix arrives, and
     * the navigation dialog gets them as they are.
     */
    private double startLat, startLng;
    private String startAdres;
    /**
     * Set from the detail response: latitude and longitude come from the nid value and the address
     * from the address value.
     */
    private double endLat, endLng;
    private String endAdres;
    /**
     * getHouseData replaces this list with each room response. HouseAdapter reads the field on
     * every call rather than keeping its own copy.
     */
    List<HouseModel> lstHouse = new ArrayList<>();
    /**
     * 定位相关
     */
    private LocationService locationService;
    /**
     * Package names checked by getMapApps in this order. An app is kept only when getAppInfoByPak
     * returns an entry for its package.
     */
    private static String[] paks = {"com.baidu.BaiduMap",
            "com.autonavi.minimap"};
    /**
     * Registered in onCreate and unregistered in onDestroy, so it hears the map key check and
     * network broadcasts for the activity's whole lifetime.
     */
    private SDKReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        detector = new GestureDetector(this, this);
        // 获取日历实例
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // An id passed in the intent wins and is stored in Global. Without one, the last stored id
        // is reused, so reopening the screen with no extra shows the previous hotel again.
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            id = Global.getInstance().detailId;
        } else {
            Global.getInstance().detailId = id;
        }
        // Must run after the id is settled, because initWidget ends by calling getDetailData,
        // which posts id as hotelId.
        initWidget();
        // The three action strings here must match the ones SDKReceiver compares against; any
        // other broadcast is ignored.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    private void initWidget() {
        viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_index = (TextView) findViewById(R.id.tv_index);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_averageRating = (TextView) findViewById(R.id.tv_averageRating);
        tv_reviews = (TextView) findViewById(R.id.tv_reviews);
        rating0 = (ProgressBar) findViewById(R.id.rating0);
        rating1 = (ProgressBar) findViewById(R.id.rating1);
        rating2 = (ProgressBar) findViewById(R.id.rating2);
        rating3 = (ProgressBar) findViewById(R.id.rating3);
        tv_rating0 = (TextView) findViewById(R.id.tv_rating0);
        tv_rating1 = (TextView) findViewById(R.id.tv_rating1);
        tv_rating2 = (TextView) findViewById(R.id.tv_rating2);
        tv_rating3 = (TextView) findViewById(R.id.tv_rating3);

        line_in = (LinearLayout) findViewById(R.id.line_in);
        line_in.setOnClickListener(this);
        line_out = (LinearLayout) findViewById(R.id.line_out);
        line_out.setOnClickListener(this);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        lstv_house = (MyListView) findViewById(R.id.lstv_house);
        grdv_facilities = (MyGridView) findViewById(R.id.grdv_facilities);
        tv_additionalServices = (TextView) findViewById(R.id.tv_additionalServices);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_hotTip = (TextView) findViewById(R.id.tv_hotTip);
        tv_traffic = (TextView) findViewById(R.id.tv_traffic);
        btn_navigation = (Button) findViewById(R.id.btn_navigation);

        // The defaults are a one-night stay: check-in today and check-out tomorrow, both shown on
        // their labels.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        //入住日期
        startDate = df.format(calendar.getTime());
        tv_startTime.setText(startDate);

        // This add changes the shared calendar itself, not a copy, which is why dateDialog later
        // subtracts a day for the check-in minimum.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        //离店日期
        endDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        tv_endTime.setText(endDate);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // The listener sits on the map's first child view. During a move it stops the enclosing
        // ScrollView from taking the gesture, so the map can pan. On up or cancel, scrolling is
        // handed back to the ScrollView.
        mMapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:

                        //禁止ScrollView拦截触摸事件，实现地图的滑动
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the map still gets the touch and
                // does its own panning and zooming.
                return false;
            }
        });
        btn_navigation.setOnClickListener(this);
        getDetailData();
    }

    @Override
    protected void onStop() {
        // 取消定位监听
        locationService.unregisterListener(mListener);
        locationService.stop();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.line_in://入住时间
                dateDialog(tv_startTime, 1);
                break;

            case R.id.line_out://离店时间
                dateDialog(tv_endTime, 2);
                break;

            case R.id.btn_navigation://酒店导航
                //当前位置与酒店经纬度及地址
                Location loc_now = new Location(startLat,startLng,startAdres);
                Location loc_end = new Location(endLat,endLng,endAdres);
                NativeDialog msgDialog = new NativeDialog(this,loc_now,loc_end);
                msgDialog.show();
                break;
        }
    }

    /****
     * 时间选择
     **/
    private void dateDialog(final TextView et, final int flag) {
        //日期选择
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // For check-in, the label is built straight from the picked numbers. startDate
                // passes each number through OperateUtils.strFormat, and monthOfYear gets one
                // added because DatePicker months start at zero.
                if(flag == 1) {//入住时间
                    et.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                    startDate = year + "-" + OperateUtils.strFormat(monthOfYear + 1) + "-" + OperateUtils.strFormat(dayOfMonth);
                    // When DateTimeUtils.compare_date returns 0 for the new check-in against the
                    // old check-out, the check-out is moved to getNextDay(startDate, "1") and its
                    // label is updated to match.
                    if (DateTimeUtils.compare_date(startDate, endDate) == 0)//比较日期，如果不符合条件则自动调整时间
                    {
                        endDate = DateTimeUtils.getNextDay(startDate, "1");
                        tv_endTime.setText(endDate);
                    }
                }else if(flag==2){//离店时间
                    endDate = year + "-" + OperateUtils.strFormat(monthOfYear + 1) + "-" + OperateUtils.strFormat(dayOfMonth);
                    et.setText(endDate);

                }
                // Both branches refetch rooms, so availability always matches the dates last
                // picked.
                getHouseData();
            }
        }, mYear, mMonth, mDay);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        if(flag == 1){
            // The calendar already holds tomorrow, so taking off 86,400,000 ms sets the earliest
            // check-in to today, at the current time of day.
            datePicker.setMinDate(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000);
        }else{
            // The earliest check-out is one day after startDate's midnight. If startDate does not
            // parse, getTime returns 0, and the minimum becomes one day after the epoch.
            datePicker.setMinDate(getTime(startDate)+ 24 * 60 * 60 * 1000);
        }
        datePickerDialog.show();
    }
    /**
     * Parses a yyyy-MM-dd string to epoch milliseconds at local midnight. A parse failure is only
     * printed, and the method returns 0.
     */
    private long getTime(String timeString)
    {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sdf.parse(timeString);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * 判断入住日期，DATE1早于DATE2时返回1，否则返回0
     * @param DATE1
     * @param DATE2
     * @return
     */
    public int compare_date(String DATE1, String DATE2) {
        int i = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() < dt2.getTime()) {
                i = 1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }


    /**
     * 添加图片
     *
     * @param pictures
     */
    private void addImage(String pictures) {
        // Removes square brackets, double quotes and backslashes, then splits on commas. For
        // example, ["a.jpg","b.jpg"] becomes a.jpg,b.jpg and gives two images, each loaded from
        // RequestUrl._URL plus its name. An empty string still gives one entry.
        String[] pic = pictures.replaceAll("[\\[\\]\\\"\\\\]", "").split(",");
        imageCount = pic.length;
        for (int i = 0; i < pic.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(RequestUrl._URL + pic[i], iv);
            viewflipper.addView(iv);
        }
        // Shows the starting counter, such as 1/3, and selects the first child so the flipper
        // agrees with imageIndex.
        tv_index.setText(imageIndex + "/" + imageCount);
        viewflipper.setDisplayedChild(0);
    }

    private void setImageIndex(int index) {
        tv_index.setText(index + "/" + imageCount);
    }

    /**
     * 获取酒店详情
     */
    public void getDetailData() {
        // Posts hotelId and fills the whole page from the data object of the response. Everything
        // sits in one try block, so a missing key or bad number stops every update that comes
        // after it, including the map marker.
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().hotelDetail_URL, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("DetailActivity", e.getMessage());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            detailModel = new DetailModel();
                            detailModel.setAdditionalServices(jsonObject1.getString("additionalServices"));
                            detailModel.setAddress(jsonObject1.getString("address"));
                            detailModel.setHotTip(jsonObject1.getString("hotTip"));
                            detailModel.setNid(jsonObject1.getString("nid"));
                            detailModel.setMobile(jsonObject1.getString("mobile"));
                            detailModel.setDescription(jsonObject1.getString("description"));
                            detailModel.setPictures(jsonObject1.getString("pictures"));
                            detailModel.setRating0(jsonObject1.getString("rating0"));
                            detailModel.setRating1(jsonObject1.getString("rating1"));
                            detailModel.setRating2(jsonObject1.getString("rating2"));
                            detailModel.setRating3(jsonObject1.getString("rating3"));
                            detailModel.setReviews(jsonObject1.getString("reviews"));
                            detailModel.setAverageRating(jsonObject1.getString("averageRating"));
                            detailModel.setName(jsonObject1.getString("name"));
                            detailModel.setId(jsonObject1.getString("id"));
                            detailModel.setFacility(jsonObject1.getString("facility"));
                            detailModel.setTraffic(jsonObject1.getString("traffic"));
                            //酒店名字
                            tv_title.setText(detailModel.getName());

                            // Kept for the navigation button as the destination text.
                            endAdres = detailModel.getAddress();

                            tv_address.setText(detailModel.getAddress());
                            addImage(detailModel.getPictures());
                            //详细评分
                            int rat0 = jsonObject1.getInt("rating0");
                            if (rat0 > 0) {
                                rat0 = rat0 / jsonObject1.getInt("reviews");
                            }
                            int rat1 = jsonObject1.getInt("rating1");
                            if (rat1 > 0) {
                                rat1 = rat1 / jsonObject1.getInt("reviews");
                            }
                            int rat2 = jsonObject1.getInt("rating2");
                            if (rat2 > 0) {
                                rat2 = rat2 / jsonObject1.getInt("reviews");
                            }
                            int rat3 = jsonObject1.getInt("rating3");
                            if (rat3 > 0) {
                                rat3 = rat3 / jsonObject1.getInt("reviews");
                            }
                            tv_averageRating.setText(jsonObject1.getString("averageRating"));
                            tv_reviews.setText(jsonObject1.getString("reviews"));
                            rating0.setProgress(rat0);
                            rating1.setProgress(rat1);
                            rating2.setProgress(rat2);
                            rating3.setProgress(rat3);
                            tv_rating0.setText("" + rat0);
                            tv_rating1.setText("" + rat1);
                            tv_rating2.setText("" + rat2);
                            tv_rating3.setText("" + rat3);
                            gridviewDataBind(detailModel.getFacility());
                            //附加服务 tv_additionalServices ；酒店描述tv_description；温馨提示tv_hotTip；交通指南tv_traffic；地图位置
                            tv_additionalServices.setText(Html.fromHtml(detailModel.getAdditionalServices()));
                            tv_description.setText(Html.fromHtml(detailModel.getDescription()));
                            tv_hotTip.setText(Html.fromHtml(detailModel.getHotTip()));
                            tv_traffic.setText(Html.fromHtml(detailModel.getTraffic()));
                            // nid holds "latitude,longitude": the first part becomes endLat and
                            // the second endLng. With fewer than two parts, the indexing throws
                            // and is caught below, so no marker is drawn.
                            String[] nid = jsonObject1.getString("nid").split(",");
                            endLat = Double.parseDouble(nid[0]);
                            endLng = Double.parseDouble(nid[1]);
                            locationMap(endLat, endLng);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new OkHttpClientManager.Param("hotelId", id)
        );
    }

    /**
     * 更新地图
     */
    private void locationMap(double latitude, double longitude) {
        // A marker is drawn only when both coordinates are positive. The map animates to zoom 18
        // on the point and adds a marka marker there. Each call adds another overlay without
        // removing any earlier one.
        if (latitude > 0 && longitude > 0) {
            LatLng ll = new LatLng(latitude,
                    longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.marka);
            OverlayOptions option = new MarkerOptions().position(ll).icon(
                    bitmap);
            mBaiduMap.addOverlay(option);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture detector before normal dispatch, so a fling anywhere on
        // the screen can flip images, even over views that consume the touch themselves.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;
        // A horizontal travel of more than 120 px from the down point to the up point counts as a
        // swipe. Left moves to the next image and right moves to the previous one. At either end,
        // only the counter stops changing.
        if (e1.getX() - e2.getX() > 120) {//向左滑
            if (imageIndex < imageCount) {
                imageIndex++;
                setImageIndex(imageIndex);
                viewflipper.setInAnimation(this, R.anim.slide_left_in);//从右侧移入
                viewflipper.setOutAnimation(this, R.anim.slide_left_out);//从左侧移出
                viewflipper.showNext();

            }
            // The fling is reported as handled even at the first or last image, where nothing
            // moves.
            handled = true;
        } else if (e1.getX() - e2.getX() < -120) {
            if (imageIndex > 1) {
                imageIndex--;
                setImageIndex(imageIndex);
                viewflipper.setInAnimation(this, R.anim.slide_right_in);//从左侧移入
                viewflipper.setOutAnimation(this, R.anim.slide_right_out);//从右侧移出
                viewflipper.showPrevious();

            }
            handled = true;
        }
        return handled;
    }

    /**
     * Posts hotelId, roomType and the current dates, with the check-out date sent as stopDate. The
     * response's results array is turned into HouseModel objects. It runs on every onResume and
     * after every date pick.
     */
    public void getHouseData() {
        OkHttpClientManager
                .postAsyn(RequestUrl.getInstance().house_URL, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("SlideShowView", e.getMessage());
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Type listType = new TypeToken<List<HouseModel>>() {
                            }.getType();
                            Gson gson = new Gson();
                            lstHouse = gson.fromJson(jsonObject.getString("results"), listType);
                            // A fresh adapter is set on each response. Since it reads lstHouse
                            // directly, the assignment above must come first.
                            lstv_house.setAdapter(new HouseAdapter(DetailActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new OkHttpClientManager.Param("hotelId", id),
                        new OkHttpClientManager.Param("roomType", roomType),
                        new OkHttpClientManager.Param("startDate", startDate),
                        new OkHttpClientManager.Param("stopDate", endDate)
                );
    }

    /**
     * Room row as parsed by Gson from the results array. getRoomCount holds a count as text and
     * can be empty or null, which the booking click treats as no rooms left.
     */
    class HouseModel {
        String id;
        String name;
        String price;
        String roomCount;

        public HouseModel(String id, String name, String price) {
            this.id = id;
            this.name = name;
            this.price = price;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getRoomCount() {
            return roomCount;
        }

        public void setRoomCount(String roomCount) {
            this.roomCount = roomCount;
        }
    }

    /**
     * Row adapter for lstv_house, backed by the activity's lstHouse field.
     */
    class HouseAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public HouseAdapter(Context cx) {
            mInflater = LayoutInflater.from(cx);

        }

        @Override
        public int getCount() {
            return lstHouse.size();
        }

        @Override
        public Object getItem(int position) {
            return lstHouse.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ItemViewTag viewTag;
            // A new row is inflated only when no recycled view is passed in. Its four text views
            // are cached in an ItemViewTag set as the view's tag, so later calls skip
            // findViewById.
            if (view == null) {
                viewTag = new ItemViewTag();
                view = mInflater.inflate(R.layout.house_item, null);
                viewTag.tv_house = (TextView) view.findViewById(R.id.tv_house);
                viewTag.tv_order = (TextView) view.findViewById(R.id.tv_order);
                viewTag.tv_price = (TextView) view.findViewById(R.id.tv_price);
                viewTag.tv_roomNum = (TextView) view.findViewById(R.id.tv_roomNum);
                view.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) view.getTag();
            }
            viewTag.tv_house.setText(lstHouse.get(position).getName());
            viewTag.tv_roomNum.setText("剩" + lstHouse.get(position).getRoomCount() + "间");
            viewTag.tv_price.setText(lstHouse.get(position).getPrice());

            //隐藏下面这个订房按钮
            if(Global.getInstance().userModel.getFlag() == 2){
                viewTag.tv_order.setVisibility(View.INVISIBLE);
            }else {
                viewTag.tv_order.setOnClickListener(new View.OnClickListener() {//订房按钮点击事件
                    @Override
                    public void onClick(View view) {
                        // The checks run in order. First, an empty or null room count shows the
                        // full-room dialog. Next, the count must parse to more than 0. Then
                        // check-in must be strictly before check-out. Last, the user must be
                        // logged in. Failing the login check opens LoginActivity.
                        if ("".equals(lstHouse.get(position).getRoomCount()) || lstHouse.get(position).getRoomCount() == null) {
                            confrim("该房间已满");//房间判断
                        } else if (Integer.parseInt(lstHouse.get(position).getRoomCount()) > 0) {
                            if (compare_date(startDate, endDate) > 0) {
                                //判断是否登录
                                if (Global.getInstance().userModel.isLogin()) {
                                    Intent intent = new Intent(DetailActivity.this, OrderActivity.class);
                                    // OrderActivity receives the hotel id, room id, room count,
                                    // price and both dates, with the check-out date under stopDate
                                    // to match the room query's key.
                                    intent.putExtra("hotelId", id);
                                    intent.putExtra("roomId", lstHouse.get(position).getId());

                                    intent.putExtra("roomNum", lstHouse.get(position).getRoomCount());

                                    intent.putExtra("price", lstHouse.get(position).getPrice());
                                    intent.putExtra("startDate", startDate);
                                    intent.putExtra("stopDate", endDate);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                toast("离开时间必须大于入住时间，请重新选择日期", Toast.LENGTH_LONG);
                            }
                        } else {
                            confrim("该房间已满");//房间判断
                        }

                    }
                });
            }
            return view;
        }

        class ItemViewTag {
            TextView tv_house;
            TextView tv_order;
            TextView tv_price;
            TextView tv_roomNum;
        }
    }

    /**
     * 设备设施 gridview
     */
    private void gridviewDataBind(String facility) {
        // Fills the grid with one cell per comma-separated name. An empty or null string leaves
        // the grid as it was.
        if (!TextUtils.isEmpty(facility)) {
            String[] arr = facility.split(",");
            List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            for (int j = 0; j < arr.length; j++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("title", arr[j]);
                data.add(item);
            }

            String[] strings = new String[]{"title"};
            // Maps each item's title key to the tv_title view inside the facilities_item layout.
            int[] ids = new int[]{R.id.tv_title};

            grdv_facilities.setAdapter(new SimpleAdapter(this, data,
                    R.layout.facilities_item, strings, ids));
        }
    }

    /**
     * Shows a message dialog with a single button. Its null listener means the button only
     * dismisses the dialog.
     */
    private void confrim(String txt) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(txt)
                .setPositiveButton("确定", null).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is set to null after destroy so that any later onResume or onPause passes over
        // the map.
        if (mMapView != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            mMapView = null;
        }
        // 取消广播监听
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (mMapView != null){
            mMapView.onResume();
        }

        // Besides the first room load, this refreshes availability whenever the screen comes back
        // to the front, for example after returning from the order or login screen.
        getHouseData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if (mMapView != null){
            mMapView.onPause();
        }

    }

    /**
     * Returns the entries that getAppInfoByPak finds for the packages in paks, in paks order. The
     * list is empty when none is found.
     */
    private List<AppInfo> getMapApps(Context context) {
        LinkedList<AppInfo> apps = new LinkedList<AppInfo>();
        for (String pak : paks) {
            AppInfo appinfo = getAppInfoByPak(context, pak);
            if (appinfo != null) {
                apps.add(appinfo);
            }
        }
        return apps;
    }
    /**
     * 定位SDK监听函数
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix is used unless its type is TypeServerError. The city, not a full address, is
            // stored as the start label for navigation.
            if (null != location) {//判断是否为空
                if (location.getLocType() != BDLocation.TypeServerError) {
                    startLat = location.getLatitude();
                    startLng = location.getLongitude();
                    startAdres = location.getCity();
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };


    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * Turns each map key check or network broadcast into a short toast. Since the error branch
         * calls action.equals, the intent must carry an action.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("permission check error")) {
                toast("key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
                        + " ; 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT);
            } else if (action.equals("permission check ok")) {
                toast("key 验证成功! 功能可以正常使用", Toast.LENGTH_SHORT);
            } else if (action.equals("network error")) {
                toast("网络出错", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取locationservice实例
        locationService = new LocationService(this);
        //注册监听
        locationService.registerListener(mListener);
        // A from extra of 0, or none at all, selects the default client option, and 1 selects
        // getOption. Any other value starts the service without setting an option here.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();// 定位SDK
    }


}
