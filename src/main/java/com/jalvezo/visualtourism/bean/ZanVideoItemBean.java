package com.jalvezo.visualtourism.bean;

/**
 * Content of a FAVORITE notice (the key is spelled vodeoId).
 */
public class ZanVideoItemBean extends BaseBean {
    public String vodeoId;
    public String path;
}
