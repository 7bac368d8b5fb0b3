/*
 * Wraps one RouteBean in the route field of a BaseResponse subclass, with a getter, a setter and
 * toString.
 */
package com.jalvezo.visualtourism.bean;

public class RouteResponse extends BaseResponse {
    public RouteBean route;

    public RouteBean getRoute() {
        return route;
    }

    public void setRoute(RouteBean route) {
        this.route = route;
    }

    @Override
    public String toString() {
        return "RouteResponse{" +
                "route=" + route +
                '}';
    }
}
