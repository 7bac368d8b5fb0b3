/*
 * Data holder for a city with favourite and video counts; the constructor fills strings with empty
 * values and numbers with zero, leaves videoList null, and toString prints only id and name.
 */
package com.jalvezo.visualtourism.bean;

public class CityBean extends BaseBean {
    public String id;
    public String name;
    public Boolean isFavorite;
    public int favoriteCount;
    public int videoCount;
    public VideoResultBean videoList;
    public String createTime;

    public CityBean() {
        id = "";
        name = "";
        isFavorite = false;
        favoriteCount = 0;
        videoCount = 0;
        createTime = "";
    }

    @Override
    public String toString() {
        return "AdBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
