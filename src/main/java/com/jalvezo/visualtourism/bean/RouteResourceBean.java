/*
 * Keeps a list of RouteVideoItemBean in the items field of a BaseBean subclass, with a getter, a
 * setter and a toString printing the list.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class RouteResourceBean extends BaseBean{
    public List<RouteVideoItemBean> items;

    public List<RouteVideoItemBean> getItems() {
        return items;
    }

    public void setItems(List<RouteVideoItemBean> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "RouteResourceBean{" +
                "items=" + items +
                '}';
    }
}
