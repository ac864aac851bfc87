/*
 * Sends one synchronous DNS query to the current HTTPDNS server and returns the raw response text.
 * It does not parse the answer or call ServerIpManager.next itself.
 */
package com.netease.hearttouch.hthttpdns.http;

import android.util.Base64;

import com.netease.hearttouch.hthttpdns.HTHttpDNS;
import com.netease.hearttouch.hthttpdns.model.EncryptType;
import com.netease.hearttouch.hthttpdns.utils.OperatorSupplier;
import com.netease.hearttouch.hthttpdns.utils.ServerIpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HttpEngine {

    /**
     * POSTs params (form encoded, e.g. "domain=a.com,b.com") to http://SERVER/dns. With AES the
     * body is "pid=PRODUCT_ID&data=BASE64(AES/CBC(params))", key and iv being the UTF-8 bytes of
     * the strings given to initAES.
     */
    public static String doRequestPost(String params) throws IOException, HttpException, GeneralSecurityException {
        HTHttpDNS dns = HTHttpDNS.getInstance();
        String server = ServerIpManager.getServer();
        // Without a configured server the call fails as an IOException before any network work.
        if (server == null) {
            throw new IOException("no HTTPDNS server set");
        }
        OperatorSupplier supplier = dns.getOperatorSupplier();
        // The operator is appended before encryption, so with AES it travels inside the encrypted
        // data, e.g. "domain=a.com&operator=X".
        if (supplier != null && supplier.getOperator() != null) {
            params += "&operator=" + URLEncoder.encode(supplier.getOperator(), "UTF-8");
        }
        String body = params;
        if (HTHttpDNS.getEncryptType() == EncryptType.AES) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and iv are the raw UTF-8 bytes of the configured strings. The key must be 16, 24
            // or 32 bytes and the iv 16, or init throws.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dns.getAesKey().getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(dns.getAesIv().getBytes("UTF-8")));
            // NO_WRAP keeps the Base64 on one line, and URL encoding then escapes its +, / and =
            // for the form body.
            String data = Base64.encodeToString(cipher.doFinal(params.getBytes("UTF-8")), Base64.NO_WRAP);
            body = "pid=" + URLEncoder.encode(dns.getProductId(), "UTF-8") + "&data=" + URLEncoder.encode(data, "UTF-8");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/dns").openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status outside 200–299 becomes HttpException; 302 and 503 both fail because 3
            // and 5 differ from 2.
            if (code / 100 != 2) {
                throw new HttpException("HTTPDNS server answered " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until end of stream, then decodes everything as UTF-8 at
            // once so characters split across chunks stay whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            // disconnect runs whether the request succeeds or throws.
            conn.disconnect();
        }
    }
}
