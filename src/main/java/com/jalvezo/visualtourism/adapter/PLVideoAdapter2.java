/*
 * Pages a list of videos in a ViewPager, one full-screen player page per item. instantiateItem
 * inflates a page, sets its player options, cover or blurred backdrop, binds the user and
 * description views, and wires the tap and long-press handlers. The host then calls start() for
 * the page that became current and stop() for pages that left it. Only start() sets a video path
 * and begins playback. Each page gets its position as its view id, which destroyItem uses to find
 * it again, and every live VideoUserInfoView is kept in a list so follow-state changes reach all
 * instantiated pages.
 */
package com.jalvezo.visualtourism.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.bean.VideoSizeBean;
import com.jalvezo.visualtourism.utils.BlurTransformation;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.LoadingView;
import com.jalvezo.visualtourism.view.ResizableImageView;
import com.jalvezo.visualtourism.view.VideoDescriptionView;
import com.jalvezo.visualtourism.view.VideoUserInfoView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;

public class PLVideoAdapter2 extends PagerAdapter {
    /**
     * Backing list, held by reference from the constructor; removeData and changeFavoriteState
     * change it in place.
     */
    public List<VideoItemBean> mDatas = new ArrayList<>();
    Context context;

    /**
     * Limits the network-error toast to once per start() call: start resets it to true and the
     * error listener clears it after showing the toast.
     */
    boolean showNetErrToast = true;
    OnItemCheckedListener onItemCheckedListener;
    OnshowOperationLayoutListener onshowOperationLayoutListener;
    addNotInWifiStateListener notInWifiStateListener;
    public Handler OnCommentHandler;
    public VideoUserInfoView.OnShowShareDialogListener onShowShareDialogListener;

    /**
     * Reassigned by instantiateItem, start and setAvatarClickDisable, so it points at whichever
     * page was handled last rather than a fixed page.
     */
    VideoUserInfoView userInfoView;
    VideoDescriptionView descriptionView;
    /**
     * The VideoUserInfoView of every page currently instantiated; added in instantiateItem and
     * removed in destroyItem.
     */
    List<VideoUserInfoView> userInfoViews = new ArrayList<>();

    /**
     * Position last passed to start(); -1 means none yet, or its page was destroyed. start() and
     * stop() both do nothing for this position.
     */
    int lastPos = -1;
    private String log_from = PLVideoAdapter2.class.getSimpleName();

    public PLVideoAdapter2(List<VideoItemBean> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
    }

    /**
     * 其他地方的收藏状态改变，本adapter更新数据
     * @param id
     * @param status
     */
    public void changeFavoriteState(String id,boolean status)
    {
        // Updates every item whose id matches, so duplicates all change; only the bean is updated,
        // and views already shown are not redrawn here.
        for (VideoItemBean itemBean:mDatas) {
            if(itemBean.id.equals(id))
            {
                itemBean.setFavorite(status);
            }
        }
    }
    public void changeVisibleItemFollowedState(FollowStateChangeBean followStateChangeBean)
    {
        // Reaches only pages still instantiated, since destroyItem drops their views from this
        // list.
        for (VideoUserInfoView userInfoView:userInfoViews) {
            userInfoView.onFollowStateChange(followStateChangeBean);
        }
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.pl_video_item2, container, false);
        // The position doubles as the view id so destroyItem can find this page again with
        // container.findViewById(position).
        view.setId(position);
        VideoItemBean bean = mDatas.get(position);
        if(bean == null)
            LogF.d(log_from,"bean is null position = "+position);
        else
            LogF.d(log_from,"item bean = "+bean.toString());
        String url = Utils.getUrl(bean.path);

        final PLVideoTextureView player = view.findViewById(R.id.pl_item_player);

        AVOptions options = new AVOptions();
        options.setInteger("fast-open", 1);
        options.setInteger("prefer-format", 2);
        options.setInteger("cache-buffer-duration", 1000 * 5);//当前视频已经缓存的大小
        options.setInteger("max-cache-buffer-duration", 1000 * 10);//最大缓存
        // The disk cache directory is only set when external-storage write permission is granted;
        // otherwise the player gets no cache-dir option.
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            options.setString("cache-dir", Config.CACHE_PATH);
        }
        player.setAVOptions(options);
        player.addIOCache(url);

        final ResizableImageView cover = view.findViewById(R.id.pl_item_cover);
        final ImageView blurView = view.findViewById(R.id.pl_item_iv_blur);
        final ImageView play_icon = view.findViewById(R.id.pl_item_bofang_img);
        final ProgressBar bar = view.findViewById(R.id.pl_item_progress);
        final LoadingView loadingView = view.findViewById(R.id.pl_item_loading);

        VideoSizeBean videoSizeBean = bean.videoSize;
        // Chooses between filling the screen (center-crop cover, paved player) and fitting the
        // video inside it, in which case a blurred still taken from the same URL fills the space
        // behind.
        if (Utils.ifFullPlay(context,videoSizeBean.height,videoSizeBean.width))
        {
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            player.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        }else
        {
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            player.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
            Glide.with(context).load(url + "?vframe/jpg/offset/0").dontAnimate().transform(new BlurTransformation(MyApplication.context,25)).into(blurView);
        }
        Glide.with(context).load(Utils.getUrl(url + "?vframe/jpg/offset/0")).into(cover);
        userInfoView = view.findViewById(R.id.pl_item_videouser);
        descriptionView = view.findViewById(R.id.pl_item_videodesc);
        // These listeners are copied when the page is inflated, so they must be assigned on the
        // adapter before pages are created to reach them.
        userInfoView.OnCommentHandler = OnCommentHandler;
        userInfoView.setOnShowShareDialogListener(onShowShareDialogListener);
        userInfoView.setVideoItemBean(bean);
        descriptionView.setVideoItemBean(bean);

        LinearLayout video_holder = view.findViewById(R.id.pl_item_video_holder);
        video_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //暂停播放
                LogF.d("VisualTourism_log","player state = "+player.getPlayerState());
                // While reconnecting, the loading view's visibility stands in for a play flag:
                // visible means it was trying to play, so a tap pauses it. A tap in any state
                // other than the four checked is ignored.
                if(player.getPlayerState() == PlayerState.RECONNECTING)
                {
                    if (loadingView.getVisibility() == View.VISIBLE){
                        player.pause();
                        play_icon.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }else {
                        player.start();
                        play_icon.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }else if(player.getPlayerState() == PlayerState.PLAYING){
                    player.pause();
                    play_icon.setVisibility(View.VISIBLE);
                }else if (player.getPlayerState() == PlayerState.PAUSED){
                    player.start();
                    play_icon.setVisibility(View.GONE);
                }else if (player.getPlayerState() == PlayerState.PREPARED){
                    player.start();
                    play_icon.setVisibility(View.GONE);
                }
            }
        });

        video_holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onshowOperationLayoutListener.showOperationLayout();
                // Returning true consumes the long press, so the click toggle above does not also
                // fire.
                return true;
            }
        });
        userInfoViews.add(userInfoView);
        container.addView(view,0);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, which removeData relies on to rebuild pages after a deletion.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Looks the page up by the position id set in instantiateItem rather than using the passed
        // object.
        View view = container.findViewById(position);
        PLVideoTextureView videoTextureView = view.findViewById(R.id.pl_item_player);

        VideoUserInfoView videoUserInfoView = view.findViewById(R.id.pl_item_videouser);

        if(videoUserInfoView != null)
            userInfoViews.remove(videoUserInfoView);

        if(videoTextureView != null)
            videoTextureView.stopPlayback();
        // Resetting lastPos lets start() play this position again once its page is recreated.
        if(position == lastPos)
            lastPos = -1;

        container.removeView(view);
    }

    public void start(int position,View view)
    {
        //清除文件
        Utils.deleteCacheFile(Config.CACHE_PATH, 200);
        // A repeat call for the current position does nothing beyond the cache cleanup, so the
        // playing video is not restarted.
        if(view != null && position != lastPos)
        {
            showNetErrToast = true;
            lastPos = position;
            VideoItemBean bean = mDatas.get(position);
            userInfoView = view.findViewById(R.id.pl_item_videouser);
            String url;
            url = Utils.getUrl(bean.path);
            final PLVideoTextureView player = view.findViewById(R.id.pl_item_player);
            final ResizableImageView cover = view.findViewById(R.id.pl_item_cover);
            final ImageView play_icon = view.findViewById(R.id.pl_item_bofang_img);
            final ProgressBar bar = view.findViewById(R.id.pl_item_progress);
            final LoadingView loadingView = view.findViewById(R.id.pl_item_loading);
            // onItemCheckedListener must be set before the first start(); it receives this page's
            // views before the path is set.
            onItemCheckedListener.onItemChecked(player,cover,bean,play_icon, userInfoView);

            LogF.d("VisualTourism_log","video path = "+url+", id = "+bean.id);
            player.setVideoPath(url);
            player.setLooping(true);
            // The first argument is the info code; only three codes change the UI, but every info
            // event also refreshes the progress bar.
            player.setOnInfoListener((i, i1) -> {

                // 3: video rendering started
                if (i == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START){
                    cover.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    bar.setVisibility(View.VISIBLE);
                }
                else {
                    if (i == PLOnInfoListener.MEDIA_INFO_BUFFERING_START){
                        //开始缓冲
                        player.pause();
                        loadingView.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.GONE);
                    }
                    else if (i == PLOnInfoListener.MEDIA_INFO_BUFFERING_END){
                        //缓存结束
                        player.start();
                        loadingView.setVisibility(View.GONE);
                        bar.setVisibility(View.VISIBLE);
                    }
                }

                long duration = player.getDuration();
                long currentPosition = player.getCurrentPosition();

                // Skipping zero avoids dividing before the duration is known; the long arithmetic
                // keeps 100 * position from overflowing, e.g. position 15000 of duration 60000
                // gives 25.
                if (duration != 0){
                    bar.setProgress((int) (100 * currentPosition / duration));
                }
            });
            player.setOnErrorListener(code -> {
                LogF.d("VisualTourism_log","error code = "+code);
                // -3: IO error
                if (code == -3 && showNetErrToast){
                    // The toast shows only when the device also reports no network connection, so
                    // IO errors while connected are only logged.
                    if(!Utils.isNetworkConnected(context))
                    {
                        ToastUtils.s(context,"网络错误，请检查您的网络连接");
                        showNetErrToast = false;
                    }
                }
                return false;
            });
            // Playback starts here unless the device is off wifi, Utils.getPlayVideoOperation
            // returns false and Utils.showNIWDialog is set; in that case the host's dialog is
            // shown, the play icon stays visible and the player is not started.
            if (!Utils.isWifi(context) && !Utils.getPlayVideoOperation(context) && Utils.showNIWDialog){
                notInWifiStateListener.showNotInWifiDialog();
                play_icon.setVisibility(View.VISIBLE);
            }else {
                play_icon.setVisibility(View.GONE);
                player.start();
            }
        }
    }

    public void stop(int position, View view)
    {
        if(view != null && position != lastPos)
        {
            View cover = view.findViewById(R.id.pl_item_cover);
            // Restores the cover so the page shows a still again, then releases playback.
            cover.setVisibility(View.VISIBLE);
            PLVideoTextureView player = view.findViewById(R.id.pl_item_player);
            player.stopPlayback();
        }
    }

    /**
     * 设置头像为不可点击
     */
    public void setAvatarClickDisable(View view){
        // setAvatarClickDisable, hideLocation and hideAd act only on the page view passed in, and
        // each also overwrites the shared userInfoView or descriptionView field.
        userInfoView = view.findViewById(R.id.pl_item_videouser);
        userInfoView.setAvatarIfCanClick(false);
    }
    /**
     * 隐藏位置
     */
    public void hideLocation(View view)
    {
        descriptionView = view.findViewById(R.id.pl_item_videodesc);
        descriptionView.hideLocation();
    }
    /**
     * 隐藏广告
     */
    public void hideAd(View view)
    {
        descriptionView = view.findViewById(R.id.pl_item_videodesc);
        descriptionView.hideAd();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    public void removeData(int position){
        // Items after the removed one shift down by one; notifyDataSetChanged then rebuilds all
        // pages because getItemPosition returns POSITION_NONE.
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener){
        this.onItemCheckedListener = onItemCheckedListener;
    }
    public void setOnshowOperationLayoutListener(OnshowOperationLayoutListener onshowOperationLayoutListener)
    {
        this.onshowOperationLayoutListener = onshowOperationLayoutListener;
    }
    public void setNotInWifiStateListener(addNotInWifiStateListener l){notInWifiStateListener = l;}
    /**
     * Called from start() with the newly current page's player, cover, bean, play icon and user
     * view.
     */
    public interface OnItemCheckedListener{
        void onItemChecked(PLVideoTextureView item, ResizableImageView cover, VideoItemBean bean, ImageView play_icon, VideoUserInfoView userInfoView);
    }
    /**
     * Triggered by a long press anywhere on the video area.
     */
    public interface OnshowOperationLayoutListener{
        void showOperationLayout();
    }
    /**
     * Asked to show a prompt when start() holds back playback off wifi.
     */
    public interface addNotInWifiStateListener{
        void showNotInWifiDialog();
    }
}
