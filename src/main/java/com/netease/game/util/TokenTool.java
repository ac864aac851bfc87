/*
 * Builds a random numeric token and uses it to encrypt request parameters. getData joins the table
 * into a URL-encoded key=value string in UTF-8. genEncryptedData encrypts those bytes with DESede
 * under a key derived from a constant and the token, then Base64-encodes the result.
 */
package com.netease.game.util;

import com.common.push.Log.AppLog;
import com.netease.game.common.context.AppContext;
import com.netease.game.common.security.Security;
import com.netease.game.common.types.Constants;
import com.netease.game.common.util.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

public class TokenTool {

    private static String TAG = TokenTool.class.getName();


    /**
     * 生成 token 字符串（9 到 18 位随机数字）。
     * eg:0353645645412012(16位)
     */
    public static String genToken() {
        SecureRandom random = new SecureRandom();
        int n = random.nextInt(10);
        // Length is 9 plus a draw from 0 to 9, so 9 to 18 digits; a first draw of 7 gives 16, and
        // leading zeros survive because digits are kept as text.
        int len = 9 + n;
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < len; i++) {
            n = random.nextInt(10);
            buf.append(n);
        }

        return buf.toString();
    }

    public static String genEncryptedData(Hashtable<String, String> params, String token) {
        byte[] data = getData(params);
        String algorithm = "DESede";
        // getData returns null only when UTF-8 encoding fails; then nothing is encrypted and null
        // is returned.
        if (data != null) {
            byte[] result = Security.encrypt(data, Security.genCroptyKey(Constants.ecodeStr, token),
                    algorithm);
            return Base64.encodeBase64String(result);
        }
        return null;
    }

    private static byte[] getData(Hashtable<String, String> params) {
        String encode = "utf-8";
        StringBuffer temp = new StringBuffer();
        // Hashtable enumeration order is unspecified, so the order of pairs in the joined string
        // is not fixed.
        Enumeration<String> keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (key != null) {
                String value = params.get(key);
                temp.append(key);
                temp.append('=');
                try {
                    temp.append(URLEncoder.encode(value, encode));
                } catch (UnsupportedEncodingException e) {
                    temp.append("");
                }
                temp.append('&');
            }
        }
        // drop the trailing '&'
        if (temp.length() > 1) {
            temp.deleteCharAt(temp.length() - 1);
        }
        try {
            String t = temp.toString();
            // The joined plaintext is printed to standard output only at log level 3 or higher.
            if (AppContext.getInstance().getAppConfig().getLogLevel() >= 3) {
                System.out.println(t);
            }
            return t.getBytes(encode);
        } catch (UnsupportedEncodingException e) {
            AppLog.debug(TAG, "encoding is unsupported. ", e);
        }
        return null;
    }
}
