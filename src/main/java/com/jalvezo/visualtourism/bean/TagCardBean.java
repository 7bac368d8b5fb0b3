package com.jalvezo.visualtourism.bean;

import java.util.List;

/**
 * An interest card; passed in an Intent as "card".
 */
public class TagCardBean extends BaseBean {
    public String title;
    public String subTitle;
    public String image;
    public int order;
    public String createTime;
    public List<String> tagList;
}
