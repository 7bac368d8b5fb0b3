package com.jalvezo.visualtourism.bean;

/**
 * Upload token: path is the stored path of the file, key and token go to the upload.
 */
public class UpTokenBean extends BaseBean {
    public String path;
    public String key;
    public String token;
}
