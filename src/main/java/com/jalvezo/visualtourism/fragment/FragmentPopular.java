/*
 * Shows a list of hot routes with pull-to-refresh and a no-network panel. getData checks
 * connectivity first: when connected it shows the list and requests the routes, and when offline
 * it hides the list and shows the panel. A good response hides the panel and replaces the rows
 * with a non-empty route list, while an empty one keeps the old rows. Tapping retry shows a
 * progress bar and runs getData again. onResume reports a page view named "热门" through
 * ZhugeHelper.
 */
package com.jalvezo.visualtourism.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.AdCardHotAdapter;
import com.jalvezo.visualtourism.bean.HotRouteListResponse;
import com.jalvezo.visualtourism.bean.RouteBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 热门的主页
 */
public class FragmentPopular extends Fragment {
    View view;
    RecyclerView myRecyclerView;

    Gson gson = new Gson();
    AdCardHotAdapter adapter;
    /**
     * Shared with AdCardHotAdapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    List<RouteBean> data = new ArrayList<>();

    RelativeLayout rl_root;

    SmartRefreshLayout refreshLayout;

    RelativeLayout no_net_rl;
    TextView retry_text;
    ProgressBar retry_progress;

    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The panel, the progress bar and the refresh state are reset before the type check,
            // so a response of any shape ends loading.
            no_net_rl.setVisibility(View.GONE);
            retry_progress.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
           
            if (Utils.getResponseType("routeQuery", "hotRouteList", response, Config.ARR_TYPE)) {
                LogF.d("VisualTourism_log", "FragmentPopular response = " + response.toString());
                String jsonData = Utils.parseOutData("routeQuery", response);
                HotRouteListResponse hotRouteListResponse = gson.fromJson(jsonData, HotRouteListResponse.class);
                // A missing or empty route list leaves the previous routes on screen.
                if (hotRouteListResponse.hotRouteList != null && hotRouteListResponse.hotRouteList.size() > 0) {
                    data.clear();
                    data.addAll(hotRouteListResponse.hotRouteList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Ends the refresh, then logs and reports the error; the panel and retry progress are not
     * touched.
     */
    private Response.ErrorListener errorListener = error -> {
        refreshLayout.finishRefresh();
        Utils.writeLog(error, "FragmentPopular");
        Utils.formatError(error, getContext());
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_popular, container, false);
        initView();
        return view;
    }

    private void initView() {
        myRecyclerView = view.findViewById(R.id.recyclerview);
        adapter = new AdCardHotAdapter(data, getContext());
        myRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        myRecyclerView.setAdapter(adapter);

        rl_root = view.findViewById(R.id.rl_root);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // No paging: each request brings the whole hot list, and only pull-to-refresh is offered.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> getData());

        no_net_rl = view.findViewById(R.id.no_net_rl);
        retry_text = view.findViewById(R.id.retry_text);
        retry_progress = view.findViewById(R.id.retry_progress);

        // Must come after no_net_rl and retry_progress are found, because getData changes their
        // visibility.
        getData();

        retry_text.setOnClickListener(view -> {
            // The progress bar is hidden again by the success listener or by getData's offline
            // branch.
            retry_progress.setVisibility(View.VISIBLE);
            getData();

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ZhugeHelper.getInstance().showPage("热门");

    }

    private void getData() {
        // The offline branch sends no request and only swaps the list for the no-network panel.
        if (Utils.isNetworkConnected(getContext())) {
            refreshLayout.setVisibility(View.VISIBLE);
            no_net_rl.setVisibility(View.GONE);
            DataManager.hotRouteList(getActivity(), succListener, errorListener);
        } else {
            refreshLayout.setVisibility(View.GONE);
            no_net_rl.setVisibility(View.VISIBLE);
            retry_progress.setVisibility(View.GONE);
        }
    }
}
