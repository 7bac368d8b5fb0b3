package com.jalvezo.visualtourism.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of users (following, followers, block lists). list starts empty so it is non-null when
 * the key is missing.
 */
public class FollowBean extends BaseBean {
    public int count;
    public List<UserBean> list = new ArrayList<>();
}
