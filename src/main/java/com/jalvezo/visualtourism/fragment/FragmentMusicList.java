/*
 * Shows a paged music list of one type and loads the next page when the user pulls up.
 * onCreateView reads the type from the arguments, builds the list and fetches the first page if
 * the type is not negative. Each load-more pull calls getData again with the current page. A good
 * response appends its items, then either moves page forward or, at the last page, adds an empty
 * MusicBean as a final row and turns load-more off. updateItem lets a caller change the flags of
 * one row in place.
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

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.MusicListAdapter;
import com.jalvezo.visualtourism.bean.MusicBean;
import com.jalvezo.visualtourism.bean.MusicListResponse;
import com.jalvezo.visualtourism.bean.MusicResultBean;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentMusicList extends Fragment {

    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    Gson gson = new Gson();
    View view;
    MusicListAdapter adapter;
    List<MusicBean> data = new ArrayList<>();
    /**
     * Stays -1 until onCreateView reads the arguments; a negative type skips the first fetch.
     */
    int type = -1;
    /**
     * The 1-based page sent with the next request. It only grows after isMore accepts a page, so a
     * failed request asks for the same page again.
     */
    int page = 1;

    private String log_from = FragmentMusicList.class.getSimpleName();

    /**
     * Stores the type under "music_type", the key onCreateView reads back.
     */
    public static FragmentMusicList newInstance(int type) {
        FragmentMusicList fragmentMusicList = new FragmentMusicList();
        Bundle bundle = new Bundle();
        bundle.putInt("music_type", type);
        fragmentMusicList.setArguments(bundle);
        return fragmentMusicList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getArguments().getInt("music_type");
        view = inflater.inflate(R.layout.fragment_music_list, container, false);
        initView();
        if (type >= 0) {
            getData();
        }
        return view;
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.music_list_recycler);
        refreshLayout = view.findViewById(R.id.music_list_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this same data list, so appends become visible after the notify calls
        // in getData.
        adapter = new MusicListAdapter(data, getContext(), type);
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(true);
        // Only pulling up to load more is offered; there is no pull-to-refresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getData());
    }

    private void getData() {
        DataManager.musicList(getContext(), type, page, (JSONObject response) -> {
            LogF.d("VisualTourism_log", log_from + ", musicList response = " +  response.toString());
            String jsonData = Utils.parseOutData("appQuery", response);
            MusicListResponse musicListResponse = gson.fromJson(jsonData, MusicListResponse.class);
            // A response without musicList or its list leaves data and page unchanged.
            if (musicListResponse.musicList != null && musicListResponse.musicList.list != null) {
                data.addAll(musicListResponse.musicList.list);
                if (isMore(musicListResponse.musicList)) {
                    page++;
                } else {
                    // An empty bean is added as the last row once no more pages follow.
                    data.add(new MusicBean());
                    refreshLayout.setEnableLoadMore(false);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
            }
        }, (VolleyError error) -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, getContext());
            // Ends the failed load-more, so the next one can ask for the same page again.
            refreshLayout.finishLoadMore(false);
        });
    }

    /**
     * position indexes data, which can include the trailing empty bean; an out-of-range position
     * throws IndexOutOfBoundsException. Before onCreateView the adapter is null, so only the bean
     * changes.
     */
    public void updateItem(int position, boolean checked, boolean played, boolean download) {
        data.get(position).setChecked(checked);
        data.get(position).setPlayed(played);
        data.get(position).setDown(download);
        if (adapter != null) {
            LogF.d("VisualTourism_log", "更新");
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Decides from list size and total count whether another page exists. With count 25, totalSize
     * is 25/10+1 = 3: pages 1 and 2 with 10 items return true, and page 3 returns false. With
     * count 20, totalSize is 2, so page 2 returns false even with 10 items. With count 0,
     * totalSize is 0, page never equals it, and only the list size decides.
     */
    private boolean isMore(MusicResultBean bean) {
        boolean isMore = bean.list.size() >= 10;
        int totalSize = bean.count % 10 > 0 ? bean.count / 10 + 1 : bean.count / 10;
        if (page == totalSize) {
            isMore = false;
        }
        return isMore;
    }
}
