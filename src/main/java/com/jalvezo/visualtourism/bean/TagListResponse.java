/*
 * Wraps one TagListBean in the tagList field of a BaseResponse subclass, with a getter, a setter
 * and a toString that prints it.
 */
package com.jalvezo.visualtourism.bean;

public class TagListResponse extends BaseResponse {
    public TagListBean tagList;

    public TagListBean getTagList() {
        return tagList;
    }

    public void setTagList(TagListBean tagList) {
        this.tagList = tagList;
    }

    @Override
    public String toString() {
        return "TagListResponse{" +
                "tagList=" + tagList +
                '}';
    }

}
