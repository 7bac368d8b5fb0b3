package com.jalvezo.visualtourism.bean;

/**
 * One section of a route; icon is a code "1".."6".
 */
public class RouteDetailBean extends BaseBean {
    public String icon;
    public String title;
    public String desc;
    public RouteResourceBean resource;
}
