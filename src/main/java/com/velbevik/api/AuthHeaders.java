/*
 * Builds HTTP authorization values from the user credentials held by the settings singleton.
 * credentials reads the raw string, encodedCredentials Base64-encodes its UTF-8 bytes, and
 * authorizationHeader adds the "Basic " scheme in front. jsonHeaders puts the bare encoded form
 * and a JSON content type into a header object, leaving out the scheme prefix.
 */
package com.velbevik.api;

import android.content.Context;

import com.velbevik.tools.AppSettings;
import com.velbevik.tools.Base64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AuthHeaders {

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

    /** Bare Base64 credentials and the JSON content type, as the trip service reads them. */
    static JSONObject jsonHeaders(Context context) throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("Authorization", encodedCredentials(context));
        headers.put("Content-Type", "application/json");
        return headers;
    }

}
