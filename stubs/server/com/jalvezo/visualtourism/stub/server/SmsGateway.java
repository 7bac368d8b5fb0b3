package com.jalvezo.visualtourism.stub.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the SMS gateway the backend sends verification codes through: it prints the
 * message it would send and keeps the code, so a login or a binding can check it.
 */
class SmsGateway {
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    /** Sends a new 4-digit code to the mobile ("+86:13800000000") and returns it. */
    synchronized String send(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": 您的验证码是 " + code);
        return code;
    }

    /** True if the code is the last one sent to the mobile; a matched code is used up. */
    synchronized boolean check(String mobile, String code) {
        String sent = codes.get(mobile);
        if (sent != null && sent.equals(code)) {
            codes.remove(mobile);
            return true;
        }
        return false;
    }

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }
}
