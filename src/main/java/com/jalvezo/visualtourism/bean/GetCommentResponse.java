/*
 * Wraps the CommentBean held in the getComment field, hence the accessor name getGetComment, plus
 * a toString that prints it.
 */
package com.jalvezo.visualtourism.bean;

public class GetCommentResponse extends BaseResponse {
    public CommentBean getComment;

    public CommentBean getGetComment() {
        return getComment;
    }

    public void setGetComment(CommentBean getComment) {
        this.getComment = getComment;
    }

    @Override
    public String toString() {
        return "GetCommentResponse{" +
                "getComment=" + getComment +
                '}';
    }
}
