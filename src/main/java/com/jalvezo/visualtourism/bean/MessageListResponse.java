/*
 * Adds a messageList of MessageBean entries to the BaseResponse fields.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class MessageListResponse extends BaseResponse {
    public List<MessageBean> messageList;
}
