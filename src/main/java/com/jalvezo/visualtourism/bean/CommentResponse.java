/*
 * Wraps the CommentListBean held in listByVideoId, with plain accessors and a toString that prints
 * it; the field stays null until set.
 */
package com.jalvezo.visualtourism.bean;

public class CommentResponse extends BaseResponse {
    public CommentListBean listByVideoId;

    public CommentListBean getListByVideoId() {
        return listByVideoId;
    }

    public void setListByVideoId(CommentListBean listByVideoId) {
        this.listByVideoId = listByVideoId;
    }

    @Override
    public String toString() {
        return "CommentResponse{" +
                "listByVideoId=" + listByVideoId +
                '}';
    }
}
