/*
 * Wraps the UpTokenBean held in appLogUpToken; unlike the sibling response classes it extends
 * BaseBean rather than BaseResponse.
 */
package com.jalvezo.visualtourism.bean;

public class AppUpTokenResponse extends BaseBean {
    public UpTokenBean appLogUpToken;

    public UpTokenBean getAppLogUpToken() {
        return appLogUpToken;
    }

    public void setAppLogUpToken(UpTokenBean appLogUpToken) {
        this.appLogUpToken = appLogUpToken;
    }

    @Override
    public String toString() {
        return "AppUpTokenResponse{" +
                "appLogUpToken=" + appLogUpToken +
                '}';
    }
}
