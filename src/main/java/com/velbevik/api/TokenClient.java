/*
 * Requests a token for one guide from the fixed API host. It sends a GET with an empty body, the
 * bare Base64 credentials inherited from AuthHeaders, and a JSON content type. A thrown exception
 * is logged and makes the method return null.
 */
package com.velbevik.api;

import android.content.Context;

import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.f.http.HttpClient;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;

import org.json.JSONObject;

public final class TokenClient extends AuthHeaders {

    public static ApiResponse<String> fetchToken(int tripId, Context context) {
        try {
            String serverName = "api.guidebook.example";
            // For trip 7 the query ends in "?guide_id=7".
            String url = String.format(ApiConfig2.LOCALE, "https://%s/v1/travelers/claire_token?guide_id=%d", serverName, tripId);
            JSONObject headers = new JSONObject();
            headers.put("Authorization", com.velbevik.api.TokenClient.encodedCredentials(context));
            headers.put("Content-Type", "application/json");
            return HttpClient.sendRequest(url, "", headers, "GET", context);
        } catch (Exception e) {
            ErrorLogger.log(e, NetworkUtils.isOnline(context), "getToken ");
        }
        return null;
    }

}
