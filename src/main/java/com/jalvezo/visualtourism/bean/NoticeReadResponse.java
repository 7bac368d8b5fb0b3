/*
 * Wraps a list of NoticeReadBean in the noticeRead field of a BaseResponse subclass, exposed
 * through a getter and setter and printed whole by toString.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class NoticeReadResponse extends BaseResponse {
    public List<NoticeReadBean> noticeRead;

    public List<NoticeReadBean> getNoticeRead() {
        return noticeRead;
    }

    public void setNoticeRead(List<NoticeReadBean> noticeRead) {
        this.noticeRead = noticeRead;
    }

    @Override
    public String toString() {
        return "NoticeReadResponse{" +
                "noticeRead=" + noticeRead +
                '}';
    }
}
