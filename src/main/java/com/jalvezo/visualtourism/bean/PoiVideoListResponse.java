/*
 * Wraps one PoiBean in the poiById field of a BaseResponse subclass, with a getter, a setter and a
 * toString that prints that bean.
 */
package com.jalvezo.visualtourism.bean;

public class PoiVideoListResponse extends BaseResponse {
    public PoiBean poiById;

    public PoiBean getPoiById() {
        return poiById;
    }

    public void setPoiById(PoiBean poiById) {
        this.poiById = poiById;
    }

    @Override
    public String toString() {
        return "PoiVideoListResponse{" +
                "poiById=" + poiById +
                '}';
    }

}
