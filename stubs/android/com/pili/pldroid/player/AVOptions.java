// Stand-in for PLDroidPlayer's com.pili.pldroid.player.AVOptions: a key/value holder for player options.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Object> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }
}
