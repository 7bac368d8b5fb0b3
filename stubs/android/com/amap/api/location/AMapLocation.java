// Stand-in for AMap location's com.amap.api.location.AMapLocation: a fix (a Location) with its city,
// province and address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String city = "";
    private String province = "";
    private String address = "";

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
