/*
 * One shared instance turns text into Base64 ciphertext and back. Both directions rebuild the same
 * cipher from a fixed SHA-256 digest on every call, so text written in one run decrypts in any
 * later run.
 */
package com.netease.hearttouch.hthttpdns.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Storage format of the cache in SharedPreferences: Base64 of AES/CBC/PKCS5Padding, key and iv the
 * two halves of the SHA-256 of a constant.
 */
public class CryptoUtil {

    private static final CryptoUtil INSTANCE = new CryptoUtil();

    /**
     * Wraps any failure in either direction, such as bad Base64, wrong padding or a missing
     * algorithm, and keeps the original exception as its cause.
     */
    public static class CryptoException extends Exception {

        CryptoException(Throwable cause) {
            super(cause);
        }
    }

    public static CryptoUtil getInstance() {
        return INSTANCE;
    }

    public String encryptText(String text) throws CryptoException {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    public String decryptText(String text) throws CryptoException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Digest bytes 0–15 become the AES-128 key and bytes 16–31 the iv. A new Cipher per call means
     * no cipher state is shared between calls.
     */
    private Cipher cipher(int mode) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("hthttpdns.cache.store".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
