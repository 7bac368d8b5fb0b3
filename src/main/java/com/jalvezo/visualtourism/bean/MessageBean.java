/*
 * Holds one message between a sender id and a receiver id, with the sender's user object.
 */
package com.jalvezo.visualtourism.bean;

public class MessageBean extends BaseBean {
    public String id;
    public String senderId;
    public String receiverId;
    public String content;
    public String createTime;
    public UserBean sender;
}
