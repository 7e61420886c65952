/*
 * Encrypts and decrypts strings with AES in CBC mode, using a 128-bit key derived from one
 * constant. Encryption draws a fresh IV, puts it in front of the cipher text and Base64-encodes
 * the whole; decryption splits that same layout apart. Encryption failures throw
 * IllegalStateException, but decryption failures are logged and return "". A caller therefore
 * cannot tell bad input from empty input.
 */
package com.talnora.core.cipher;

import android.text.TextUtils;
import android.util.Base64;

import com.talnora.core.tools.EfunLogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts account data before it is stored: AES/CBC with a fixed application key, a random IV in
 * front of the cipher text, Base64 text out.
 */
public class EfunCipher {

    private static final String APP_KEY = "com.talnora.core.EfunCipher.account";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    /**
     * Empty or null data gives "".
     */
    public static String encryptEfunData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes two encryptions of the same text differ. The IV
            // travels in front of the data so decryption can read it back.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // The layout is IV then cipher text. For example, a 5-byte string pads to 16 bytes
            // under PKCS5, giving 32 bytes in all and 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * Reverses encryptEfunData. Empty data, or text that was not made by encryptEfunData, gives "".
     */
    public static String decryptEfunData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            // Input of 16 bytes or fewer holds no cipher block after the IV.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOf(in, IV_LENGTH)));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            EfunLogUtil.logE("decryptEfunData failed: " + e);
            return "";
        }
    }

    private static SecretKeySpec key() throws Exception {
        // The key is the first 16 bytes of the SHA-256 hash of APP_KEY, so AES runs with a 128-bit
        // key, rebuilt the same way on each call.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(APP_KEY.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
