/*
 * Shows the inbox. One combined request fills the notices and the first page of conversation
 * snapshots, and loading past the end fetches more snapshot pages keyed by the last row's
 * offsetTime. Both lists are shared with LeaveMessageListAdapter, and each change is followed by
 * notifyDataSetChanged. A page with fewer than 10 items ends paging: load-more is switched off and
 * a blank MessageReadBean is appended as an end marker. On destroy, the adapter's all-notices-read
 * state is posted over EventBus.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.LeaveMessageListAdapter;
import com.jalvezo.visualtourism.bean.IfAllNoticeReadBean;
import com.jalvezo.visualtourism.bean.MessageReadBean;
import com.jalvezo.visualtourism.bean.MessageReadResponse;
import com.jalvezo.visualtourism.bean.NoticeReadBean;
import com.jalvezo.visualtourism.bean.NoticeReadResponse;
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
import org.json.JSONException;

public class LeaveMessageListActivity extends BaseActivity {
    ImageView back;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LeaveMessageListAdapter adapter;
    /**
     * Snapshot rows in load order; once paging stops, the list ends with one blank MessageReadBean
     * as its end marker.
     */
    List<MessageReadBean> data = new ArrayList<>();
    List<NoticeReadBean> noticeData = new ArrayList<>();
    Gson gson = new Gson();
    private String log_from = LeaveMessageListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message_list);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView();
        getNoticeAndMsg();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.leave_msg_list_back);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.leave_msg_list_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.leave_msg_list_recycler);

        back.setOnClickListener(v -> finish());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LeaveMessageListAdapter(data, noticeData,this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableLoadMore(true);
        // Only load-more paging is offered; pull-to-refresh stays off.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The end-marker bean is added only when load-more is switched off. So while loading
            // is possible, the last item is a real row and its offsetTime is the cursor. With
            // nothing loaded yet, the first page is asked again.
            getMsg(data.isEmpty() ? "" : data.get(data.size() - 1).offsetTime);
        });
    }

    private void getNoticeAndMsg() {
        DataManager.getNoticeAndMessage(this, response -> {
            LogF.d("VisualTourism_log", log_from + " getNoticeAndMsg response = " + response.toString());
            try {
                // Both parts come from one response, under data.noticeQuery and data.messageQuery.
                // A missing key throws JSONException before either list is touched, so the lists
                // stay unchanged.
                String noticeJson = response.getJSONObject("data").getJSONObject("noticeQuery").toString();
                String messageJson = response.getJSONObject("data").getJSONObject("messageQuery").toString();
                NoticeReadResponse noticeReadResponse = gson.fromJson(noticeJson, NoticeReadResponse.class);
                MessageReadResponse messageReadResponse = gson.fromJson(messageJson, MessageReadResponse.class);
                data.addAll(messageReadResponse.messageSnapshot);
                noticeData.addAll(noticeReadResponse.noticeRead);
                // The page size is 10. For example, 7 snapshots means no further pages, so
                // load-more stops and the end marker goes after the real rows.
                if (messageReadResponse.messageSnapshot.size() < 10) {
                    refreshLayout.setEnableLoadMore(false);
                    data.add(new MessageReadBean());
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
        });
    }

    private void getMsg(String offsetTime) {
        DataManager.messageSnapshot(this, offsetTime, resp -> {
            LogF.d("VisualTourism_log", log_from + " getMsg response = " + resp.toString());
            if (Utils.getResponseType("messageQuery", "messageSnapshot", resp, Config.ARR_TYPE)) {
                String json = Utils.parseOutData("messageQuery", resp);
                MessageReadResponse messageReadResponse = gson.fromJson(json, MessageReadResponse.class);
                // finishLoadMore is reached only when the snapshot list is present.
                if (messageReadResponse.messageSnapshot != null) {
                    data.addAll(messageReadResponse.messageSnapshot);
                    if (messageReadResponse.messageSnapshot.size() < 10) {
                        refreshLayout.setEnableLoadMore(false);
                        data.add(new MessageReadBean());
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                }
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
            // Ending the load on error lets the user try again.
            refreshLayout.finishLoadMore();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean aBoolean) {
        if (isFront)
            showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        // The adapter's read state is sent as an IfAllNoticeReadBean event before this activity
        // unregisters, so other subscribers learn whether every notice was read.
        IfAllNoticeReadBean ifAllReadBean = new IfAllNoticeReadBean();
        ifAllReadBean.isAllRead = adapter.isAllNoticeRead();
        EventBus.getDefault().post(ifAllReadBean);

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
