package com.velbevik.tools;

import android.util.Base64;

/** Base64 on one line (fit for HTTP headers). */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(final byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
