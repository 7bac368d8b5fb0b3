/*
 * Holds a per-contact summary: the contact's user object, the latest content, two time strings and
 * the unread count.
 */
package com.jalvezo.visualtourism.bean;

/**
 * One conversation of the message list.
 */
public class MessageReadBean extends BaseBean {
    public String id;
    public String contactId;
    public String userId;
    public String content;
    public String offsetTime;
    public String messageTime;
    public int unread;
    public UserBean contact;
}
