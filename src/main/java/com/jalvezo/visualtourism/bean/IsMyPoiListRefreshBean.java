/*
 * Holds one boolean, isRefresh, in a BaseBean subclass, with a setter, a getter named isRefresh
 * and a toString that prints the flag.
 */
package com.jalvezo.visualtourism.bean;

public class IsMyPoiListRefreshBean extends BaseBean {
    public boolean isRefresh;

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    @Override
    public String toString() {
        return "IsMyPoiListRefreshBean{" +
                "isRefresh=" + isRefresh +
                '}';
    }
}
