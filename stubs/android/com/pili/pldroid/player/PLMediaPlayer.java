// Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLMediaPlayer: a renderer that decodes nothing.
// It reads the source's duration and size from the file, keeps the playing state and position on
// the clock, and calls the listeners on the main looper as a player would: prepared and size once the
// source is read, rendering start on the first start, completion at the end when not looping.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;

import java.io.IOException;

public class PLMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private PlayerState state = PlayerState.IDLE;
    private boolean looping;
    private boolean startWhenPrepared;
    private boolean renderingStarted;
    private long duration;
    private long position;
    private long playStartedAt;
    // Bumped whenever the source is dropped, so a late answer for an old source is ignored.
    private int generation;
    /**
     * The surface is only kept and nothing is ever drawn to it, unlike the real player, which
     * renders the decoded video onto its surface.
     */
    private Surface surface;

    private PLOnPreparedListener onPreparedListener;
    private PLOnInfoListener onInfoListener;
    private PLOnCompletionListener onCompletionListener;
    /**
     * This stub never reports an error or a finished seek, so the error and seek-complete
     * listeners are stored but never called, while the real player calls them.
     */
    private PLOnErrorListener onErrorListener;
    private PLOnSeekCompleteListener onSeekCompleteListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.PLAYING) {
                return;
            }
            if (looping) {
                position = 0;
                playStartedAt = SystemClock.uptimeMillis();
                handler.postDelayed(this, duration);
            } else {
                position = duration;
                state = PlayerState.COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        }
    };

    /**
     * The context and AVOptions are ignored here, whereas the real PLMediaPlayer applies the
     * options it is given when it opens the source.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setDataSource(String path) throws IOException {
        reset();
        this.path = path;
    }

    public void prepareAsync() {
        if (path == null) {
            return;
        }
        state = PlayerState.PREPARING;
        final int gen = generation;
        final String source = path;
        final long askedAt = SystemClock.uptimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PLMediaFile info = new PLMediaFile(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation) {
                            prepared(info, (int) (SystemClock.uptimeMillis() - askedAt));
                        }
                    }
                });
            }
        }, "PLMediaPlayer-prepare").start();
    }

    private void prepared(PLMediaFile info, int preparedTime) {
        duration = info.getDurationMs();
        state = PlayerState.PREPARED;
        if (onVideoSizeChangedListener != null && info.getVideoWidth() > 0 && info.getVideoHeight() > 0) {
            onVideoSizeChangedListener.onVideoSizeChanged(info.getVideoWidth(), info.getVideoHeight());
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(preparedTime);
        }
        if (startWhenPrepared && state == PlayerState.PREPARED) {
            startWhenPrepared = false;
            play();
        }
    }

    public void start() {
        if (state == PlayerState.IDLE) {
            if (path != null) {
                startWhenPrepared = true;
                prepareAsync();
            }
        } else if (state == PlayerState.PREPARING) {
            startWhenPrepared = true;
        } else if (state == PlayerState.COMPLETED) {
            position = 0;
            play();
        } else if (state != PlayerState.PLAYING) {
            play();
        }
    }

    private void play() {
        state = PlayerState.PLAYING;
        playStartedAt = SystemClock.uptimeMillis();
        if (!renderingStarted) {
            renderingStarted = true;
            final int gen = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation && onInfoListener != null) {
                        onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
        handler.removeCallbacks(reachEnd);
        if (duration > 0) {
            handler.postDelayed(reachEnd, duration - position);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (state == PlayerState.PLAYING) {
            position = getCurrentPosition();
            state = PlayerState.PAUSED;
            handler.removeCallbacks(reachEnd);
        }
    }

    public void stop() {
        reset();
    }

    public void release() {
        reset();
        path = null;
        surface = null;
    }

    private void reset() {
        generation++;
        handler.removeCallbacks(reachEnd);
        state = PlayerState.IDLE;
        startWhenPrepared = false;
        renderingStarted = false;
        position = 0;
        duration = 0;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The position is clock time since play began, capped at the duration, not the decoder's
     * position as in the real player.
     */
    public long getCurrentPosition() {
        if (state != PlayerState.PLAYING) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - playStartedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
