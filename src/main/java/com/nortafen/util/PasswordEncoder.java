package com.nortafen.util;

import java.security.MessageDigest;

/** The password as the app sends and stores it: its SHA-256, in lower-case hex. */
public class PasswordEncoder {

    public static String encode(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("utf-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
