/*
 * Wraps one UpTokenBean in the upToken field of a BaseResponse subclass, exposed through a getter
 * and setter and printed by toString.
 */
package com.jalvezo.visualtourism.bean;

public class UpTokenResponse extends BaseResponse {
    public UpTokenBean upToken;

    public UpTokenBean getUpToken() {
        return upToken;
    }

    public void setUpToken(UpTokenBean upToken) {
        this.upToken = upToken;
    }

    @Override
    public String toString() {
        return "UpTokenResponse{" +
                "upToken=" + upToken +
                '}';
    }

}
