/*
 * Pairs an int count with a list of PoiBean in a BaseBean subclass; the two are set separately, so
 * nothing here makes count equal the list size.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class PoiResultBean extends BaseBean {
    public int count;
    public List<PoiBean> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<PoiBean> getList() {
        return list;
    }

    public void setList(List<PoiBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "PoiResultBean{" +
                "count=" + count +
                ", list=" + list +
                '}';
    }
}
