/*
 * Width and height of a video, held as two plain ints.
 */
package com.jalvezo.visualtourism.bean;

public class VideoSizeBean extends BaseBean {
    public int width;
    public int height;
}
