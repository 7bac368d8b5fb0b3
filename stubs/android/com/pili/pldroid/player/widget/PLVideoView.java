// Stand-in for PLDroidPlayer's com.pili.pldroid.player.widget.PLVideoView: a video view that renders
// nothing; its state and listeners come from PLVideoFrame (the shared part) and the PLMediaPlayer
// stand-in.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PLVideoView extends PLVideoFrame {
    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
