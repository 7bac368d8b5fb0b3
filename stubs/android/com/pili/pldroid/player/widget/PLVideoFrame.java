// Not an SDK class: the shared part of the stand-ins for PLDroidPlayer's PLVideoView and
// PLVideoTextureView. A FrameLayout that keeps the options, path, looping and aspect ratio, opens a
// PLMediaPlayer stand-in for the path and hands the listeners the code sets on to it.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;

import java.io.IOException;

abstract class PLVideoFrame extends FrameLayout {
    private AVOptions options = new AVOptions();
    private PLMediaPlayer player;
    private String path;
    private boolean looping;
    private int aspectRatio;
    private PLOnInfoListener onInfoListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;

    PLVideoFrame(Context context) {
        super(context);
    }

    PLVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PLVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    private void open() {
        if (player != null) {
            player.release();
        }
        player = new PLMediaPlayer(getContext(), options);
        player.setLooping(looping);
        player.setOnInfoListener((what, extra) -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(what, extra);
            }
        });
        player.setOnCompletionListener(() -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        player.setOnErrorListener(code -> onErrorListener != null && onErrorListener.onError(code));
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            // The stand-in's setDataSource only records the path.
        }
        player.prepareAsync();
    }

    public void start() {
        if (player == null && path != null) {
            open();
        }
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    PlayerState playerState() {
        return player == null ? PlayerState.IDLE : player.getPlayerState();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * The ratio is stored and a layout is requested, but nothing here measures by it, whereas the
     * real video views fit or fill the picture by this mode.
     */
    public void setDisplayAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    void setErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }
}
