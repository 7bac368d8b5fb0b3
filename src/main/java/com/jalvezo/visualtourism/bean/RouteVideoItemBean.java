/*
 * Holds one route video: its path, title, location text and a VideoSizeBean size.
 */
package com.jalvezo.visualtourism.bean;

public class RouteVideoItemBean extends BaseBean {
    public String path;
    public String title;
    public String location;
    public VideoSizeBean size;
}
