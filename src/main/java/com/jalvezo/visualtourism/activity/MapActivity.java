/*
 * Shows one point of interest, whose id arrives as the intent extra "id". It fetches the record
 * through DataManager, then fills in the name, visit count, rating and favourite star, and puts a
 * marker at its location on an AMap 2D map. Tapping the favourite row sends an upsert, and the
 * star is redrawn from the boolean the server returns. The MapView gets the activity's create,
 * resume, pause and destroy calls. EventBus registration lasts from onCreate to onDestroy so the
 * teenager-mode time-up event can open a dialog while the screen is in front.
 */
package com.jalvezo.visualtourism.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.LocationBean;
import com.jalvezo.visualtourism.bean.PoiBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity {

    TextView tv_name;
    TextView tv_rating;
    TextView tv_favoriteCount;
    RatingBar ratingBar;
    ImageView iv_back;
    LinearLayout ll_isFavorite;
    ImageView iv_isFavorite;

    /**
     * Read in onCreate from the launching intent, which must carry extras with "id" (getExtras()
     * is null otherwise); used by both the fetch and the favourite upsert.
     */
    String id = "";

    Gson gson = new Gson();

    MapView mMapView = null;

    private String log_from = MapActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // EventBus refuses a second registration of the same subscriber, so the check keeps a
        // repeated onCreate path from throwing.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        id = getIntent().getExtras().getString("id");

        mMapView = (MapView) findViewById(R.id.map);
        // The map view must receive the saved state before getMap() is used, which happens later
        // in showMap once the fetch answers.
        mMapView.onCreate(savedInstanceState);
        // initView starts the network fetch, so it runs only after the layout and the map view are
        // ready.
        initView();
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        tv_favoriteCount = (TextView) findViewById(R.id.tv_favoriteCount);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_isFavorite = (LinearLayout) findViewById(R.id.ll_isFavorite);
        iv_isFavorite = (ImageView) findViewById(R.id.iv_isFavorite);

        //评分控件高度等于星星图片高度
        Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_start_solid);
        int bitHight = starBitmap.getHeight();
        // The cast requires the RatingBar's parent in activity_map to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = bitHight;
        ratingBar.setLayoutParams(params);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ll_isFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is not flipped locally: it follows data.geoMutation.upsertFavorite from
                // the reply. On a network error the empty listener leaves the star as it was.
                DataManager.upsertPoiFavorite("POI", id, MapActivity.this, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Boolean isFavorite = response.getJSONObject("data").getJSONObject("geoMutation").getBoolean("upsertFavorite");
                            showIsFavorite(isFavorite);
                            Log.d("upsertPoiFavorite", isFavorite.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        });

        getPoi();
    }

    /**
     * 获取poi
     */
    private void getPoi() {
        // Answers go to succListener and errorListener below.
        DataManager.getPoi(id, "", this, succListener, errorListener);
    }

    /**
     * 请求成功回调
     */
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Only a reply that Utils.getResponseType accepts for geoQuery/poiById as
            // Config.OBJ_TYPE fills the screen; any other reply is dropped silently.
            if (Utils.getResponseType("geoQuery", "poiById", response,Config.OBJ_TYPE)){//POI
                try {
                    JSONObject poiJson = response.getJSONObject("data").getJSONObject("geoQuery").getJSONObject("poiById");
                    // Gson maps JSON keys onto PoiBean fields by name.
                    PoiBean poi = gson.fromJson(poiJson.toString(),PoiBean.class);
                    tv_name.setText(poi.name);
                    //是否收藏
                    showIsFavorite(poi.isFavorite);
                    tv_favoriteCount.setText(poi.videoCount+"人来过");
                    //评分
                    ratingBar.setRating(poi.rating);
                    // The bar shows the raw rating, the text shows it doubled: a rating of 4.5
                    // gives "9.0分".
                    tv_rating.setText(poi.rating.floatValue()*2.0F+"分");
                    //位置地图
                    showMap(poi.location);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 请求错误回调
     */
    private Response.ErrorListener errorListener = error -> {
        // Logs under this class name, then lets Utils turn the Volley error into user feedback.
        Utils.writeLog(error,log_from);
        Utils.formatError(error,this);
    };

    /**
     * 显示收藏状态
     */
    private void showIsFavorite(Boolean isFavorite) {
        Bitmap icon;
        // Solid star for a favourite, hollow star otherwise; the same solid image also sizes the
        // rating bar.
        if (isFavorite){
            icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_start_solid);
            iv_isFavorite.setImageBitmap(icon);
        }else{
            icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_start_hollow);
            iv_isFavorite.setImageBitmap(icon);
        }
    }

    /**
     * 显示地图
     */
    private void showMap(LocationBean location) {
        // Latitude and longitude are narrowed to float before building the LatLng.
        LatLng latLng = new LatLng(location.getLatitude().floatValue(), location.getLongitude().floatValue());
        mMapView.getMap().addMarker(new MarkerOptions().position(latLng).title(tv_name.getText().toString()).snippet("DefaultMarker"));
        // Centres first, then sets zoom level 8, as two separate camera moves.
        mMapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(8.0F));
    }

    /**
     * MAIN thread mode lets the dialog be shown from the UI thread; isFront is kept by
     * BaseActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeUp) {
        //青少年模式 => 时间到
        if (isFront){
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Unregistering here stops events reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
