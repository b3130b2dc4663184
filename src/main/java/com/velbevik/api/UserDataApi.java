package com.velbevik.api;

import android.content.Context;

import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONObject;

/**
 * The user's own POIs and favourites.
 */
public final class UserDataApi extends AuthHeaders {

    /** {user_pois: [...], favorites: [...]}, or null when the call fails. */
    public static JSONObject getUserData(Context context) {
        String url = String.format(ApiConfig2.LOCALE, "%s/travelers/%d/user_data", MediaApi.BASE, AppSettings.getUserId(context));
        ApiResponse<String> response = MediaApi.get(url, context);
        try {
            return ApiResponse.hasBody(response) ? new JSONObject(response.body) : null;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }
}
