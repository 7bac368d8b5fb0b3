/*
 * Keeps one isLogout boolean in a BaseBean subclass, readable through isLogout(), writable through
 * setLogout and printed by toString.
 */
package com.jalvezo.visualtourism.bean;

public class LogoutSuccNoticeBean extends BaseBean{

    public boolean isLogout;

    public boolean isLogout() {
        return isLogout;
    }

    public void setLogout(boolean logout) {
        isLogout = logout;
    }

    @Override
    public String toString() {
        return "LogoutSuccNoticeBean{" +
                "isLogout=" + isLogout +
                '}';
    }
}
