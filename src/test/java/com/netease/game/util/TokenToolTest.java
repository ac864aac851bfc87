/*
 * Checks that TokenTool tokens are 9 to 18 digits long. It also checks that genEncryptedData
 * returns Base64 text holding the form-encoded parameters, encrypted with triple DES under the key
 * Security.genCroptyKey derives from Constants.ecodeStr and the same token.
 */
package com.netease.game.util;

import static org.junit.Assert.*;

import com.netease.game.common.security.Security;
import com.netease.game.common.types.Constants;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TokenToolTest {
    @Test
    public void encryptedDataDecryptsWithTokenKey() throws Exception {
        for (int i = 0; i < 50; i++) {
            assertTrue(TokenTool.genToken().matches("\\d{9,18}"));
        }
        String token = TokenTool.genToken();
        Hashtable<String, String> params = new Hashtable<>();
        params.put("a", "1 2");
        params.put("b", "x&y");
        Cipher c = Cipher.getInstance("DESede");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Security.genCroptyKey(Constants.ecodeStr, token), "DESede"));
        String text = new String(c.doFinal(Base64.getDecoder().decode(TokenTool.genEncryptedData(params, token))), "UTF-8");
        // The parameters come back joined by "&" in no fixed order, so they are compared as sets.
        // The space is encoded as "+" and the ampersand as "%26".
        assertEquals(new HashSet<>(Arrays.asList("a=1+2", "b=x%26y")), new HashSet<>(Arrays.asList(text.split("&"))));
    }
}
