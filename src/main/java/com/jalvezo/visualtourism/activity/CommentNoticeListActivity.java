/*
 * Shows the user's comment notices in a list with load-more paging. getData asks DataManager for
 * notices of type "COMMENT" at a createTime cursor, parses the response with Gson into
 * NoticeResponse, and appends its notices to the list behind CommentNoticeListAdapter. The first
 * call passes an empty cursor, and each load-more passes the createTime of the last loaded notice.
 * EventBus registration lets the teenager-time event show a dialog while the screen is in front.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.CommentNoticeListAdapter;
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

public class CommentNoticeListActivity extends BaseActivity {

    ImageView back;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    CommentNoticeListAdapter adapter;
    List<NoticeBean> data = new ArrayList<>();
    Gson gson = new Gson();

    /**
     * Tag prefix used in the debug log and in the error log.
     */
    private String log_from = CommentNoticeListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_notice_list);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initView();
        getData("");
    }

    private void initView(){
        back = (ImageView) findViewById(R.id.comment_notice_list_back);
        recyclerView = (RecyclerView) findViewById(R.id.comment_notice_list_recycler);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.comment_notice_list_refresh);
        back.setOnClickListener(v->finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentNoticeListAdapter(data,this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            // page by the creation time of the last loaded notice
            getData(data.isEmpty() ? "" : data.get(data.size()-1).createTime);
        });
    }

    private void getData(String createTime){
        // The success and error callbacks both call finishLoadMore, so the footer's loading state
        // ends either way.
        DataManager.noticeList(this,"COMMENT",createTime,response->{
            LogF.d("VisualTourism_log", log_from + ", response = " + response.toString());
            // Only a response whose noticeList part has the array type is parsed; any other shape
            // leaves the list unchanged.
            if(Utils.getResponseType("noticeQuery","noticeList",response, Config.ARR_TYPE)){
                String json = Utils.parseOutData("noticeQuery",response);
                NoticeResponse noticeResponse = gson.fromJson(json,NoticeResponse.class);
                // A missing list changes nothing.
                if(noticeResponse.noticeList!=null){
                    data.addAll(noticeResponse.noticeList);
                    // Fewer than 10 notices, none too, is taken as the last page. Loading more is
                    // disabled first, then an empty NoticeBean is appended as the end row.
                    if(noticeResponse.noticeList.size() < 10){
                        refreshLayout.setEnableLoadMore(false);
                        data.add(new NoticeBean());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            refreshLayout.finishLoadMore();
        },error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
            refreshLayout.finishLoadMore();
        });
    }

    /**
     * Runs on the main thread and shows the dialog only while this screen is in front; the Boolean
     * value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isTimeUp) {
        if(isFront){
            showTeenagerPassDialog();
        }
    }

    /**
     * Balances the register call made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
