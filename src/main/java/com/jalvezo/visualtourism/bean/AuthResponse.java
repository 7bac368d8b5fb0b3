/*
 * Wraps the UserBean held in the auth field, with plain accessors and a toString that prints it.
 */
package com.jalvezo.visualtourism.bean;

public class AuthResponse extends BaseResponse {
    public UserBean auth;

    public UserBean getAuth() {
        return auth;
    }

    public void setAuth(UserBean auth) {
        this.auth = auth;
    }

    @Override
    public String toString() {
        return "AuthResponse{" +
                "auth=" + auth +
                '}';
    }
}
