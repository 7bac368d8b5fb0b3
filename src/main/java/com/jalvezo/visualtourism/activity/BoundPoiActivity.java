/*
 * Lists points of interest around the user, or around a video location passed in the intent. The
 * city row returns the current city name, and the no-position button returns a separate result
 * code. A location comes either from the application's cached fix or from a one-shot locate. That
 * location sets the city label and starts search(), which builds a paged AMap POI query whose
 * search circle depends on the keyword, the user's fix and the video location. onPoiSearched sends
 * each page to dealWithResult, which appends it to the list shown by PoiBoundAdapter and marks the
 * last page. For a keyword search far from the video location, a first pass around the video point
 * fills the top of the list, and results around the user follow.
 */
package com.jalvezo.visualtourism.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.PoiBoundAdapter;
import com.jalvezo.visualtourism.bean.CityItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoundPoiActivity extends BaseActivity {
    private static final int PRIVATE_CODE = 1315;
    private static final int BAIDU_READ_PHONE_STATE = 100;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationListener mLocationListener;
    public AMapLocationClient mLocationClient;
    AMapLocation mAMapLocation = null;
    PoiSearch.OnPoiSearchListener listener;
    private PoiSearch poiSearch = null;
    PoiBoundAdapter adapter;
    TextView not_show_position;
    TextView cancel;
    TextView tv_cityName;
    LinearLayout rl_city;
    EditText et_search;
    ProgressBar progress_bar;
    RelativeLayout rl_progress_bar;
    RecyclerView myRecyclerView;
    SmartRefreshLayout smartRefreshLayout;
    CityItemBean cityRoot;
    CityItemBean city = null;
    /**
     * POIs from the pass around the video location. Once this list is non-empty, search() switches
     * back to the user's position. It may hold only an empty placeholder when that pass found
     * nothing.
     */
    List<PoiItem> videoPois = new ArrayList<>();
    /**
     * Rows backing the adapter: video-area results first, then paged results, then an empty
     * PoiItem as end row once the last page is reached.
     */
    List<PoiItem> pois = new ArrayList<>();
    /**
     * 1-based page number for the query. Load-more increments it; a new keyword or the end of the
     * video-area pass resets it to 1.
     */
    int page = 1;
    /**
     * Keyword read by the last search(). Empty means a nearby search within 2000 m of the user.
     */
    String key = "";
    /**
     * Video position from the intent extras, 0 when absent. Both at 0 is treated as no video
     * location.
     */
    double videoLat = 0, videoLon = 0;
    static final String[] LOCATIONGPS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_poi);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Used only for a fresh locate when no usable cached fix exists. It maps the fix to a city
        // from city.json, shows its name and starts the first search.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A failed locate comes with an error code, at 0,0: it is no fix.
                if (amapLocation.getErrorCode() != 0) {
                    showToast("尚未定位到您的位置，请稍后再试");
                    return;
                }
                mAMapLocation = amapLocation;
                double latitude = mAMapLocation.getLatitude();
                double longitude = mAMapLocation.getLongitude();
                city = cityRoot.getCityByPoint(latitude,longitude);
                tv_cityName.setText(city.getName());
                search();
            }
        };
        listener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int code) {
                // 1000 is success; a failed search may come with no result.
                if (code != 1000 || poiResult == null) {
                    rl_progress_bar.setVisibility(View.GONE);
                    smartRefreshLayout.finishLoadMore();
                    return;
                }
                LogF.d("VisualTourism_log", "search code = " + code + ", result = " + poiResult.getPois());
                // The routing mirrors the bound choice in search(). Without a keyword, without a
                // video location, or with the user within 50 km of it, every page goes straight to
                // dealWithResult.
                if(key.length() == 0){
                    dealWithResult(poiResult.getPois());
                }else {
                    if(videoLat == 0 && videoLon == 0){
                        dealWithResult(poiResult.getPois());
                    }else {
                        if(isNear()){
                            dealWithResult(poiResult.getPois());
                        }else {
                            // Both lists empty means this result is the video-area pass. Its hits
                            // become the top rows, with setDivide recording how many there are.
                            // Then page resets to 1 and search() runs again, this time around the
                            // user because videoPois is no longer empty.
                            if(videoPois.size() == 0 && pois.size() == 0){
                                if(poiResult.getPois().size() > 0){
                                    videoPois.addAll(poiResult.getPois());
                                    adapter.setDivide(videoPois.size());
                                    pois.addAll(videoPois);
                                }else {
                                    // With no hits, a placeholder still goes into videoPois but
                                    // not pois, so the next search moves to the user's area
                                    // without adding a visible row.
                                    PoiItem item = new PoiItem("",new LatLonPoint(0,0),"","");
                                    videoPois.add(item);
                                }
                                page = 1;
                                search();
                            }else {
                                // Later pages, searched around the user, are appended after the
                                // video-area rows.
                                dealWithResult(poiResult.getPois());
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                Log.d("aMapLocation PoiItem",poiItem.toString());
            }
        };
        // Loaded before the cached-fix branch below calls getCityByPoint on it.
        cityRoot = CityItemBean.getCitys("city.json",this);
        myRecyclerView = (RecyclerView) findViewById(R.id.my_recyclerview);
        rl_city = (LinearLayout) findViewById(R.id.rl_city);
        et_search = (EditText) findViewById(R.id.et_search);
        rl_progress_bar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        tv_cityName = (TextView) findViewById(R.id.tv_cityName);
        cancel = (TextView) findViewById(R.id.cancel_text);
        cancel.setOnClickListener(view -> finish());
        not_show_position = (TextView) findViewById(R.id.not_show_position);
        // Returns Config.CODE_RESULT_NOT_SHOW_POSITION with no data intent.
        not_show_position.setOnClickListener(view -> {
            setResult(Config.CODE_RESULT_NOT_SHOW_POSITION);
            finish();
        });
        videoLat = getIntent().getDoubleExtra("videoLat",0);
        videoLon = getIntent().getDoubleExtra("videoLon",0);
        LogF.d("VisualTourism_log", "BoundPoiActivity videoLat = " + videoLat + ", videoLon = " + videoLon);
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city row returns the located city's name under both "city" and "title".
                // Before a fix there is no city, so the row only shows the toast.
                if (city == null) {
                    showToast("尚未定位到您的位置，请稍后再试");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("city",city.getName());
                bundle.putString("title",city.getName());
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        // Load-more fetches the next page. search() rereads the keyword from the box, so text
        // edited without pressing search is used here too.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            page++;
            search();
        });
        // Must run before any result arrives, because onPoiSearched and the search action both use
        // adapter.
        initAdapter();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A new keyword clears both lists and the divide, so the video-area pass can run
                // again from page 1.
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    videoPois.clear();
                    pois.clear();
                    adapter.setDivide(0);
                    myRecyclerView.scrollToPosition(0);
                    smartRefreshLayout.setEnableLoadMore(true);
                    page = 1;
                    search();
                }
                return true;
            }
        });
        // A cached fix lets the search start at once, without waiting for a new location. A failed
        // locate at the start is no fix.
        if(MyApplication.aMapLocation!=null && MyApplication.aMapLocation.getErrorCode() == 0){
            mAMapLocation = MyApplication.aMapLocation;
            double latitude = mAMapLocation.getLatitude();
            double longitude = mAMapLocation.getLongitude();
            city = cityRoot.getCityByPoint(latitude,longitude);
            tv_cityName.setText(city.getName());
            search();
        }else {
            // No usable cached fix, so a one-shot, battery-saving locate runs, and its result is
            // delivered to mLocationListener.
            mLocationClient = new AMapLocationClient(getApplicationContext());
            mLocationClient.setLocationListener(mLocationListener);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(true);
            //设置是否返回最佳单次定位结果，需要设置setOnceLocation(true)时生效。
            mLocationOption.setOnceLocationLatest(true);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            AMapLocationClientOption mOption = new AMapLocationClientOption();
             /*
            AMapLocationClientOption.AMapLocationPurpose.SignIn 签到场景，需要连续定位4次，这种场景下建议
            设置setOnceLocation为false。
            AMapLocationClientOption.AMapLocationPurpose.Transport 出行场景，需要连续定位，这种场景下建议
            设置setOnceLocation为false。
            AMapLocationClientOption.AMapLocationPurpose.Sport 运动场景，需要连续定位，这种场景下建议
            设置setOnceLocation为false。
            */
            mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            if (mLocationClient != null) {
                mLocationClient.setLocationOption(mLocationOption);
                mLocationClient.stopLocation();
                mLocationClient.startLocation();
            }
        }
    }

    /**
     * EventBus delivers Boolean events on the main thread. The dialog shows only while this screen
     * is in front, as reported by isFront; the event's value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isTimeUp) {
        if(isFront){
            showTeenagerPassDialog();
        }
    }

    /**
     * Appends one page to pois and ends the load-more spinner. A page shorter than the 20-row page
     * size is the last one: for example, 13 hits add 14 rows, the 13 plus an empty end-row
     * PoiItem. Load-more is then disabled until a new keyword re-enables it.
     */
    private void dealWithResult(List<PoiItem> list){
        pois.addAll(list);
        if (list.size() < 20) {
            smartRefreshLayout.setEnableLoadMore(false);
            PoiItem item = new PoiItem("",new LatLonPoint(0,0),"","");
            pois.add(item);
        }
        adapter.notifyDataSetChanged();
        rl_progress_bar.setVisibility(View.GONE);
        smartRefreshLayout.finishLoadMore();
    }

    private void initAdapter(){
        adapter = new PoiBoundAdapter(pois,this);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        myRecyclerView.setAdapter(adapter);
    }

    /**
     * Without a location it only shows a toast. Each call builds a new PoiSearch for the current
     * keyword and page, and results come back asynchronously to listener.
     */
    private void search(){
        if(mAMapLocation!=null){
            rl_progress_bar.setVisibility(View.VISIBLE);
            key = et_search.getText().toString();
            // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
            PoiSearch.Query query = new PoiSearch.Query(key , "","");
            // 设置每页最多返回多少条poiItem
            query.setPageSize(20);
            // 设置查第几页
            query.setPageNum(page);
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(listener);
            // Choice of search circle. Without a keyword it is 2000 m around the user. Otherwise
            // it is 50 km around the user, except for the first pass when a video location lies
            // more than 50 km away, which searches 50 km around the video point.
            if(key.length() == 0){
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAMapLocation.getLatitude(),mAMapLocation.getLongitude()),2000));
            }else {
                if(videoLat == 0 && videoLon == 0){
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAMapLocation.getLatitude(),mAMapLocation.getLongitude()),50000));
                }else {
                    if(isNear()){
                        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAMapLocation.getLatitude(),mAMapLocation.getLongitude()),50000));
                    }else {
                        if (videoPois.size() > 0){
                            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mAMapLocation.getLatitude(),mAMapLocation.getLongitude()),50000));
                        }else {
                            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(videoLat,videoLon),50000));
                        }
                    }
                }
            }
            poiSearch.searchPOIAsyn();
        }else {
            showToast("尚未定位到您的位置，请稍后再试");
        }
    }

    /**
     * Straight-line distance in metres between the user's fix and the video location; exactly
     * 50000 counts as near. It reads mAMapLocation, which is set before search() issues any query.
     */
    private boolean isNear(){
        float distance = AMapUtils.calculateLineDistance(new LatLng(mAMapLocation.getLatitude(),mAMapLocation.getLongitude()), new LatLng(videoLat, videoLon));
        if(distance > 50000){
            return false;
        }else {
            return true;
        }
    }

    /**
     * The location client exists only when no cached fix was used, hence the null check.
     * Unregistering balances the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }
}
