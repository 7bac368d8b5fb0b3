/*
 * Plain holder for a geo record typed POI or CITY, carrying optional city and poi beans; no field
 * gets a default.
 */
package com.jalvezo.visualtourism.bean;

public class GeoBean extends BaseBean {

    public enum GeoType {
        POI,
        CITY;
        GeoType() {
        }
    }

    public String id;
    public String userId;
    public GeoType type;
    public String value;
    public String createTime;
    public CityBean city;
    public PoiBean poi;
}
