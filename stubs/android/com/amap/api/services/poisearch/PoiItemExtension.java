// Stand-in for AMap search's com.amap.api.services.poisearch.PoiItemExtension: a POI's opening time
// and rating ("" when none).
package com.amap.api.services.poisearch;

public class PoiItemExtension {
    private final String opentime;
    private final String rating;

    public PoiItemExtension(String opentime, String rating) {
        this.opentime = opentime;
        this.rating = rating;
    }

    public String getmRating() {
        return rating;
    }
}
