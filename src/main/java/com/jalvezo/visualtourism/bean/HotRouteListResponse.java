/*
 * Wraps the list of RouteBean items held in hotRouteList, null until assigned, with accessors and
 * a toString that prints the list.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class HotRouteListResponse extends BaseResponse{
    public List<RouteBean> hotRouteList;

    public List<RouteBean> getHotRouteList() {
        return hotRouteList;
    }

    public void setHotRouteList(List<RouteBean> hotRouteList) {
        this.hotRouteList = hotRouteList;
    }

    @Override
    public String toString() {
        return "HotRouteListResponse{" +
                "hotRouteList=" + hotRouteList +
                '}';
    }
}
