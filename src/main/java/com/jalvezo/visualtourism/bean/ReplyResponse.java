/*
 * Wraps one CommentListBean in the listByCommentId field of a BaseResponse subclass, read and
 * written through a getter and setter and printed by toString.
 */
package com.jalvezo.visualtourism.bean;

public class ReplyResponse extends BaseResponse {
    public CommentListBean listByCommentId;

    public CommentListBean getListByCommentId() {
        return listByCommentId;
    }

    public void setListByCommentId(CommentListBean listByCommentId) {
        this.listByCommentId = listByCommentId;
    }

    @Override
    public String toString() {
        return "ReplyResponse{" +
                "listByCommentId=" + listByCommentId +
                '}';
    }
}
