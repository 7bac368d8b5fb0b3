/*
 * Holds one comment with its author and reply target as user objects, and the replies under it as
 * a nested CommentListBean.
 */
package com.jalvezo.visualtourism.bean;

/**
 * A comment. commentId is "" for a top-level comment, else the id of its root comment.
 */
public class CommentBean extends BaseBean {
    public String id;
    public String userId;
    public String videoId;
    public String commentId;
    public String replyUserId;
    public String text;
    public String createTime;
    public UserBean user;
    public UserBean replyUser;
    /**
     * Replies carry their own count and list of CommentBean, so a reply is the same type as the
     * comment it sits under.
     */
    public CommentListBean replyList;

    @Override
    public String toString() {
        // Prints every field, using the toString of user, replyUser and replyList for the nested
        // objects.
        return "CommentBean{" +
                "id=" + id +
                ", userId=" + userId +
                ", videoId=" + videoId +
                ", commentId=" + commentId +
                ", replyUserId=" + replyUserId +
                ", text=" + text +
                ", createTime=" + createTime +
                ", user=" + user +
                ", replyUser=" + replyUser +
                ", replyList=" + replyList +
                '}';
    }
}
