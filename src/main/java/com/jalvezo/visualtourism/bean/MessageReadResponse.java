/*
 * Wraps a list of MessageReadBean in the messageSnapshot field of a BaseResponse subclass; the
 * getter and setter pass the list reference through unchanged, and toString prints every element.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class MessageReadResponse extends BaseResponse {
    public List<MessageReadBean> messageSnapshot;

    public List<MessageReadBean> getMessageSnapshot() {
        return messageSnapshot;
    }

    public void setMessageSnapshot(List<MessageReadBean> messageSnapshot) {
        this.messageSnapshot = messageSnapshot;
    }

    @Override
    public String toString() {
        return "MessageReadResponse{" +
                "messageSnapshot=" + messageSnapshot +
                '}';
    }

}
