// Stand-in for the maker's own SDK class com.jalvezo.appsdk.Appsdk, which cannot be had. The app
// calls generateToken(mobile, timestamp) to sign SMS code requests; the backend stand-in
// (stubs/server, AppToken) checks the same signature: lower-case hex HMAC-SHA256 of
// mobile + "|" + timestamp under a key both sides share.
package com.jalvezo.appsdk;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Appsdk {
    private static final String KEY = "visualtourism-appsdk-standin";

    public static String generateToken(String mobile, String timestamp) {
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
}
