package com.jalvezo.visualtourism.stub.server;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks the anti-abuse token the app sends with SMS code requests. The app makes it with
 * com.jalvezo.appsdk.Appsdk.generateToken(mobile, timestamp) (the SDK stand-in in stubs/android):
 * lower-case hex HMAC-SHA256 of mobile + "|" + timestamp under the key both sides share.
 */
final class AppToken {
    static final String KEY = "visualtourism-appsdk-standin";

    private AppToken() {
    }

    static String make(String mobile, String timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((mobile + "|" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sig) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void check(String mobile, String timestamp, String token) {
        if (token == null || !token.equals(make(mobile, timestamp))) {
            throw ApiError.badInput("请求校验失败");
        }
    }
}
