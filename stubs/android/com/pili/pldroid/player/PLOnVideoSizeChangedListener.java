// Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnVideoSizeChangedListener: video size known.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
