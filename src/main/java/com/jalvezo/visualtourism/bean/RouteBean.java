package com.jalvezo.visualtourism.bean;

import java.util.List;

/**
 * A hot route. Each detail entry is a JSON text of a RouteDetailBean.
 */
public class RouteBean extends BaseBean {
    public String id;
    public String portalId;
    public String title;
    public String subTitle;
    public String image;
    public List<String> detail;
    public List<UserBean> users;
}
