package com.jalvezo.visualtourism.bean;

/**
 * A notice. content is a JSON text whose shape depends on type.
 */
public class NoticeBean extends BaseBean {
    public String id;
    public String senderId;
    public String receiverId;
    public String type;
    public String content;
    public String createTime;
    public UserBean sender;
}
