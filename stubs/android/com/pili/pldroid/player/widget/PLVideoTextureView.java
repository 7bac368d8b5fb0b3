// Stand-in for PLDroidPlayer's com.pili.pldroid.player.widget.PLVideoTextureView: a video view that
// renders nothing; its state and listeners come from PLVideoFrame (the shared part) and the
// PLMediaPlayer stand-in. Adds the IO cache list, the player state and the error listener.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PlayerState;

import java.util.ArrayList;
import java.util.List;

public class PLVideoTextureView extends PLVideoFrame {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final List<String> ioCache = new ArrayList<>();

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addIOCache(String url) {
        ioCache.add(url);
    }

    public PlayerState getPlayerState() {
        return playerState();
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        setErrorListener(listener);
    }
}
