/*
 * Holds a single isLoginDone boolean in a BaseBean subclass, with an accessor, a mutator and a
 * toString that reports the flag.
 */
package com.jalvezo.visualtourism.bean;

public class LoginSuccNoticeBean extends BaseBean {
    public boolean isLoginDone;

    public boolean isLoginDone() {
        return isLoginDone;
    }

    public void setLoginDone(boolean loginDone) {
        isLoginDone = loginDone;
    }

    @Override
    public String toString() {
        return "LoginSuccNoticeBean{" +
                "isLoginDone=" + isLoginDone +
                '}';
    }
}
