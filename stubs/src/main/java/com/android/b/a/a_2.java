// Stand-in for com.android.b.a.a_2, the shrunk AES obfuscator of the preference store used by
// AppSettings (no served package holds it). Real AES: a 256-bit key derived with PBKDF2 from the
// salt and the app/device strings (the last constructor part is key material kept as a
// placeholder resource), CBC with a fixed IV, Base64 output.
package com.android.b.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {

    private static final byte[] IV = {16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};
    private final SecretKeySpec key;

    public a_2(byte[] salt, String applicationId, String deviceId, String keyPart) {
        try {
            final PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId + keyPart).toCharArray(), salt, 1024, 256);
            key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
        } catch (Exception e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }

    private Cipher cipher(int mode) throws Exception {
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, key, new IvParameterSpec(IV));
        return c;
    }

    /** Encrypts (null stays null). */
    public String a(String original) {
        if (original == null) {
            return null;
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(original.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }

    /** Decrypts; null for null or for text this key did not encrypt. */
    public String b(String obfuscated) {
        if (obfuscated == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
