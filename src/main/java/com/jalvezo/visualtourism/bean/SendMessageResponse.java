/*
 * Wraps one MessageBean in the sendMessage field of a BaseResponse subclass, exposed through a
 * getter and setter and printed by toString.
 */
package com.jalvezo.visualtourism.bean;

public class SendMessageResponse extends BaseResponse {
    public MessageBean sendMessage;

    public MessageBean getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(MessageBean sendMessage) {
        this.sendMessage = sendMessage;
    }

    @Override
    public String toString() {
        return "SendMessageResponse{" +
                "sendMessage=" + sendMessage +
                '}';
    }
}
