/*
 * Wraps the CityBean held in cityByName, with plain accessors and a toString that prints that
 * bean.
 */
package com.jalvezo.visualtourism.bean;

public class CityVideoListResponse extends BaseResponse {
    public CityBean cityByName;

    public CityBean getCityByName() {
        return cityByName;
    }

    public void setCityByName(CityBean cityByName) {
        this.cityByName = cityByName;
    }

    @Override
    public String toString() {
        return "CityVideoListResponse{" +
                "cityByName=" + cityByName +
                '}';
    }
}
