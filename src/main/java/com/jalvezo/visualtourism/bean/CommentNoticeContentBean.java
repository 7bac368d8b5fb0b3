/*
 * Data holder for a comment notice's content: the vodeoId, commentId, commentParentId, commentText
 * and path strings, each with a getter and setter, all printed by toString. No constructor sets
 * defaults, so every field is null until it is assigned or filled by a mapper.
 */
package com.jalvezo.visualtourism.bean;

public class CommentNoticeContentBean extends BaseBean {
    public String vodeoId;
    public String commentId;
    public String commentParentId;
    public String commentText;
    public String path;

    public String getVodeoId() {
        return vodeoId;
    }

    public void setVodeoId(String vodeoId) {
        this.vodeoId = vodeoId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentParentId() {
        return commentParentId;
    }

    public void setCommentParentId(String commentParentId) {
        this.commentParentId = commentParentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "CommentNoticeContentBean{" +
                "vodeoId='" + vodeoId + '\'' +
                ", commentId='" + commentId + '\'' +
                ", commentParentId='" + commentParentId + '\'' +
                ", commentText='" + commentText + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
