/*
 * Adds a noticeList of NoticeBean entries to the BaseResponse fields.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class NoticeResponse extends BaseResponse {
    public List<NoticeBean> noticeList;
}
