/*
 * Stores a type string and a coordinate list where element 0 is read as longitude and element 1 as
 * latitude; an empty list makes both getters return 0, and toString goes through the same getters.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class LocationBean extends BaseBean {

    public String type;
    public List<Float> coordinates;

    public Float getLatitude() {

        if (coordinates.size() > 0) {
            return coordinates.get(1);
        }
        return 0f;

    }


    public Float getLongitude() {
        if (coordinates.size() > 0) {
            return coordinates.get(0);
        }
        return 0f;
    }

    @Override
    public String toString() {
        return "LocationBean{" +
                "lat='" + getLatitude() + "'" +
                "lot='" + getLongitude() + "'" +
                '}';
    }

}
