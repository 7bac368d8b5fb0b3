/*
 * Carries one flag, isAllRead, false by default, with a getter and setter named after it and a
 * toString.
 */
package com.jalvezo.visualtourism.bean;

public class IfAllNoticeReadBean extends BaseBean {

    public boolean isAllRead;

    public boolean isAllRead() {
        return isAllRead;
    }

    public void setAllRead(boolean allRead) {
        isAllRead = allRead;
    }

    @Override
    public String toString() {
        return "IfAllNoticeReadBean{" +
                "isAllRead=" + isAllRead +
                '}';
    }
}
