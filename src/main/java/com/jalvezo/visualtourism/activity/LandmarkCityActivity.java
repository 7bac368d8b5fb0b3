/*
 * Shows a city picked by the "city" intent extra. onCreate loads city.json into cityRoot and looks
 * up local coordinates for the name, then initView binds the views, wires the favorite toggle and
 * sends the cityByName request. The map marker comes from the local coordinates, while the name,
 * favorite star, visit count and video grid come from the server response in succListener.
 * Favorite toggling, the refresh event, teenager-mode handling and forwarding of lifecycle calls
 * to the MapView follow the same pattern as LandmarkActivity.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.OpusAdapter;
import com.jalvezo.visualtourism.bean.CityBean;
import com.jalvezo.visualtourism.bean.CityItemBean;
import com.jalvezo.visualtourism.bean.IsMyPoiListRefreshBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.bean.VideoResultBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LandmarkCityActivity extends BaseActivity {

    Toolbar toolbar;
    TextView tv_name;
    TextView tv_favoriteCount;
    MapView mMapView = null;
    /**
     * The city name is the only key here: it is used for the lookup, the request, the favorite
     * toggle, the marker title and the adapter.
     */
    String city = "";
    LinearLayout ll_isFavorite;
    ImageView iv_isFavorite;
    RecyclerView myRecyclerView;
    OpusAdapter adapter;
    Gson gson=new Gson();
    VideoResultBean videoResultBean=new VideoResultBean();
    List<VideoItemBean> filterData=new ArrayList<>();
    /**
     * cityRoot holds the parsed city.json; cityBean is the entry found for the current name.
     */
    CityItemBean cityRoot,cityBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landmark_city);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // city.json is parsed again every time the activity is created.
        cityRoot=CityItemBean.getCitys("city.json",this);
        ZhugeHelper.getInstance().showPage("地标页");
        // The intent must carry extras with a non-null "city" string, because the equals check
        // after initView calls a method on it.
        city = getIntent().getExtras().getString("city");
        // A name not in city.json gives the default city (北京). The map is marked only when the
        // names match; otherwise it stays unmarked, and the name is set only by the server response.
        cityBean=cityRoot.getCityByName(city);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_perfile_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用

        // Runs before the name check, so tv_name is bound before it is set, and the request is
        // sent here.
        initView();
        // String.equals is exact and case-sensitive, so "beijing" does not match "北京".
        if (city.equals(cityBean.getName())){
            showMap(cityBean.point.lat,cityBean.point.lon);
            // This local name is shown first; a successful response later replaces it with the
            // server's name.
            tv_name.setText(city);
        }
    }

    private void initView() {
        myRecyclerView = (RecyclerView) findViewById(R.id.frag_my_recyclerview);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_favoriteCount = (TextView) findViewById(R.id.tv_favoriteCount);
        ll_isFavorite= (LinearLayout) findViewById(R.id.ll_isFavorite);
        iv_isFavorite = (ImageView) findViewById(R.id.iv_isFavorite);


        ll_isFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.userBean==null){
                    Intent intent = new Intent(LandmarkCityActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    // Cities are favorited by their name with the "CITY" type, whereas poi screens
                    // send an id with "POI".
                    DataManager.upsertPoiFavorite("CITY",city,LandmarkCityActivity.this, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Reads the new favorite state from
                                // data.geoMutation.upsertFavorite. If the key is missing, the star
                                // and refresh event are skipped and the failure is only printed.
                                Boolean isFavorite=response.getJSONObject("data").getJSONObject("geoMutation").getBoolean("upsertFavorite");
                                showIsFavorite(isFavorite);
                                IsMyPoiListRefreshBean listRefreshBean=new IsMyPoiListRefreshBean();
                                listRefreshBean.isRefresh=true;
                                // Posted only after the server confirms the toggle.
                                EventBus.getDefault().post(listRefreshBean);
                                Log.d("upsertPoiFavorite",isFavorite.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Failures are ignored, so the star does not change.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
                }
            }
        });

        // The request is sent last, after the click listener is wired.
        getCityVideos();
    }

    /**
     * 获取城市作品
     */
    private void getCityVideos() {
        // Results arrive in succListener or errorListener.
        DataManager.getCityByName(city, "",LandmarkCityActivity.this,succListener, errorListener);
    }

    /**
     * The if unboxes isFavorite, so the value must not be null.
     */
    private void showIsFavorite(Boolean isFavorite){
        if (isFavorite){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_start_solid);
            iv_isFavorite.setImageBitmap(bitmap);
        }else{
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_start_hollow);
            iv_isFavorite.setImageBitmap(bitmap);
        }
    }

    /**
     * Takes doubles from city.json directly, so coordinates are not narrowed to float. The marker
     * is titled with the city name.
     */
    private void showMap(double latitude,double longitude) {
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        LatLng latLng=new LatLng(latitude,longitude);
        mMapView.getMap().addMarker(new MarkerOptions().position(latLng).title(city).snippet("DefaultMarker"));
        mMapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // The map is centred first, then zoomed to level 8 as a separate camera update.
        mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(8));

    }


    /**
     * http请求成功
     */
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Views are changed only when Utils.getResponseType accepts the cityByName object.
            if (Utils.getResponseType("geoQuery", "cityByName", response, Config.OBJ_TYPE)) {
                Utils.parseOutData("geoQuery", response);
                try {
                    // Reads data.geoQuery.cityByName. This is the only call here that can throw
                    // JSONException, and it runs before any view is changed.
                    JSONObject geoQueryObject = response.getJSONObject("data").getJSONObject("geoQuery").getJSONObject("cityByName");
                    String jsonStr = geoQueryObject.toString();
                    // This local cityBean is the server's CityBean and hides the CityItemBean
                    // field of the same name.
                    CityBean cityBean = gson.fromJson(jsonStr, CityBean.class);
                    tv_name.setText(cityBean.name);
                    showIsFavorite(cityBean.isFavorite);
                    tv_favoriteCount.setText(cityBean.videoCount+"人来过");
                    myRecyclerView.setLayoutManager(new GridLayoutManager(LandmarkCityActivity.this, 2));
                    // Interest filtering always runs first; blacklist filtering is added only for
                    // a logged-in user.
                    filterData=Utils.filteringUninterestedVideo(cityBean.videoList.list,LandmarkCityActivity.this);//过滤没兴趣
                    if (MyApplication.userBean!=null){
                        filterData=Utils.filteringBlackVideo(filterData,MyApplication.userBean.blackList.list);//过滤黑名单
                    }
                    // The arguments are the reverse of the poi screen: the city name is given and
                    // the id is empty.
                    adapter = new OpusAdapter(filterData, LandmarkCityActivity.this, Config.LOCATION_PAGE, city, "");
                    myRecyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * http请求错误
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String log_from = LandmarkCityActivity.class.getSimpleName();
            Utils.writeLog(volleyError, log_from);
            Utils.formatError(volleyError, LandmarkCityActivity.this);

        }
    };

    /**
     * Runs on the main thread for each Boolean event and shows the password dialog only while
     * isFront is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean event_isTtimeUp) {
        // 青少年模式时间到，前台时弹出密码框
        if (isFront) {
            showTeenagerPassDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Ends the registration made in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();//在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();//在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState); //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
    }


}
