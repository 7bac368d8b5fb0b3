// Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnCompletionListener: end of playback.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
