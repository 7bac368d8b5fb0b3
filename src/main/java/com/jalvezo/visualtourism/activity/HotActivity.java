/*
 * Shows one route's detail page. onCreate reads the id, img, desc and optional videoList extras,
 * wires the collapsing toolbar, the detail list and a horizontal user list, and only then calls
 * DataManager.routeQuery. The success listener parses the reply with Gson, fills both title views
 * and the header image, and hands the detail beans to RouteAdapter and the route's users to
 * KolAdapter. The share dialog is built from id, desc and img at click time, so it uses whatever
 * the listener filled in by then. Back either returns to MainActivity with the video list or
 * behaves normally, and EventBus delivers the teenager time-up event between registration in
 * onCreate and unregistration in onDestroy.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.KolAdapter;
import com.jalvezo.visualtourism.adapter.RouteAdapter;
import com.jalvezo.visualtourism.bean.RouteBean;
import com.jalvezo.visualtourism.bean.RouteDetailBean;
import com.jalvezo.visualtourism.bean.RouteResponse;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.jalvezo.visualtourism.view.ShareDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HotActivity extends BaseActivity {
    Toolbar interest_detail_toolbar;
    CollapsingToolbarLayout interest_detail_collBar;
    ImageView iv_image;
    TextView title;
    TextView hotTitle;
    RecyclerView recyclerview;
    AppBarLayout hot_detail_ablayout;
    /**
     * Route id from the "id" extra; it is the key passed to routeQuery and to the share dialog.
     */
    String id;
    String img;
    String desc;
    /**
     * Non-null only when the caller passed a "videoList" extra; onBackPressed uses it to choose
     * its path.
     */
    List<VideoItemBean> splash_data;
    ImageView share;
    ShareDialog shareDialog;
    Gson gson = new Gson();
    /**
     * Starts empty and is only appended to; one query is issued per onCreate, so it holds one
     * route's details.
     */
    List<RouteDetailBean> data = new ArrayList<>();
    RouteAdapter adapter;
    RecyclerView kol_list;
    KolAdapter kolAdapter;
    RouteBean bean;

    private String log_from = HotActivity.class.getSimpleName();
    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The reply is used only when Utils.getResponseType accepts a "route" object under
            // "routeQuery"; any other reply is ignored without updating the views.
            if (Utils.getResponseType("routeQuery", "route", response, Config.OBJ_TYPE)) {
                LogF.d("VisualTourism_log", log_from + ", get route detail = " + response.toString());
                String json = Utils.parseOutData("routeQuery", response);
                RouteResponse routeResponse = gson.fromJson(json, RouteResponse.class);

                if (routeResponse.route != null) {
                    // Opened from an ad with the id alone: share uses the route's own title.
                    if (desc == null) {
                        desc = routeResponse.route.title;
                        img = routeResponse.route.image;
                    }
                    title.setText(routeResponse.route.title);
                    hotTitle.setText(routeResponse.route.title);
                    Glide.with(MyApplication.context).load(Utils.getUrl(routeResponse.route.image)).into(iv_image);
                    // Each entry of route.detail is run through gson.fromJson a second time to
                    // become a RouteDetailBean before it is appended to data.
                    for (int i = 0; i < routeResponse.route.detail.size(); i++) {
                        RouteDetailBean detailBean = gson.fromJson(routeResponse.route.detail.get(i), RouteDetailBean.class);
                        data.add(detailBean);
                    }
                    // A new adapter is set on each successful reply, so the lists show data only
                    // after the network call returns.
                    adapter = new RouteAdapter(data, HotActivity.this);
                    recyclerview.setAdapter(adapter);
                    kolAdapter = new KolAdapter(routeResponse.route.users, HotActivity.this);
                    kol_list.setAdapter(kolAdapter);
                }
            }
        }
    };

    /**
     * Failures are logged and passed to Utils.formatError for the user; the page keeps its empty
     * lists.
     */
    private Response.ErrorListener errorListener = error -> {
        Utils.writeLog(error, log_from);
        Utils.formatError(error, HotActivity.this);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ZhugeHelper.getInstance().showPage("热门详情页");

        interest_detail_collBar = findViewById(R.id.interest_detail_collBar);
        interest_detail_collBar.setExpandedTitleColor(Color.WHITE); //白色
        interest_detail_collBar.setCollapsedTitleTextColor(Color.WHITE);
        interest_detail_toolbar = findViewById(R.id.interest_detail_toolbar);
        setSupportActionBar(interest_detail_toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        interest_detail_toolbar.setNavigationIcon(R.mipmap.ic_perfile_back_2);
        interest_detail_toolbar.setNavigationOnClickListener(view -> onBackPressed());
        hot_detail_ablayout = findViewById(R.id.hot_detail_ablayout);

        id = getIntent().getStringExtra("id");
        img = getIntent().getStringExtra("img");
        desc = getIntent().getStringExtra("desc");

        // Unchecked cast of the serializable extra; when the extra is absent this is null.
        splash_data = (List<VideoItemBean>) getIntent().getSerializableExtra("videoList");

        iv_image = findViewById(R.id.iv_image);
        title = findViewById(R.id.route_title_text);
        hotTitle = findViewById(R.id.hot_detail_title);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Fades the small title in over the last 200 px of collapse, for example a scroll range of
        // 600 and an offset of 450 leave 150, giving alpha 1 - 150/200 = 0.25, and full collapse
        // gives alpha 1.
        hot_detail_ablayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            int offset = Math.abs(verticalOffset);
            int scrollRange = appBarLayout.getTotalScrollRange() - offset;

            if (scrollRange <= 200) {
                hotTitle.setAlpha(1 - (float) scrollRange / (float) 200);
            } else {
                hotTitle.setAlpha(0);
            }
        });
        share = findViewById(R.id.hot_detail_share_icon);
        share.setOnClickListener(view -> showShareDialog());
        kol_list = findViewById(R.id.route_kol_list);
        kol_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Issued last because the success listener writes into title, hotTitle, iv_image,
        // recyclerview and kol_list, which must already be assigned.
        DataManager.routeQuery(id, this, succListener, errorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showShareDialog() {
        // Share content comes from the intent extras (id, desc, img), or from the loaded route
        // when only the id was handed over.
        shareDialog = new ShareDialog(this, "", id, desc, Utils.getUrl(img), "");
        shareDialog.show();
        // Done after show() so the dialog's design_bottom_sheet view is looked up on the shown
        // dialog and its background set to transparent.
        shareDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onBackPressed() {
        // With a video list, back starts MainActivity carrying the same list and finishes this
        // page instead of returning to the previous screen.
        if (splash_data != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("videoList", (Serializable) splash_data);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The Boolean payload is not read; the pass dialog appears only while isFront is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeIsUp) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
