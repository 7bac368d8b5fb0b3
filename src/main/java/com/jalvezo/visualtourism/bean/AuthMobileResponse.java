/*
 * Wraps the UserBean held in the authMobile field, with plain accessors and a toString that prints
 * it.
 */
package com.jalvezo.visualtourism.bean;

public class AuthMobileResponse extends BaseResponse{
    public UserBean authMobile;

    public UserBean getAuthMobile() {
        return authMobile;
    }

    public void setAuthMobile(UserBean authMobile) {
        this.authMobile = authMobile;
    }

    @Override
    public String toString() {
        return "AuthMobileResponse{" +
                "authMobile=" + authMobile +
                '}';
    }
}
