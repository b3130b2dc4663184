package com.velbevik.api;

import android.content.Context;

import com.velbevik.tools.AppSettings;
import com.velbevik.tools.Base64Encoder;

import java.nio.charset.StandardCharsets;

public class AuthHeaders {

    /**
     * Basic scheme over the UTF-8, Base64-encoded credentials. encodedCredentials alone has no
     * "Basic " prefix.
     */
    public static String authorizationHeader(Context context) {
        return "Basic " + encodedCredentials(context);
    }

    public static String encodedCredentials(Context context) {
        String credentials = credentials(context);
        byte[] credentialsBytes = credentials.getBytes(StandardCharsets.UTF_8);
        return Base64Encoder.encode(credentialsBytes);
    }

    public static String credentials(Context context) {
        return AppSettings.getInstance(context).getUserInfo(context).getCredentials(context);
    }

}
