// Stand-in for PLDroidPlayer's com.pili.pldroid.player.PlayerState: the player's states.
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    COMPLETED,
    RECONNECTING
}
