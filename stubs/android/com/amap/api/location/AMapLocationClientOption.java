// Stand-in for AMap location's com.amap.api.location.AMapLocationClientOption: the options a locate
// is asked with (kept; the stand-in's fix does not depend on them).
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * Only Battery_Saving exists here, while the library's mode enum also has a high-accuracy mode
     * and a device-sensors mode.
     */
    public enum AMapLocationMode {
        Battery_Saving
    }

    public enum AMapLocationPurpose {
        SignIn
    }

    private AMapLocationMode locationMode;
    private AMapLocationPurpose locationPurpose;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        onceLocationLatest = latest;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        locationPurpose = purpose;
        return this;
    }
}
