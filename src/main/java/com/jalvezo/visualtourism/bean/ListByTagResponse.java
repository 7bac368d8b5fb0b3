/*
 * Wraps a list of VideoItemBean in the listByTag field of a BaseResponse subclass, exposed through
 * a getter and setter and printed element by element by toString.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class ListByTagResponse extends BaseResponse {
    public List<VideoItemBean> listByTag;

    public List<VideoItemBean> getListByTag() {
        return listByTag;
    }

    public void setListByTag(List<VideoItemBean> listByTag) {
        this.listByTag = listByTag;
    }

    @Override
    public String toString() {
        return "ListByTagResponse{" +
                "listByTag=" + listByTag +
                '}';
    }
}
