package com.jalvezo.visualtourism.bean;

/**
 * Event: the comment count of video id is now num.
 */
public class CommentNumChangeBean extends BaseBean {
    public String id;
    public int num;
}
