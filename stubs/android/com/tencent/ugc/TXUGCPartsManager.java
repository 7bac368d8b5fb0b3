// Stand-in for Tencent UGC's com.tencent.ugc.TXUGCPartsManager: the recorded parts. Nothing can be
// recorded without a licence, so there are none.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> parts = new ArrayList<>();

    public int getDuration() {
        return 0;
    }

    public List<String> getPartsPathList() {
        return new ArrayList<>(parts);
    }

    public void deleteLastPart() {
        if (!parts.isEmpty()) {
            parts.remove(parts.size() - 1);
        }
    }

    public void deleteAllParts() {
        parts.clear();
    }
}
