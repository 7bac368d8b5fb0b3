/*
 * Shows a swipeable pager of route videos, one page per list entry. Each page holds a player, a
 * cover image, a blurred backdrop, a title and a tap area for pause and resume. instantiateItem
 * builds and configures a page, and tags it with its position as view id so destroyItem can find
 * it again. Playback is driven from outside: start(pos, item) loads and plays one page and records
 * it in lastPos, and stop(pos, view) halts another page and restores its cover. destroyItem clears
 * lastPos when the page it names goes away, and the item-checked listener must be set before start
 * is first called.
 */
package com.jalvezo.visualtourism.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.RouteVideoItemBean;
import com.jalvezo.visualtourism.bean.VideoSizeBean;
import com.jalvezo.visualtourism.utils.BlurTransformation;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.LoadingView;
import com.jalvezo.visualtourism.view.ResizableImageView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.List;

public class HotPlayVideoAdapter extends PagerAdapter {

    /**
     * Receives the player, cover and entry of the page that start begins playing, before that
     * page's video path is set.
     */
    public interface OnItemCheckedListener{
        void onItemChecked(PLVideoTextureView player, ResizableImageView cover, RouteVideoItemBean bean);
    }

    /**
     * Backing list; its size is the page count and pager positions index into it directly.
     */
    public List<RouteVideoItemBean> data;
    Context context;
    /**
     * -1 means no page has been started yet, or its page was destroyed. start() and stop() both
     * skip the page whose position equals this value.
     */
    int lastPos = -1;
    OnItemCheckedListener onItemCheckedListener;
    private String log_from = HotPlayVideoAdapter.class.getSimpleName();

    public HotPlayVideoAdapter(List<RouteVideoItemBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        this.onItemCheckedListener = onItemCheckedListener;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.item_hot_video_play_list, container, false);
        // The position becomes the page's view id; destroyItem looks the page up by this id, so
        // ids must stay equal to positions.
        item.setId(position);
        final RouteVideoItemBean bean = data.get(position);
        String url = Utils.getUrl(bean.path);
        PLVideoTextureView player = item.findViewById(R.id.hot_play_video_player);
        AVOptions options = new AVOptions();
        // 快速开播
        options.setInteger("fast-open", 1);
        // 设置播放失败后自动重连次数。
        options.setInteger("open-retry-times", 3);
        // 指定播放类型，得到优化的缓冲机制。
        options.setInteger("prefer-format", 2);
        // 设置播放缓冲区间后，开始播放。
        options.setInteger("cache-buffer-duration", 5000);
        // 设置最大缓存时长
        options.setInteger("max-cache-buffer-duration", 10000);
        // 数据缓冲到当前设置的缓冲路径
        if(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            // Disk caching is switched on only when storage write permission is granted; otherwise
            // no cache directory is set.
            options.setString("cache-dir", Config.CACHE_PATH);
        }
        player.setAVOptions(options);
        // The URL is only registered with the IO cache here, while the video path is set in start,
        // so building a page never begins playback.
        player.addIOCache(url);
        final ResizableImageView videoCover = item.findViewById(R.id.hot_play_video_cover);
        final ImageView blurCover = item.findViewById(R.id.hot_play_video_iv_blur);
        final ImageView bofangImg = item.findViewById(R.id.hot_play_video_bofang_img);
        final LoadingView videoLoading = item.findViewById(R.id.hot_play_video_loading);
        final LinearLayout videoLl = item.findViewById(R.id.hot_play_video_video_holder);
        TextView tv = item.findViewById(R.id.hot_play_video_desc);
        final VideoSizeBean size = bean.size;
        // Videos that Utils.ifFullPlay accepts are cropped to fill the page; others are fitted
        // whole, with a blurred first frame of the same video behind them filling the spare area.
        if(Utils.ifFullPlay(context, size.height, size.width)){
            videoCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            player.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        }else {
            videoCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            player.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
            Glide.with(context).load(url + "?vframe/jpg/offset/0").dontAnimate().transform(new BlurTransformation(MyApplication.context, 25.0F)).into(blurCover);
        }
        tv.setText(bean.title);
        // The cover is the video URL with the vframe query appended, loaded as a still image until
        // rendering starts.
        Glide.with(context).load(Utils.getUrl(url + "?vframe/jpg/offset/0")).into(videoCover);
        videoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the loading view is visible, so a buffering page cannot
                // be toggled; otherwise a tap flips between pause and play, and the play icon
                // shows only while paused.
                if(videoLoading.getVisibility() == View.GONE) {
                    if (player.isPlaying()) {
                        player.pause();
                        bofangImg.setVisibility(View.VISIBLE);
                    } else {
                        player.start();
                        bofangImg.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Inserted at index 0, so page views sit in the container in reverse creation order;
        // lookups go by id, never by index.
        container.addView(item, 0);
        return  item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Finds the page by the id set in instantiateItem, and stops its player before the view is
        // removed.
        View item = container.findViewById(position);
        PLVideoTextureView player = item.findViewById(R.id.hot_play_video_player);
        if(player != null) {
            player.stopPlayback();
        }
        // Clearing lastPos lets start play this position again once the page is rebuilt; otherwise
        // start would skip it as already started.
        if(position == lastPos)
            lastPos = -1;
        container.removeView(item);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    public void start(int pos, View item){
        // The cache directory is pruned on every call, even when the call then does nothing else
        // because the position is already playing.
        Utils.deleteCacheFile(Config.CACHE_PATH, 200);
        // A null item or a position equal to lastPos makes the call a no-op, so repeated calls for
        // the playing page do not restart it.
        if(item != null && pos != lastPos){
            this.lastPos = pos;
            final RouteVideoItemBean bean = data.get(pos);
            String url = Utils.getUrl(bean.path);
            final PLVideoTextureView player = item.findViewById(R.id.hot_play_video_player);
            final ResizableImageView videoCover = item.findViewById(R.id.hot_play_video_cover);
            final ImageView bofangImg = item.findViewById(R.id.hot_play_video_bofang_img);
            final LoadingView loading = item.findViewById(R.id.hot_play_video_loading);
            final ProgressBar progressBar = item.findViewById(R.id.hot_play_video_progress);
            // onItemCheckedListener must be non-null here, and it sees the page before its path is
            // set.
            onItemCheckedListener.onItemChecked(player, videoCover, bean);
            LogF.d("VisualTourism_log", "url = " + url);
            player.setVideoPath(url);
            player.setLooping(true);
            // The info listener drives the overlays: rendering start hides the cover and spinner
            // and shows the progress bar, buffering start pauses and shows the spinner, and
            // buffering end resumes and brings the bar back.
            player.setOnInfoListener(new PLOnInfoListener() {
                @Override
                public void onInfo(int i, int i1) {
                    if(i == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START){
                        videoCover.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else if(i == PLOnInfoListener.MEDIA_INFO_BUFFERING_START){
                        player.pause();
                        loading.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else if(i == PLOnInfoListener.MEDIA_INFO_BUFFERING_END){
                        player.start();
                        loading.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Progress is recomputed only when an info event arrives, not on a timer.
                    // Multiplying before dividing keeps the percentage exact in long arithmetic:
                    // 3000 ms played of 12000 gives 3000 * 100 / 12000 = 25. A duration of zero or
                    // less skips the update.
                    long duration = player.getDuration(); //播放总时长
                    long currentPosition = player.getCurrentPosition();//播放时间
                    if(duration > 0) {
                        int progress = (int) ((currentPosition * 100 / duration));
                        progressBar.setProgress(progress);
                    }//进度条设置
                }
            });
            // The play icon is hidden because playback starts right away; the cover stays until
            // the first frame renders.
            bofangImg.setVisibility(View.GONE);
            player.start();
        }
    }

    public void stop(int pos, View view){
        // The page recorded in lastPos is never stopped here, so only pages other than the last
        // started one are reset, with their cover shown again over the stopped player.
        if(view != null && pos != lastPos){
            final ResizableImageView videoCover = view.findViewById(R.id.hot_play_video_cover);
            final PLVideoTextureView player = view.findViewById(R.id.hot_play_video_player);
            videoCover.setVisibility(View.VISIBLE);
            player.stopPlayback();
        }
    }
}
