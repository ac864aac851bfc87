package com.netease.game.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security {
    /**
     * A 24-byte key (DESede's size) from the SHA-256 digest of the seed followed by the token.
     */
    public static byte[] genCroptyKey(String seed, String token) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((seed + token).getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(hash, 24);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encrypts data with the key under the algorithm's default mode; null when it fails.
     */
    public static byte[] encrypt(byte[] data, byte[] key, String algorithm) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
