/*
 * Wraps one looping PLMediaPlayer with its own view, either a TextureView or a SurfaceView chosen
 * at construction, and turns player callbacks into status strings for a single listener. The
 * view's surface callbacks attach the surface to the player when it appears and detach it when it
 * goes away, so the view can leave and rejoin layouts while the player lives on. Ready, render
 * start and video size are remembered, so a listener bound after they happened still receives
 * them. Preparing a new path resets that state and drops the listener, so callers bind their
 * listener after calling prepareAsync.
 */
package com.jalvezo.visualtourism.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.IOException;

//核心播放器代码，支持两种surface
public class VisionVideoPlayer {
    private final String TAG = "VisionVideoPlayer";
    private PLMediaPlayer player;
    private String path = "";
    private int width = 0, height = 0;
    /**
     * Set by the prepared and render-start callbacks and cleared when a new path is prepared; used
     * to replay those events to a late listener.
     */
    private Boolean isReady = false,isRender = false;
    /**
     * Read only by initSurface during construction, so changing it later does not switch the view
     * that was created; the view not chosen stays null.
     */
    public Boolean useTextureView = false;
    public SurfaceView surfaceView = null;
    public TextureView textureView = null;
    /**
     * Status strings passed to onStatusChanged; every call in this class passes 0 as the time
     * point.
     */
    public static String READY = "ready";
    public static String RENDER_START = "render_start";
    public static String BUFFER_START = "buffer_start";
    public static String BUFFER_END = "buffer_end";

    VisionVideoPlayer(boolean useTextureView) {
        this.useTextureView = useTextureView;
        // The surface callbacks read player only when they fire, which is after the view is
        // attached, by which time init has created the player.
        initSurface();
        init();
    }

    //二选一：TextureView 或 SurfaceView
    private void initSurface() {
        if (useTextureView) {
            textureView = new TextureView(MyApplication.context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    Log.d(TAG, "surfaceSizeChanged path = " + path);
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface,int imgWidth, int imgHeight) {
                    Log.d(TAG, "surfaceCreated path = " + path);
                    if (surface != null) {
                        // A new Surface is wrapped around the SurfaceTexture each time it becomes
                        // available.
                        player.setSurface(new Surface(surface));
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Log.d(TAG, "surfaceDestroyed path = " + path);
                    player.setSurface(null);
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // the player no longer draws to it.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        } else {
            surfaceView = new SurfaceView(MyApplication.context);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    Surface surface = surfaceHolder.getSurface();
                    Log.d(TAG, "surfaceCreated path = " + path);
                    if (surface != null) {
                        player.setSurface(surface);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    Log.d(TAG, "surfaceDestroyed path = " + path);
                    player.setSurface(null);
                }
            });
        }
    }

    private void init() {
        String cachePath = MyApplication.context.getExternalCacheDir().getAbsolutePath() + "/video";
        AVOptions options = new AVOptions();
        options.setInteger("open-retry-times", 5);
        // 1 -> enable, 0 -> disable
        options.setInteger("fast-open", 1);
        options.setInteger("open-retry-times", 3);
        options.setInteger("prefer-format",2);
        // The cache directory is passed only when write access to external storage is already
        // granted; otherwise no cache-dir option is set.
        if (MyApplication.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            options.setString("cache-dir", Config.CACHE_PATH);
        }

        player = new PLMediaPlayer(MyApplication.context, options);
        // With looping on, playback restarts at the end instead of stopping.
        player.setLooping(true);

        player.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                Log.d(TAG, "ready path = " + path);
                // Kept so setOnStatusChangedListener can replay READY to a listener bound after
                // this point.
                isReady = true;
                if (onStatusChangedListener != null) {
                    onStatusChangedListener.onStatusChanged(READY, 0);
                }
            }
        });
        player.setOnSeekCompleteListener(new PLOnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                // Any completed seek leaves playback paused; start must be called again to resume.
                player.pause();
            }
        });
        player.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int w, int h) {
                // Stored so a listener bound later gets the size on binding; that replay is
                // skipped while either side is still 0.
                width = w;
                height =h;
                if(onStatusChangedListener != null){
                    onStatusChangedListener.onSizeChanged(w,h);
                }
            }
        });
        player.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Info codes other than these three are ignored, and only render start is
                // remembered for replay.
                switch (what) {
                    // Each event gives the listener its own status: 3 RENDER_START, 701
                    // BUFFER_START, 702 BUFFER_END.
                    case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START: // 开始渲染
                        isRender = true;
                        if (onStatusChangedListener != null) {
                            onStatusChangedListener.onStatusChanged(RENDER_START, 0);
                        }
                        break;
                    case PLOnInfoListener.MEDIA_INFO_BUFFERING_START: // 开始缓冲
                    if (onStatusChangedListener != null) {
                        onStatusChangedListener.onStatusChanged(BUFFER_START, 0);
                    }
                    break;
                    case PLOnInfoListener.MEDIA_INFO_BUFFERING_END: // 缓冲结束
                    if (onStatusChangedListener != null) {
                        onStatusChangedListener.onStatusChanged(BUFFER_END, 0);
                    }
                }
            }
        });
        player.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int code) {
                // Errors are only logged; no status reaches the listener.
                LogF.d("VisualTourism_log", "player err code = " + code);
                return false;
            }
        });
    }


    /**
     * The single listener, replaced by each setOnStatusChangedListener call and cleared by
     * prepareAsync when the path changes.
     */
    private OnStatusChangedListener onStatusChangedListener;

    /**
     * onSizeChanged carries the video size as reported by the player; onStatusChanged carries one
     * of the status constants above.
     */
    public interface OnStatusChangedListener {
        public void onStatusChanged(String status, int timepoint);

        public void onSizeChanged(int width, int height);
    }

    /**
     * 绑定回调，绑定时会补发已有的尺寸、ready 和 render_start 状态
     */
    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener){
        this.onStatusChangedListener = onStatusChangedListener;
        // Replays go in the order size, READY, RENDER_START; passing null only clears the listener
        // and replays nothing.
        if(width!=0&&height!=0&&onStatusChangedListener!=null){
            onStatusChangedListener.onSizeChanged(width,height);
        }
        if(isReady&&onStatusChangedListener!=null){
            onStatusChangedListener.onStatusChanged(READY, 0);
        }
        if(isRender&&onStatusChangedListener!=null){
            onStatusChangedListener.onStatusChanged(RENDER_START, 0);
        }
    }

    public void start() {
        Log.d(TAG, "start "+path);
        // Forwarded directly without checking isReady.
        player.start();
    }

    public void stop() {
        player.stop();
    }
    public void pause(){
        player.pause();
    }

    public boolean isPlaying() {
        if(player!=null) {
            return player.isPlaying();
        }
        return  false;
    }

    //准备视频，同一路径不会重复准备
    public void prepareAsync(String videoPath) throws IOException {
        // Calling again with the current path does nothing and keeps the listener and flags, e.g.
        // a second prepareAsync("a.mp4") only logs, so a pooled player reused for the same video
        // keeps playing.
        if (this.path.equals(videoPath)) {
            Log.d(TAG, "path same");
        } else {
            this.path = videoPath;
            isReady = false;
            isRender = false;
            // Cleared so events from the new video do not reach a listener bound for the old one;
            // callers rebind after this call.
            onStatusChangedListener = null;
            // setDataSource's IOException propagates to the caller; VisionVideoHelper catches and
            // prints it.
            player.setDataSource(videoPath);
            player.prepareAsync();
        }
    }

}
