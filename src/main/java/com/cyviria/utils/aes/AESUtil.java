/*
 * Decrypts play URLs with a fixed built-in AES key.
 */
package com.cyviria.utils.aes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Play URLs arrive AES encrypted (ECB, PKCS5 padding) and Base64 encoded.
 */
public class AESUtil {
    private static final String KEY = "live-tv-play-url";

    public static String decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // KEY is 16 characters, which gives 16 UTF-8 bytes and so an AES-128 key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        // The Base64 text is decoded first. A wrong key or damaged input makes doFinal throw.
        return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
    }
}
