package com.jalvezo.visualtourism.bean;

/**
 * Unread count of one notice type (COMMENT, FAVORITE or SYSTEM).
 */
public class NoticeReadBean extends BaseBean {
    public String id;
    public String userId;
    public String type;
    public String offsetTime;
    public String noticeTime;
    public int unread;
}
