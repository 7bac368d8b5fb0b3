/*
 * Lists the videos of one interest tag card in a two-column staggered grid, loaded in pages of 10.
 * getData("") fetches the first page; when the user scrolls down to the last item, the next
 * request passes the createTime of the last loaded video as the cursor. Each reply is filtered for
 * uninterested videos and, for a logged-in user, blacklisted ones, then appended to data, with the
 * adapter created from the first non-empty batch. The upload button checks camera and microphone
 * permissions before opening RecordActivity, and an upload-success result from it is passed back
 * to this page's caller. EventBus events show the teenager dialog or remove a video the user
 * marked as uninterested.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.InterestDetailAdapter;
import com.jalvezo.visualtourism.bean.FilterUninterestedVideoBean;
import com.jalvezo.visualtourism.bean.ListByTagResponse;
import com.jalvezo.visualtourism.bean.TagCardBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class InterestDetailActivity extends BaseActivity {
    TagCardBean card;
    Toolbar interest_detail_toolbar;
    CollapsingToolbarLayout interest_detail_collBar;
    ImageView interest_detail_top_bg;
    LinearLayout interest_detail_upload_ll;
    RecyclerView recyclerView;
    InterestDetailAdapter adapter;
    List<VideoItemBean> data = new ArrayList<>();
    /**
     * Holds only the latest filtered batch; data accumulates all batches shown in the grid.
     */
    List<VideoItemBean> filterData = new ArrayList<>();
    Gson gson;
    /**
     * Pixel spacing used by the item decoration for outer margins and, split in half per side, for
     * the gap between columns.
     */
    int divider = 24;

    private String log_from = InterestDetailActivity.class.getSimpleName();

    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogF.d("VisualTourism_log", log_from + " response = " + response.toString());
            if (Utils.getResponseType("videoQuery", "listByTag", response, Config.ARR_TYPE)) {
                String json = Utils.parseOutData("videoQuery", response);
                ListByTagResponse listByTagResponse = gson.fromJson(json, ListByTagResponse.class);
                // A null or empty page leaves the list and adapter unchanged, so reaching the end
                // simply stops adding items.
                if (listByTagResponse.listByTag != null && listByTagResponse.listByTag.size()>0) {
                    filterData = Utils.filteringUninterestedVideo(listByTagResponse.listByTag,InterestDetailActivity.this);
                    if (MyApplication.userBean != null) {
                        filterData = Utils.filteringBlackVideo(filterData,MyApplication.userBean.blackList.list);
                    }
                    // The adapter is created from the first batch; if filtering left that batch
                    // empty, data stays empty and the next batch creates the adapter instead.
                    if (data.size()==0) {
                        data.addAll(filterData);
                        adapter = new InterestDetailAdapter(InterestDetailActivity.this, data);
                        recyclerView.setAdapter(adapter);
                    } else {
                        data.addAll(filterData);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, InterestDetailActivity.this);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_detail);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ZhugeHelper.getInstance().showPage("兴趣详情页");
        card = (TagCardBean) getIntent().getSerializableExtra("card");
        initView();
        getData("");
    }

    private void initView() {
        gson = new Gson();
        interest_detail_top_bg = findViewById(R.id.interest_detail_top_bg);
        // The header image is loaded only when a card was passed; the toolbar title below reads
        // card.title regardless.
        if (card != null) {
            Glide.with(this).load(Utils.getUrl(card.image)).into(interest_detail_top_bg);
        }
        interest_detail_collBar = findViewById(R.id.interest_detail_collBar);
        interest_detail_collBar.setExpandedTitleColor(Color.WHITE); //白色
        interest_detail_collBar.setCollapsedTitleTextColor(Color.WHITE);
        interest_detail_toolbar = findViewById(R.id.interest_detail_toolbar);
        interest_detail_toolbar.setTitle("\"" + card.title + "\"兴趣部落");
        setSupportActionBar(interest_detail_toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        interest_detail_toolbar.setNavigationIcon(R.mipmap.ic_perfile_back);
        interest_detail_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterestDetailActivity.this.finish();
            }
        });
        recyclerView = findViewById(R.id.interest_detail_recycle);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //添加分隔线，设置左，上，右偏移距离
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                StaggeredGridLayoutManager.LayoutParams mParam = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int columnPos = mParam.getSpanIndex(); //获取列的下标
                // Left column gets 24 left and 12 right, right column 12 left and 24 right, so the
                // 24 px gap between columns matches the outer margins.
                outRect.top = divider;
                if (columnPos == 0) {
                    outRect.left = divider;
                    outRect.right = divider / 2;
                } else {
                    outRect.right = divider;
                    outRect.left = divider / 2;
                }
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingUpward = false; //上滑

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //1.得到加载到的最后一个类目 的位置
                    int[] into = new int[staggeredGridLayoutManager.getSpanCount()];

                    staggeredGridLayoutManager.findLastVisibleItemPositions(into); //将最后一个item的位置传递进into
                    //2.判断是否到底部
                    if (getMaxElem(into) == staggeredGridLayoutManager.getItemCount() - 1) {
                        // Set in onScrolled from dy > 0, so a load happens only when the last drag
                        // moved down the list, not when settling at the bottom while scrolling
                        // back up.
                        if (isSlidingUpward) {
                            // The createTime of the last loaded video is the cursor for the next
                            // page.
                            String createTime = data.get(data.size() - 1).createTime;
                            getData(createTime);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isSlidingUpward = (dy > 0);
            }
        });


        interest_detail_upload_ll = findViewById(R.id.interest_detail_upload_ll);
        interest_detail_upload_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> permissions = new ArrayList<>();
                List<String> permissionNames = new ArrayList<>();
                permissions.add("android.permission.CAMERA");
                permissions.add("android.permission.RECORD_AUDIO");
                permissionNames.add("相机");
                permissionNames.add("麦克风");
                // When this returns true the recorder opens at once; otherwise
                // onRequestPermissionsResult opens it if every requested permission is granted.
                if (Utils.isPermissionOK(InterestDetailActivity.this, null, permissions, permissionNames, "为保证视频的正常录制", null)) {
                    toRecordActivity();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry blocks navigation; an empty grantResults array leaves hasPermission
        // true. The request code is not checked.
        boolean hasPermission = true;
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        if (hasPermission) {
            toRecordActivity();
        }
    }

    /**
     * 跳转页面
     * */
    private void toRecordActivity() {
        Intent intent = new Intent(InterestDetailActivity.this, RecordActivity.class);
        LogF.d("VisualTourism_log", "InterestDetailActivity tagList = " + card.tagList.toString());
        // The cast requires card.tagList to be an ArrayList at runtime, as putStringArrayListExtra
        // needs.
        intent.putStringArrayListExtra("tagList", (ArrayList<String>) card.tagList);
        startActivityForResult(intent, Config.CODE_ONE);
    }

    /**
     * 计算下标最大的值
     * */
    private int getMaxElem(int[] into) {
        // Starting from Integer.MIN_VALUE makes any span position, including -1, replace it; the
        // array has two entries here.
        int maxelem = Integer.MIN_VALUE;
        int len = into.length;
        for (int i = 0; i < len; i++) {
            if (into[i] > maxelem) {
                maxelem = into[i];
            }
        }
        return maxelem;
    }

    private void getData(String createTime) {
        // An empty createTime asks for the first page; 10 is the page size requested each time.
        DataManager.listByTag(InterestDetailActivity.this, card.tagList, createTime, 10, succListener, errorListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an upload-success result is handled, whatever the request code: it is forwarded to
        // this page's caller and this page closes.
        if (resultCode == Config.CODE_UPLOAD_SUCCESS) {
            setResult(Config.CODE_UPLOAD_SUCCESS);
            InterestDetailActivity.this.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeIsUp) {
        if (isFront) showTeenagerPassDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void filterUnterested(FilterUninterestedVideoBean bean) {
        LogF.d("VisualTourism_log", "receive unterested id = " + bean.uninterestedId);
        // Removes every video whose id matches the event and notifies the adapter of each removed
        // index.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id.equals(bean.uninterestedId)) {
                data.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
