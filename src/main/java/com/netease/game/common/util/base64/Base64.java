/*
 * Standard Base64 with padding and no line breaks; null input gives null.
 */
package com.netease.game.common.util.base64;

public class Base64 {
    public static String encodeBase64String(byte[] data) {
        return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
    }
}
