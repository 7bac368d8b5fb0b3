package com.jalvezo.visualtourism.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Upload tokens in Qiniu's form, "AK:sign:policy" with policy = url-safe base64 of
 * {"scope":"bucket:key","deadline":unix seconds} and sign = url-safe base64 HMAC-SHA1 of the
 * encoded policy, so the Qiniu SDK parses them; the upload handler checks them back.
 */
class QiniuTokens {
    static final String ACCESS_KEY = "standin-ak";
    static final String BUCKET = "visualtourism";
    private final byte[] secret = new byte[20];

    QiniuTokens() {
        new SecureRandom().nextBytes(secret);
    }

    String issue(String key, long deadlineSeconds) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", deadlineSeconds);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** The key the token allows, or null if the token is forged or out of date. */
    String check(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            return null;
        }
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            String scope = policy.get("scope").getAsString();
            return scope.startsWith(BUCKET + ":") ? scope.substring(BUCKET.length() + 1) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
