/*
 * Carries one boolean flag, haveNewNotice, set and read through a plain setter and getter and
 * shown by toString, on top of BaseBean.
 */
package com.jalvezo.visualtourism.bean;

public class IfHaveNewNoticeBean extends BaseBean{

    public boolean haveNewNotice;

    public boolean isHaveNewNotice() {
        return haveNewNotice;
    }

    public void setHaveNewNotice(boolean haveNewNotice) {
        this.haveNewNotice = haveNewNotice;
    }

    @Override
    public String toString() {
        return "IfHaveNewNoticeBean{" +
                "haveNewNotice=" + haveNewNotice +
                '}';
    }
}
