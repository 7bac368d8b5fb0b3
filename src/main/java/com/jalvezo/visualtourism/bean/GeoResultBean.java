/*
 * Count plus a list of GeoBean records; the list starts empty, not null.
 */
package com.jalvezo.visualtourism.bean;

import java.util.ArrayList;
import java.util.List;

public class GeoResultBean extends BaseBean {
    public int count;
    public List<GeoBean> list = new ArrayList<>();
}
