/*
 * Wraps the CommentBean held in the addComment field, with plain accessors and a toString that
 * prints it.
 */
package com.jalvezo.visualtourism.bean;

public class AddCommentResponse extends BaseResponse{
    public CommentBean addComment;

    public CommentBean getAddComment() {
        return addComment;
    }

    public void setAddComment(CommentBean addComment) {
        this.addComment = addComment;
    }

    @Override
    public String toString() {
        return "AddCommentResponse{" +
                "addComment=" + addComment +
                '}';
    }
}
