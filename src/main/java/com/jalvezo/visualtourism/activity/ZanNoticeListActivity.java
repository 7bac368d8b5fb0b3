/*
 * Shows a growing list of "FAVORITE" notices fetched page by page through DataManager.noticeList,
 * with each page appended to the list that ZanNoticeListAdapter also holds. onCreate registers on
 * the default EventBus, builds the views and requests the first page. Each load-more then asks for
 * the next page using the createTime of the last item held. A page of fewer than 10 items ends
 * paging for good. The EventBus registration taken in onCreate is released in onDestroy.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.ZanNoticeListAdapter;
import com.jalvezo.visualtourism.bean.NoticeBean;
import com.jalvezo.visualtourism.bean.NoticeResponse;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZanNoticeListActivity extends BaseActivity {

    ImageView back;

    RecyclerView recyclerView;

    SmartRefreshLayout refreshLayout;

    ZanNoticeListAdapter adapter;
    /**
     * The adapter holds this same list object, and getData appends to it before notifying, so the
     * field must not be replaced by a new list.
     */
    List<NoticeBean> data = new ArrayList<>();

    Gson gson = new Gson();

    private String log_from = ZanNoticeListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_notice_list);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();

        // The first request passes an empty createTime because no item is held yet to serve as a
        // cursor.
        getData("");
    }

    private void initView(){
        back = findViewById(R.id.zan_notice_list_back);
        recyclerView = findViewById(R.id.zan_notice_list_recycler);
        refreshLayout = findViewById(R.id.zan_notice_list_refresh);

        back.setOnClickListener(v -> {
            finish();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZanNoticeListAdapter(data, this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh is off, so the list only ever grows through load-more.
        refreshLayout.setEnableRefresh(false);

        // The last item's createTime is the cursor for the next page. The blank NoticeBean added
        // after a short page is never used this way, because load-more is disabled at the same
        // moment.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (data.size() > 0) {
                getData(data.get(data.size() - 1).createTime);
            } else {
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void getData(String createTime){
        String type = "FAVORITE";
        DataManager.noticeList(this, type, createTime, response -> {
            LogF.d("VisualTourism_log", log_from + ", response = " + response.toString());
            // Only an array-typed noticeQuery/noticeList reply is parsed. Any other reply just
            // closes the load-more footer below.
            if (Utils.getResponseType("noticeQuery", "noticeList", response, Config.ARR_TYPE)){
                String json = Utils.parseOutData("noticeQuery", response);

                NoticeResponse res = gson.fromJson(json, NoticeResponse.class);
                // A null list leaves the data untouched.
                if (res.noticeList != null){
                    this.data.addAll(res.noticeList);
                    // A page of fewer than 10 items, an empty one too, is taken as the last one:
                    // load-more is turned off and a blank NoticeBean is appended after it.
                    if (res.noticeList.size() < 10){
                        refreshLayout.setEnableLoadMore(false);
                        this.data.add(new NoticeBean());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // finishLoadMore runs on both the success and the error path, so the footer never
            // stays spinning.
            refreshLayout.finishLoadMore();
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
            refreshLayout.finishLoadMore();
        });
    }

    /**
     * Runs on the main thread for any Boolean posted on the default bus, whatever its value. The
     * teenager pass dialog is shown only while isFront is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isTimeUp){
        if (isFront){
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
