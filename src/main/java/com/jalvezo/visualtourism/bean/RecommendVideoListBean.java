/*
 * Holds a list of VideoItemBean in the aggregate field of a BaseBean subclass, exposed through a
 * getter and setter and printed element by element by toString.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class RecommendVideoListBean extends BaseBean {
    public List<VideoItemBean> aggregate;

    public List<VideoItemBean> getAggregate() {
        return aggregate;
    }

    public void setAggregate(List<VideoItemBean> aggregate) {
        this.aggregate = aggregate;
    }

    @Override
    public String toString() {
        return "RecommendVideoListBean{" +
                "aggregate=" + aggregate +
                '}';
    }
}
