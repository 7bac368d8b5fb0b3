/*
 * Wraps one UserBean in the authWechat field of a BaseResponse subclass, with a getter, a setter
 * and a toString printing the user.
 */
package com.jalvezo.visualtourism.bean;

public class WXAuthResponse extends BaseResponse {
    public UserBean authWechat;

    public UserBean getAuthWechat() {
        return authWechat;
    }

    public void setAuthWechat(UserBean authWechat) {
        this.authWechat = authWechat;
    }

    @Override
    public String toString() {
        return "WXAuthResponse{" +
                "authWechat=" + authWechat +
                '}';
    }
}
