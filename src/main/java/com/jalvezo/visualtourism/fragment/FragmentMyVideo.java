/*
 * Shows a user's videos in a two-column grid, or a reason text for types 1 and 2, and loads more
 * by creation time when the grid is scrolled to its end. onCreateView reads the id and bottom
 * margin, registers with EventBus, builds the grid and requests the first page with an empty
 * cursor. getUserVideoList stores each cursor in offset before sending. succListener reads offset
 * to choose between replacing the list for the first page and appending later pages. An
 * IsMyVideoListRefreshBean event restarts from the first page and can switch the grid to another
 * user.
 */
package com.jalvezo.visualtourism.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.OpusAdapter;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.bean.VideoResultBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyVideo extends Fragment {
    View view;

    RecyclerView myRecyclerView;
    String id;
    OpusAdapter adapter;
    /**
     * A bottom margin in dp, turned into pixels in initView; onCreateView overwrites it from the
     * arguments, and a missing key gives 0.
     */
    int bottomMargin = 12;
    /**
     * The cursor of the latest request, shared by getUserVideoList and succListener. A response is
     * judged by the latest cursor sent, not by the one it answers.
     */
    String offset = "";
    Gson gson = new Gson();

    /**
     * Holds the videoList of the last parsed user, replaced on each good response.
     */
    VideoResultBean videoResultBean = new VideoResultBean();
    List<VideoItemBean> data = new ArrayList<>();

    /**
     * The type the latest newInstance gave for the user uiTypeId. A view made for that user takes
     * it, as a pager shows again the instance it already holds when a block rebuilds the tabs; a
     * fragment of another user takes the type in its own arguments.
     */
    static int uiType;
    static String uiTypeId;
    TextView reason;

    private Response.Listener<JSONObject> succListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogF.d("VisualTourism_log", "FragmentMyVideo get video list response = " + response.toString());
           
            // Only a response whose userQuery.user checks out as Config.OBJ_TYPE is parsed; others
            // are only logged.
            if (Utils.getResponseType("userQuery", "user", response, Config.OBJ_TYPE)) {
                try {
                    // A missing level of data.userQuery.user throws JSONException, which is caught
                    // below, and the list stays as it was.
                    JSONObject dataObj = response.getJSONObject("data");
                    JSONObject userQueryObj = dataObj.getJSONObject("userQuery");
                    JSONObject userObj = userQueryObj.getJSONObject("user");
                    String jsonData = userObj.toString();
                    UserBean myUserBean = gson.fromJson(jsonData, UserBean.class);
                    if (myUserBean != null) {
                        videoResultBean = myUserBean.videoList;
                        // The first page (offset "") replaces the list, so two reloads from the
                        // start in flight at once don't show every video twice; later pages are
                        // appended.
                        if ("".equals(offset)) {
                            data.clear();
                        }
                        data.addAll(videoResultBean.list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * An error only logs and reports; the list keeps its rows and the next scroll to the end can
     * try again.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.writeLog(error, "FragmentMyVideo");
            Utils.formatError(error, getContext());
        }
    };


    /**
     * margin is in dp; id picks the user whose videos are listed.
     */
    public static final FragmentMyVideo newInstance(String id, int margin, int type) {
        FragmentMyVideo fragment = new FragmentMyVideo();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("margin", margin);
        fragment.setArguments(bundle);
        bundle.putInt("type", type);
        uiType = type;
        uiTypeId = id;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_video, container, false);
        id = getArguments().getString("id");
        bottomMargin = getArguments().getInt("margin");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        // The new adapter gets this same list, so it is emptied here to keep rows from an earlier
        // view from staying ahead of the first page.
        data.clear();
        getUserVideoList("");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isRefreshData(IsMyVideoListRefreshBean bean) {
        if (bean.isRefresh) {
            data.clear();
            // The event can switch the "我的" tab's grid to the user now logged in. A null or
            // empty id keeps the current one, and a profile's grid keeps its user.
            if (bean.id != null && !"".equals(bean.id) && getParentFragment() instanceof FragmentMy) {
                // The id changes only for a grid inside FragmentMy and only when the event carries
                // an id.
                id = bean.id;
            }
            getUserVideoList("");
        }
    }

    private void getUserVideoList(String createTime) {
        // Set before sending so succListener can tell a first page, with an empty cursor, from a
        // later one.
        offset = createTime;
        DataManager.getUserVideoList(id, createTime, 10, getActivity(), succListener, errorListener);
    }

    private void initView() {
        myRecyclerView = view.findViewById(R.id.frag_my_recyclerview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Utils.dip2px turns the dp value into pixels for the grid's bottom margin.
        layoutParams.bottomMargin = Utils.dip2px(getContext(), bottomMargin);
        myRecyclerView.setLayoutParams(layoutParams);
        adapter = new OpusAdapter(data, getContext(), Config.PROFILE_PAGE, "", "");
        myRecyclerView.setAdapter(adapter);
        // Two columns, so each row of the grid holds two videos.
        myRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        myRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Records the direction of the last scroll step; onScrolled sets it true when dy >= 0,
            // meaning the content moved toward its end.
            boolean isSlidingUpward = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个可见的ItemPosition
                    int lastVisibleItem = manager.findLastVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部并且是向上滑动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingUpward) {
                        //加载更多功能的代码
                        if (data.size() > 0) {
                            // The last row's createTime is the cursor for the next page; with no
                            // rows nothing is requested.
                            String createTime = data.get(data.size() - 1).createTime;
                            getUserVideoList(createTime);
                        }
                    }
                }
            }

            /**
             * 滑动检测
             * @param recyclerView
             * @param dx 水平方向
             * @param dy 垂直方向
             */
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                isSlidingUpward = dy >= 0;
            }
        });

        reason = view.findViewById(R.id.no_video_reason_text);
        // Case 1 shows the blocked-user message and case 2 the privacy message, and both hide the
        // grid. Any other value shows the grid.
        switch (id.equals(uiTypeId) ? uiType : getArguments().getInt("type")) {
            case 1: {
                myRecyclerView.setVisibility(View.GONE);
                reason.setVisibility(View.VISIBLE);
                reason.setText("你已经拉黑对方，无法查看TA的作品");
                break;
            }

            case 2: {
                myRecyclerView.setVisibility(View.GONE);
                reason.setVisibility(View.VISIBLE);
                reason.setText("由于对方隐私设置，你无法查看TA的作品");
                break;
            }

            default: {
                myRecyclerView.setVisibility(View.VISIBLE);
                reason.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy, which pairs with the isRegistered check in onCreateView that
        // covers a view made again.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
