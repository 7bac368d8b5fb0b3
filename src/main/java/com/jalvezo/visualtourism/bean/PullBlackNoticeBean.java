package com.jalvezo.visualtourism.bean;

/**
 * Event: user id was blocked.
 */
public class PullBlackNoticeBean extends BaseBean {
    public String id;
}
