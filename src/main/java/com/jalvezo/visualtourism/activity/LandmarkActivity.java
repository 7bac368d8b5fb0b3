/*
 * Shows one point of interest picked by the "id" intent extra. onCreate starts the map view and
 * calls initView, which binds the views, sends the getPoi request and wires the map and favorite
 * clicks. When the request succeeds, succListener parses the poiById object into a PoiBean and
 * fills the name, address, score, favorite star, map marker and a two-column grid of filtered
 * videos. Toggling the favorite posts an IsMyPoiListRefreshBean on EventBus for any subscriber of
 * that event. Each Activity lifecycle callback is forwarded to the MapView, and the activity stays
 * registered on EventBus from onCreate until onDestroy so it can receive the teenager-mode
 * timeout.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.jalvezo.visualtourism.bean.IsMyPoiListRefreshBean;
import com.jalvezo.visualtourism.bean.LocationBean;
import com.jalvezo.visualtourism.bean.PoiBean;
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

public class LandmarkActivity extends BaseActivity {

    Toolbar toolbar;
    RelativeLayout rl_map;
    TextView tv_address;
    TextView tv_name;
    TextView tv_rating;
    TextView tv_favoriteCount;
    RatingBar ratingBar;
    /**
     * Drawn only while the activity forwards onCreate, onResume, onPause, onSaveInstanceState and
     * onDestroy to it, as the overrides below do.
     */
    MapView mMapView = null;
    /**
     * Set from the intent in onCreate, then reused as the query key, the favorite target, the
     * MapActivity extra and the adapter argument.
     */
    String id = "";
    LinearLayout ll_isFavorite;
    ImageView iv_isFavorite;
    RecyclerView myRecyclerView;
    OpusAdapter adapter;
    Gson gson=new Gson();
    VideoResultBean videoResultBean=new VideoResultBean();
    /**
     * Replaced on every successful response: first by the interest-filtered list, then by the
     * blacklist-filtered list when a user is logged in.
     */
    List<VideoItemBean> filterData=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landmark);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ZhugeHelper.getInstance().showPage("地标页");
        // The launching intent must carry extras; getExtras() returns null when there are none,
        // and this line would then throw.
        id = getIntent().getExtras().getString("id");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_perfile_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapView = (MapView) findViewById(R.id.map);
        // Passing savedInstanceState lets the map restore what onSaveInstanceState stored in it.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用

        // Must follow setContentView, because initView looks up views in that layout.
        initView();

    }

    private void initView() {
        myRecyclerView = (RecyclerView) findViewById(R.id.frag_my_recyclerview);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_favoriteCount = (TextView) findViewById(R.id.tv_favoriteCount);
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        ll_isFavorite= (LinearLayout) findViewById(R.id.ll_isFavorite);
        iv_isFavorite = (ImageView) findViewById(R.id.iv_isFavorite);

        // Volley delivers the response later on the main thread, so the listeners and layout
        // changes below are in place before succListener runs.
        getPoi();

        // 评分条高度与星形图标一致
        int h = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_start_solid).getHeight();
        // The cast needs ratingBar's parent to be a LinearLayout. The width stays WRAP_CONTENT, so
        // only the height is forced to the star bitmap's height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = h;
        ratingBar.setLayoutParams(params);

        // Opens MapActivity for the same poi by passing the id through a Bundle.
        rl_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LandmarkActivity.this,MapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ll_isFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user, the login screen opens and no favorite request is sent.
                if (MyApplication.userBean==null){
                    Intent intent = new Intent(LandmarkActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    DataManager.upsertPoiFavorite("POI",id,LandmarkActivity.this, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The server returns the new favorite state. If the key is
                                // missing, JSONException skips the star update and the refresh
                                // event, and the failure is only printed.
                                Boolean isFavorite=response.getJSONObject("data").getJSONObject("geoMutation").getBoolean("upsertFavorite");
                                showIsFavorite(isFavorite);
                                IsMyPoiListRefreshBean listRefreshBean=new IsMyPoiListRefreshBean();
                                listRefreshBean.isRefresh=true;
                                // Posted only after the server confirms, so subscribers reload
                                // after the change is stored.
                                EventBus.getDefault().post(listRefreshBean);
                                Log.d("upsertPoiFavorite",isFavorite.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Failures are ignored here, so the star keeps its previous state.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
                }
            }
        });

    }

    /**
     * Picks the solid star for true and the hollow star for false. The if unboxes isFavorite, so
     * the value must not be null.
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
     * Centres the map on the location with one marker and the zoom buttons hidden; it is called
     * once per successful response.
     */
    private void showMap(LocationBean locationBean) {
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        // floatValue narrows each coordinate to float, which keeps about seven significant digits;
        // near 116° longitude the step is about 7.6e-6 degrees, which is under a metre.
        LatLng latLng=new LatLng(
                locationBean.getLatitude().floatValue(),
                locationBean.getLongitude().floatValue()
        );
        mMapView.getMap().addMarker(new MarkerOptions().position(latLng).title("北京").snippet("DefaultMarker"));
        // The map moves to the point first and then zooms to level 8 as a separate camera update.
        mMapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(8));

    }

    /**
     * 获取地标
     */
    private void getPoi() {
        // Results arrive in succListener or errorListener.
        DataManager.getPoi(id, "", this,succListener, errorListener);
    }

    /**
     * http请求成功
     */
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // The screen is filled only when Utils.getResponseType accepts the poiById object;
            // otherwise the response leaves every view unchanged.
            if (Utils.getResponseType("geoQuery", "poiById", response, Config.OBJ_TYPE)) {
                Utils.parseOutData("geoQuery", response);
                try {
                    // Reads data.geoQuery.poiById. This is the only call here that can throw
                    // JSONException, and it runs before any view is changed.
                    JSONObject geoQueryObject = response.getJSONObject("data").getJSONObject("geoQuery").getJSONObject("poiById");
                    String jsonStr = geoQueryObject.toString();
                    PoiBean poiBean = gson.fromJson(jsonStr, PoiBean.class);
                    tv_address.setText(poiBean.address);
                    tv_name.setText(poiBean.name);
                    // Shows twice the star rating, so a rating of 4.5 is labelled as a score of 9
                    // out of 10.
                    tv_rating.setText(poiBean.rating*2+"分");
                    showIsFavorite(poiBean.isFavorite);
                    tv_favoriteCount.setText(poiBean.videoCount+"人来过");
                    ratingBar.setRating(poiBean.rating);
                    showMap(poiBean.location);
                    myRecyclerView.setLayoutManager(new GridLayoutManager(LandmarkActivity.this, 2));
                    // Interest filtering always runs first; blacklist filtering is added only for
                    // a logged-in user.
                    filterData=Utils.filteringUninterestedVideo(poiBean.videoList.list,LandmarkActivity.this);//过滤没兴趣
                    if (MyApplication.userBean!=null){
                        filterData=Utils.filteringBlackVideo(filterData,MyApplication.userBean.blackList.list);//过滤黑名单
                    }
                    // The poi screen passes an empty city and the id.
                    adapter = new OpusAdapter(filterData, LandmarkActivity.this, Config.LOCATION_PAGE, "", id);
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
            // The simple class name tags the written log entry.
            String log_from = LandmarkActivity.class.getSimpleName();
            Utils.writeLog(volleyError, log_from);
            Utils.formatError(volleyError, LandmarkActivity.this);

        }
    };

    /**
     * Called on the main thread for each Boolean posted on EventBus. The password dialog appears
     * only while isFront is set.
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
        // Unregistering here ends the registration made in onCreate, so the destroyed activity
        // receives no further events.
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
