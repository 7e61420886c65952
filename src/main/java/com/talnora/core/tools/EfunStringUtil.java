package com.talnora.core.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers: the MD5 digest used for request signatures.
 */
public class EfunStringUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 hex digits, upper case when isUpperCase is true.
     */
    public static String toMd5(String str, boolean isUpperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return isUpperCase ? sb.toString().toUpperCase() : sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
