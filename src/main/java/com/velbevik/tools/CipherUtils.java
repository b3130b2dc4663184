package com.velbevik.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for request payloads and bundled encrypted files. A key of 16, 24 or
 * 32 UTF-8 bytes is used as it is; any other key text is hashed with SHA-256 to 32 bytes.
 */
public final class CipherUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private CipherUtils() {
    }

    /** The key text made of its three configured parts. */
    public static String buildKey(final String part1, final String part2, final String part3) {
        return StringUtils2.nullToEmpty(part1) + StringUtils2.nullToEmpty(part2) + StringUtils2.nullToEmpty(part3);
    }

    private static SecretKeySpec keySpec(final String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (k.length != 16 && k.length != 24 && k.length != 32) {
            k = MessageDigest.getInstance("SHA-256").digest(k);
        }
        return new SecretKeySpec(k, "AES");
    }

    public static byte[] encrypt(final byte[] data, final String key) throws Exception {
        final Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return c.doFinal(data);
    }

    /** Encrypts UTF-8 text to Base64 text (the form decrypt reads). */
    public static String encrypt(final String key, final String text) throws Exception {
        return Base64.encodeToString(encrypt(StringUtils2.nullToEmpty(text).getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    /** Decrypts Base64 text to UTF-8 text. */
    public static String decrypt(final String key, final String base64) throws Exception {
        final Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(c.doFinal(Base64.decode(base64.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
