package com.jalvezo.visualtourism.stub.server;

/**
 * Stand-in for WeChat's OAuth code exchange: the code the app receives from the WeChat app names
 * the WeChat account itself (the stand-in WeChat hands out the account name as the code).
 */
class WechatExchange {
    static final class Account {
        final String openId;
        final String nickname;

        Account(String openId, String nickname) {
            this.openId = openId;
            this.nickname = nickname;
        }
    }

    Account exchange(String code) {
        if (code == null || code.trim().isEmpty() || "null".equals(code)) {
            throw ApiError.badInput("微信授权失败");
        }
        String account = code.trim();
        return new Account(account, account);
    }
}
