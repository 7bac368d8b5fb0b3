/*
 * Wraps a list of TagCardBean in the tagCardList field of a BaseResponse subclass, read and
 * written through a getter and setter and printed by toString.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class TagCardResponse extends BaseResponse {
    public List<TagCardBean> tagCardList;

    public List<TagCardBean> getTagCardList() {
        return tagCardList;
    }

    public void setTagCardList(List<TagCardBean> tagCardList) {
        this.tagCardList = tagCardList;
    }

    @Override
    public String toString() {
        return "TagCardResponse{" +
                "tagCardList=" + tagCardList +
                '}';
    }
}
