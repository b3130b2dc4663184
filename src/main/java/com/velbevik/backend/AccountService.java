package com.velbevik.backend;

import android.content.Context;

import com.velbevik.api.AuthHeaders;
import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.f.http.HttpClient;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONObject;

/**
 * The traveller's session on the trip service: whether the account may go on (200 with the
 * session JSON), needs payment (an error status) or has nothing to check (203).
 */
public final class AccountService extends AuthHeaders {

    private AccountService() {
    }

    /** The session of the signed-in user; null after a failure. */
    public static ApiResponse<String> checkSession(Context context) {
        try {
            JSONObject headers = new JSONObject();
            headers.put("Authorization", encodedCredentials(context));
            headers.put("Content-Type", "application/json");
            return HttpClient.sendRequest(String.format(ApiConfig2.LOCALE, "%s/travelers/%d/session",
                    "https://api.tripservice.example/v1", AppSettings.getUserId(context)), "", headers, "GET", context);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }
}
