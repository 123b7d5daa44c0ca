/*
 * Stand-in for the maker's framework DES cipher. Text is Base64 of DES/ECB/PKCS5Padding; the key is
 * the first 8 bytes of the key string, and a null key means this stand-in's DEFAULT_KEY.
 */
package com.ai.ipu.basic.cipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES {
    private static final String DEFAULT_KEY = "ipu-s3-k";

    public static String decryptString(String text, String key) throws Exception {
        byte[] keyBytes = Arrays.copyOf((key == null ? DEFAULT_KEY : key).getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }
}
