/*
 * Shows the places a user has saved, as a list that pages by creation time, or a reason text
 * instead when the type is 1 or 2. onCreateView registers with EventBus, reads the id, builds the
 * views, empties data and asks for the first page with an empty cursor. Each load-more pull then
 * sends the createTime of the last row as the cursor. succListener takes the user object out of
 * the response and keeps only entries with a non-null poi. When a page has fewer than 10 entries,
 * it adds an empty GeoBean and stops paging. An IsMyPoiListRefreshBean event with isRefresh set
 * starts over from the first page.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.GeoAdapter;
import com.jalvezo.visualtourism.bean.GeoBean;
import com.jalvezo.visualtourism.bean.IsMyPoiListRefreshBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的兴趣点
 */
public class FragmentMyPoi extends Fragment {
    View view;
    Gson gson = new Gson();

    RecyclerView myRecyclerView;
    GeoAdapter adapter;
    /**
     * The user whose places are requested, read from the arguments in onCreateView.
     */
    String id;

    UserBean userBean = new UserBean();
    /**
     * Shared with GeoAdapter, so it must be changed in place and followed by a notify call.
     */
    List<GeoBean> data = new ArrayList<>();

    /**
     * The type the latest newInstance gave for the user uiTypeId. A view made for that user takes
     * it, as a pager shows again the instance it already holds when a block rebuilds the tabs; a
     * fragment of another user takes the type in its own arguments.
     */
    static int uiType;
    static String uiTypeId;

    TextView reason;

    SmartRefreshLayout refreshLayout;

    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Only a response whose userQuery.user checks out as Config.OBJ_TYPE is parsed; any
            // other response is ignored, and the pull is not ended here.
            if (Utils.getResponseType("userQuery", "user", response, Config.OBJ_TYPE)) {
                LogF.d("VisualTourism_log", "FragmentMyPoi get poi response = " + response.toString());
                Utils.parseOutData("userQuery", response);
                try {
                    // Walks data.userQuery.user by hand. A missing level throws JSONException,
                    // which is caught below and leaves data as it was.
                    JSONObject dataObj = response.getJSONObject("data");
                    JSONObject userQueryObj = dataObj.getJSONObject("userQuery");
                    JSONObject userObj = userQueryObj.getJSONObject("user");
                    String userJson = userObj.toString();

                    userBean = gson.fromJson(userJson, UserBean.class);
                    // Entries without a poi are dropped, but the page-size test below counts the
                    // raw list. For example, 10 entries of which 3 lack a poi add 7 rows and keep
                    // load-more on.
                    for (int i = 0; i < userBean.geoList.list.size(); i++) {
                        if (userBean.geoList.list.get(i).poi != null) {
                            data.add(userBean.geoList.list.get(i));
                        }
                    }
                    if (userBean.geoList.list.size() < 10) {
                        refreshLayout.setEnableLoadMore(false);
                        // Added as the last row after the final page. Load-more is off from here,
                        // so its empty createTime is never sent as a cursor.
                        data.add(new GeoBean());
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.writeLog(error, "FragmentMyPoi");
            Utils.formatError(error, getContext());
            // Ends the pull without touching data, so the next pull retries from the same last
            // row.
            refreshLayout.finishLoadMore();
        }
    };


    /**
     * The id and the type travel in the arguments; the type also goes to the static uiType.
     */
    public static final FragmentMyPoi newInstance(String id, int type) {
        FragmentMyPoi fragment = new FragmentMyPoi();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);

        bundle.putInt("type", type);
        FragmentMyPoi.uiType = type;
        FragmentMyPoi.uiTypeId = id;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The check stops a second registration when the view is made again while this instance is
        // still registered, since EventBus rejects a subscriber registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        view = inflater.inflate(R.layout.fragment_my_poi, container, false);
        id = getArguments().getString("id");

        initView();
        // As in FragmentMyVideo: the view can be made again, so the list starts empty.
        data.clear();
        // An empty createTime asks for the first page.
        getUserGeoList("");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Delivered on the main thread because the handler touches the list and the refresh layout. An
     * event with isRefresh false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isRefresh(IsMyPoiListRefreshBean bean) {
        LogF.d("VisualTourism_log", "receive event to refresh poi");
        if (bean.isRefresh) {
            data.clear();
            // Turned back on because reaching the last page turned it off.
            refreshLayout.setEnableLoadMore(true);
            getUserGeoList("");
        }
    }

    private void getUserGeoList(String createTime) {
        // Asks for 10 entries per page, the same number the success listener compares against to
        // detect the last page.
        DataManager.getUserGeoList(id, createTime, 10, getActivity(), succListener, errorListener);
    }

    private void initView() {
        myRecyclerView = view.findViewById(R.id.frag_my_recyclerview);
        refreshLayout = view.findViewById(R.id.frag_my_refresh);
        reason = view.findViewById(R.id.no_video_reason_text);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // With an empty list there is no cursor, so no request is sent and the pull only
                // ends.
                if (data.size() > 0)
                getUserGeoList(data.get(data.size() - 1).createTime);
                else refreshlayout.finishLoadMore();
            }
        });
        myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GeoAdapter(data, getContext());
        myRecyclerView.setAdapter(adapter);

        // Case 1 shows the blocked-user message and case 2 the privacy message, and both hide the
        // list. Any other value shows the list.
        switch (id.equals(uiTypeId) ? uiType : getArguments().getInt("type")) {
            case 1: {
                refreshLayout.setVisibility(View.GONE);
                reason.setVisibility(View.VISIBLE);
                reason.setText("你已经拉黑对方，无法查看TA想去的地点");
                break;
            }

            case 2: {
                refreshLayout.setVisibility(View.GONE);
                reason.setVisibility(View.VISIBLE);
                reason.setText("由于对方隐私设置，你无法查看TA想去的地点");
                break;
            }
            default: {
                refreshLayout.setVisibility(View.VISIBLE);
                reason.setVisibility(View.GONE);
                break;
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy rather than when the view goes, which matches the isRegistered
        // check in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
