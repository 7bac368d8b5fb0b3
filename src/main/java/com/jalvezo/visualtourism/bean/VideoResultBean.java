package com.jalvezo.visualtourism.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of videos. list starts empty so it is non-null when the key is missing.
 */
public class VideoResultBean extends BaseBean {
    public int count;
    public List<VideoItemBean> list = new ArrayList<>();

    public List<VideoItemBean> getList() {
        return list;
    }
}
