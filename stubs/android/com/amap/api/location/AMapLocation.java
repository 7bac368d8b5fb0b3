// Stand-in for AMap location's com.amap.api.location.AMapLocation: a fix (a Location) with its city,
// province and address, or a failed locate (a non-zero error code, at 0,0 with no place).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String city = "";
    private String province = "";
    private String address = "";
    private int errorCode = 0;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setError(int code) {
        errorCode = code;
    }

    void setPlace(String city, String province, String address) {
        this.city = city;
        this.province = province;
        this.address = address;
    }

    @Override
    public String toString() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#province=" + province
                + "#city=" + city + "#address=" + address;
    }
}
