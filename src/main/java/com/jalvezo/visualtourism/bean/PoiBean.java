/*
 * Describes one place with its names, region codes, contact data, rating, cost, favourite state,
 * counts, photos and its own VideoResultBean and LocationBean; every field is public and written
 * directly, since no setters exist, and toString prints only id and name.
 */
package com.jalvezo.visualtourism.bean;

import java.util.ArrayList;
import java.util.List;

public class PoiBean extends BaseBean {
    public String id = "";
    public String amapId = "";
    public String name = "";
    public String address = "";
    public String typeCode = "";
    public String type = "";
    public String tags = "";
    public String telephone = "";
    public String provinceCode = "";
    public String provinceName = "";
    public String cityCode = "";
    public String cityName = "";
    public String districtCode = "";
    public String districtName = "";
    /**
     * location and videoList are the only fields with no initial value, so they stay null until
     * assigned; every other field starts as an empty string, zero, false or an empty list.
     */
    public LocationBean location;
    public Float rating = 0f;
    public Float cost = 0f;
    public Boolean isFavorite = false;
    public int favoriteCount = 0;
    public int videoCount = 0;
    public VideoResultBean videoList;
    public List<String> photos = new ArrayList<>();
    public String createTime = "";

    @Override
    public String toString() {
        return "AdBean{" +
                "id='" + id + "'" +
                ", name='" + name + "'" +
                '}';
    }
}
