package com.cyviria.utils.aes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Play URLs arrive AES encrypted (ECB, PKCS5 padding) and Base64 encoded.
 */
public class AESUtil {
    private static final byte[] KEY = "live-tv-play-url".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(content.trim())), StandardCharsets.UTF_8);
    }
}
