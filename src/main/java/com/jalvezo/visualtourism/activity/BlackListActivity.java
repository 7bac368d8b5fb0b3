/*
 * Shows the signed-in user's blacklist as a list with pull-to-refresh and no load-more. getData
 * fetches the user info, stores the viewer in MyApplication.userBean and appends its blackList
 * entries to data. The adapter was given that same list, so a notify redraws the rows. Like the
 * other screens, it shows the teenager password dialog on the EventBus time-up event while it is
 * in front.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.BlackListAdapter;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlackListActivity extends BaseActivity {

    ImageView back;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    BlackListAdapter adapter;

    /**
     * Shared with BlackListAdapter by reference; it must be changed in place with add and clear,
     * because a new list would not reach the adapter.
     */
    List<UserBean> data = new ArrayList<>();

    Gson gson = new Gson();

    private String log_from = BlackListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        // The first load runs after initView, so the adapter and the refresh layout exist when the
        // callback arrives.
        getData();
    }

    private void initView() {
        back = findViewById(R.id.black_list_back);
        back.setOnClickListener((v) -> finish());
        refreshLayout = findViewById(R.id.black_list_refresh);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener((refreshLayout) -> {
            // getData only appends, so the list is cleared first or entries would repeat. The
            // adapter is told at once, so no row outlives its entry if the refresh fails.
            data.clear();
            adapter.notifyDataSetChanged();
            getData();
        });
        recyclerView = findViewById(R.id.black_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlackListAdapter(data,this);
        recyclerView.setAdapter(adapter);
    }

    private void getData() {
        DataManager.getUserInfo(this, result -> {
            String outData = Utils.parseOutData("userQuery", result);
            ViewerResponse viewerResponse = gson.fromJson(outData, ViewerResponse.class);
            if (viewerResponse.viewer != null) {
                MyApplication.userBean = viewerResponse.viewer;
                if (viewerResponse.viewer.blackList != null) {
                    // An empty list adds nothing, and a null blackList is skipped, leaving data
                    // unchanged.
                    if (viewerResponse.viewer.blackList.list.size() > 0) {
                        data.addAll(viewerResponse.viewer.blackList.list);
                    }
                }
                // Told even when nothing arrived, so a refresh to an empty list clears the rows.
                adapter.notifyDataSetChanged();
            }
            // The refresh indicator is stopped on both the success and error paths, including when
            // viewer is null.
            refreshLayout.finishRefresh();
        },error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
            refreshLayout.finishRefresh();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean is) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
