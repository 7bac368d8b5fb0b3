// Stand-in for Tencent UGC's com.tencent.ugc.TXUGCBase: the licence holder. The app sets no licence
// and the stand-in offers no way to set one, so there is no licence info to report.
package com.tencent.ugc;

import android.content.Context;

public class TXUGCBase {
    private static final TXUGCBase INSTANCE = new TXUGCBase();

    public static TXUGCBase getInstance() {
        return INSTANCE;
    }

    public String getLicenceInfo(Context context) {
        return "";
    }
}
