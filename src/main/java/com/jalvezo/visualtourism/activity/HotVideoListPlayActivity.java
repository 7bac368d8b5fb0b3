/*
 * Plays route videos one per page in a vertical pager, starting at the "hotVideoPos" index of the
 * "hotVideoList" extra. The page transformer drives playback: when the selected page reaches
 * offset 0 it stops the page last started and starts the new one through the adapter, relying on
 * each page view's id being its adapter position. The adapter reports the current player, cover
 * and bean through OnItemCheckedListener, and the lifecycle methods use those to resume, pause and
 * stop playback.
 */
package com.jalvezo.visualtourism.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.HotPlayVideoAdapter;
import com.jalvezo.visualtourism.bean.RouteVideoItemBean;
import com.jalvezo.visualtourism.view.ResizableImageView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotVideoListPlayActivity extends BaseActivity {
    VerticalViewPager verticalViewPager;
    RelativeLayout back;
    List<RouteVideoItemBean> videoList;
    HotPlayVideoAdapter adapter;
    /**
     * Page chosen by onPageSelected; -1 until the first selection or the first transform of page
     * 0.
     */
    int activePage = -1;
    /**
     * Position of the page last passed to adapter.start, used as a view id to find that page again
     * before stopping it.
     */
    int activeVideo = -1;
    int position;

    /**
     * Set only by onItemCheckedListener, so playVideo, pauseVideo and stopVideo do nothing until
     * the adapter has reported a player.
     */
    PLVideoTextureView activePlayer;
    ResizableImageView activeCover;
    RouteVideoItemBean activeBean;

    private HotPlayVideoAdapter.OnItemCheckedListener onItemCheckedListener = new HotPlayVideoAdapter.OnItemCheckedListener() {
        @Override
        public void onItemChecked(PLVideoTextureView player, ResizableImageView cover, RouteVideoItemBean bean) {
            activePlayer = player;
            activeCover = cover;
            activeBean = bean;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_play_video_list);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        videoList = (List<RouteVideoItemBean>) getIntent().getSerializableExtra("hotVideoList");
        position = getIntent().getIntExtra("hotVideoPos", 0);
        // A missing extra becomes an empty list so the adapter always gets a non-null list.
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        initView();
    }

    private void initView() {
        verticalViewPager = findViewById(R.id.hot_play_video_list_vvp);
        adapter = new HotPlayVideoAdapter(videoList, HotVideoListPlayActivity.this);
        adapter.setOnItemCheckedListener(onItemCheckedListener);
        verticalViewPager.setAdapter(adapter);
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                activePage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        verticalViewPager.setPageTransformer(false, ((page, position) -> {
            // Before any selection, the first transform of the page with id 0 starts it, so the
            // first video plays without a page change.
            if (activePage == -1 && page.getId() == 0) {
                activePage = 0;
                adapter.start(activePage, page);
                activeVideo = activePage;
            }
            // Offset 0 means the page is fully centred; the previous video, found by id
            // activeVideo, is stopped before this one starts.
            if (page.getId() == activePage && position == 0) {
                if (activeVideo != -1) {
                    View old = verticalViewPager.findViewById(activeVideo);
                    adapter.stop(activePage, old);
                }
                adapter.start(activePage, page);
                activeVideo = activePage;
            }
        }));
        // Jumps without animation; the resulting selection and transform calls start the video at
        // that position.
        verticalViewPager.setCurrentItem(position, false);
        back = findViewById(R.id.hot_play_video_iv_back);
        back.setOnClickListener(view -> finish());
    }
//正常播放
    private void playVideo() {
        // Hides the cover before starting so the video surface is visible; a player already
        // playing is left untouched.
        if (activePlayer != null && activeCover != null && !activePlayer.isPlaying()) {
            activeCover.setVisibility(View.GONE);
            activePlayer.start();
        }
    }
//暂停
    private void pauseVideo() {
        if (activePlayer != null && activeCover != null && activePlayer.isPlaying()) {
            activePlayer.pause();
        }
    }
//停止
    private void stopVideo() {
        // adapter.stop leaves the page it last started alone, so the active player is stopped
        // here directly.
        if (activePlayer != null) {
            activePlayer.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeIsUp) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped when the activity is destroyed, after which events are unregistered.
        stopVideo();
        EventBus.getDefault().unregister(this);
    }
}
