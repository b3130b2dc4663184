/*
 * Sends the app's trip, guide, activity and location requests to its remote service, and hands
 * each reply back to the caller as an ApiResponse. There are three kinds of call. Versioned
 * traveler routes on a fixed host put the signed-in user's id in the path. Resource routes on
 * ApiConfig.host use a guide or voyage id. Two voyage queries under ApiConfig.baseUrl send an
 * encrypted, Base64-encoded JSON body. Each call builds its URL, gets headers from buildHeaders
 * and sends through HttpClient; if an exception is thrown, it is logged through ErrorLogger and
 * null is returned. The two encrypted queries also set a shared AppSettings flag when they send
 * push-notification info.
 */
package com.velbevik.api;

import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.config.ApiConfig;
import com.velbevik.config.ApiConfig2;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.UserInfo;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.f.http.HttpClient;
import com.velbevik.time.DateUtils;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.Base64Encoder;
import com.velbevik.tools.CipherUtils;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import javax.net.ssl.HttpsURLConnection;

/**
 * The helpers called below without a qualifier (authorizationHeader, encodedCredentials and
 * credentials) are not declared here, so they resolve through the AuthHeaders superclass chain.
 */
public final class TripApi extends AuthHeaders {
    /**
     * Builds the import path from the stored user id and the given code. For example, user id 42
     * and code ABC give /v1/travelers/42/guides/import/ABC on the fixed host. The POST carries no
     * body.
     */
    public static ApiResponse<String> importGuide(String code, Context context) {
        ApiResponse<String> result;
        try {
            UserInfo userInfo = AppSettings.getInstance(context).getUserInfo(context);

            // The path template and its values are arguments to ApiConfig2.LOCALE, so the final
            // URL also depends on that format string. This method puts the code into the last path
            // segment unchanged.
            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/v1/travelers/%d/guides/import/%s",
                    "https",
                    "api.tripservice.example",
                    userInfo.id, code);

            // Uses the encodedCredentials form of the Authorization header, like the other calls
            // on the versioned traveler routes.
            ApiResponse response = HttpClient.requestJson(url, null, buildHeaders(false, context), true, "POST", context);
            result = response;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }
        return result;
    }

    /**
     * Returns a fresh two-entry header object. With self true the Authorization value comes from
     * authorizationHeader; with false it comes from encodedCredentials. Content-Type is always
     * JSON. The JSONException declared here is caught by each caller's catch block.
     */
    private static JSONObject buildHeaders(boolean self, Context context) throws JSONException {
        JSONObject headers = new JSONObject();
        headers.put("Authorization", self ? authorizationHeader(context) : encodedCredentials(context));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * The caller's JSON object is nested unchanged under the key flights. For user 42 and guide 9
     * the path is /v1/travelers/42/guides/9/share_flight_alerts.
     */
    public static ApiResponse<String> shareFlightAlerts(JSONObject flightIds, int guideId, Context context) {
        ApiResponse<String> result;
        try {
            UserInfo userInfo = AppSettings.getInstance(context).getUserInfo(context);

            JSONObject body = new JSONObject();
            body.put("flights", flightIds);

            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/v1/travelers/%d/guides/%d/share_flight_alerts",
                    "https",
                    "api.tripservice.example",
                    userInfo.id, guideId);

            ApiResponse response = HttpClient.requestJson(url, body, buildHeaders(true, context), true, "POST", context);
            result = response;

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }
        return result;
    }

    public static ApiResponse<String> createTraveler(String guideName, long startDate, long endDate, Context context) {
        ApiResponse<String> result;

        try {
            SimpleDateFormat sdf = DateFormats.dateFormat();

            String url = String.format("%s://%s/traveler", "https", ApiConfig.host);

            JSONObject data = new JSONObject();
            data.put("name", guideName);
            // Each timestamp goes through DateUtils.normalize before it is formatted with the
            // shared DateFormats pattern, so both dates are sent in the same text form.
            data.put("start_date", sdf.format(DateUtils.normalize(startDate)));
            data.put("end_date", sdf.format(DateUtils.normalize(endDate)));

            // agency_id is added only when a current group row loads; otherwise the key is left
            // out of the body entirely rather than sent as null.
            GroupInfo info = GroupInfo.loadCurrent(DatabaseHelper.getInstance(context));
            if (info != null) {
                data.put("agency_id", info.groupId);
            }
            data.put("trip_type", "type_4");

            ApiResponse response = HttpClient.requestJson(url, data, buildHeaders(true, context), true, "POST", context);

            result = response;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    /**
     * Sends the same name and date fields as createTraveler, without agency_id or trip_type. It
     * uses PUT with the guide id as the first path segment, so guide 9 gives /9/traveler.
     */
    public static ApiResponse<String> updateTraveler(int guideId, String guideName, long startDate, long endDate, Context context) {
        ApiResponse<String> result;

        try {
            SimpleDateFormat sdf = DateFormats.dateFormat();

            JSONObject data = new JSONObject();
            data.put("name", guideName);
            data.put("start_date", sdf.format(DateUtils.normalize(startDate)));
            data.put("end_date", sdf.format(DateUtils.normalize(endDate)));

            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/%d/traveler",
                    "https",
                    ApiConfig.host,
                    guideId);

            ApiResponse response = HttpClient.requestJson(url, data, buildHeaders(true, context), true, "PUT", context);

            result = response;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    public static ApiResponse<String> sendLocation(double latitude, double longitude, float accuracy, long timestamp, Context context) {
        ApiResponse<String> result;

        try {
            UserInfo userInfo = AppSettings.getInstance(context).getUserInfo(context);

            // The coordinates are nested in a location object, while timestamp and accuracy sit at
            // the top level of the body.
            JSONObject body = new JSONObject();
            JSONObject location = new JSONObject();
            location.put("latitude", latitude);
            location.put("longitude", longitude);
            body.put("location", location);
            body.put("timestamp", timestamp);
            // The explicit cast picks the double overload, so the widened float is stored. For
            // example, 5.3f is sent as 5.300000190734863.
            body.put("accuracy", (double) accuracy);

            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/v1/travelers/%d/location/",
                    "https",
                    "api.tripservice.example",
                    userInfo.id);

            ApiResponse response = HttpClient.requestJson(url, body, buildHeaders(false, context), true, "POST", context);
            result = response;

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }
        return result;
    }

    public static ApiResponse<String> deleteGuide(int guideId, Context context) {
        ApiResponse<String> result;

        try {
            UserInfo userInfo = AppSettings.getInstance(context).getUserInfo(context);

            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/v1/travelers/%d/guides/%d",
                    "https",
                    "api.tripservice.example",
                    userInfo.id, guideId);

            // The DELETE calls pass false as the fourth requestJson argument, where the POST and
            // PUT calls pass true.
            ApiResponse response = HttpClient.requestJson(url, null, buildHeaders(false, context), false, "DELETE", context);
            result = response;

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }
        return result;
    }

    public static ApiResponse<String> getTracking(int v_id, Context context) {
        ApiResponse<String> result;

        try {
            String url;

            url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/%d/tracking",
                    "https",
                    ApiConfig.host,
                    v_id);

            // The GET calls go through sendRequest with an empty string body. For voyage 12 the
            // path is /12/tracking.
            ApiResponse response = HttpClient.sendRequest(url, "", buildHeaders(false, context), "GET", context);
            result = response;

        } catch (Exception e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    public static ApiResponse<String> getOtherTravellersOverview(int guideId, Context context) {
        ApiResponse<String> result;

        try {
            String url;

            url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/%d/other_travellers_overview",
                    "https",
                    ApiConfig.host,
                    guideId);

            // Same request shape as getTracking, with the guide id in the path, for example
            // /9/other_travellers_overview.
            ApiResponse response = HttpClient.sendRequest(url, "", buildHeaders(false, context), "GET", context);
            result = response;

        } catch (Exception e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    public static ApiResponse<String> getVoyageListMenuItems(int groupId, Context context) {
        ApiResponse<String> result;

        // A zero or negative group id returns null at once, without a request or a log entry, so
        // the caller gets the same null it gets on failure.
        if (groupId <= 0) return null;

        try {
            String url;

            // For group 7 this yields /v1/group/7/voyage_list_menu_items?client_id=164.
            url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/v1/group/%d/voyage_list_menu_items" + "?client_id=%d",
                    "https",
                    "api.tripservice.example",
                    groupId, 164);

            ApiResponse response = HttpClient.sendRequest(url, "", buildHeaders(false, context), "GET", context);
            result = response;

        } catch (Exception e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    public static ApiResponse<String> getVoyageApprovals(Context context) {
        ApiResponse<String> result;

        try {
            // The user id comes from the static AppSettings.getUserId, not from a loaded UserInfo
            // as in the other traveler routes.
            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/v1/travelers/%d/voyage_approvals",
                    "https",
                    "api.tripservice.example",
                    AppSettings.getUserId(context));

            ApiResponse response = HttpClient.sendRequest(url, "", buildHeaders(false, context), "GET", context);
            result = response;

        } catch (Exception e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    public static ApiResponse<String> getUserVoyagesWithTransport(Context context) {
        ApiResponse<String> result;

        // The URL is built before the try block so that the catch block can include it in the
        // error log.
        String url = String.format("%s/get_user_voyages_with_transport", ApiConfig.baseUrl);
        try {
            JSONObject data = new JSONObject();

            AppSettings appSettings = AppSettings.getInstance(context);

            data.put("device_type", appSettings.osInfo);
            data.put("udid", NetworkUtils.getUdid(context));

            String lang = AppSettings.normalizeLanguage(AppSettings.getLocale(context).getLanguage());
            data.put("app_language", lang);

            JSONObject pushInfo = DeviceInfo.getPushNotificationInfo(context);
            if (pushInfo != null) {
                data.put("push_notification_info", pushInfo);
            }

            // This literal is repeated in the log text in the catch block below, so a change here
            // must also be made there.
            int guideId = 118860;

            data.put("guide_id", guideId);

            data.put("voyage_content_list", "1");

            // The token comes from the inherited credentials helper, whereas getVoyage reads it
            // from UserInfo.
            String auth_request = credentials(context);
            data.put("authentication_token", auth_request);

            // The three string resource values are combined by CipherUtils.buildKey into the key
            // that encrypts the body. getVoyage reads the same three resources.
            String keyId = context.getString(R.string.PLGRGNNDDAR_sk);
            String emKey = context.getString(R.string.PLGRGNNDDAR_em);
            String rKey = context.getString(R.string.PLGRGNNDDAR_ss);

            // the request body is sent encrypted and Base64-encoded
            byte[] dataB = data.toString().getBytes(StandardCharsets.UTF_8);
            // The JSON text is turned into UTF-8 bytes, encrypted, and then Base64-encoded in the
            // queryData call, so the server receives none of these fields as plain JSON.
            dataB = CipherUtils.encrypt(dataB, CipherUtils.buildKey(keyId, emKey, rKey));

            String url2 = url;

            ApiResponse response = HttpClient.queryData(url2, Base64Encoder.encode(dataB), context);
            result = response;

            // set flag that push was sent
            if (result.isSuccessful()) {
                // The flag is set only when push info was actually added to the body. A successful
                // reply to a request without it leaves the stored flag unchanged.
                if (data.has("push_notification_info")) {
                    appSettings.putBoolean("KEY_HAS_NOTIF_SENDED", true);
                }
            }

        } catch (Exception e) {
            // The second argument is the live connectivity state. The extra text joins the URL and
            // the fixed guide id with a pipe.
            ErrorLogger.log(e, NetworkUtils.isOnline(context), url + "|gid:" + "118860");
            result = null;
        }

        return result;
    }

    /**
     * Uses the same encrypted query pipeline as getUserVoyagesWithTransport, with a voyage id and
     * two fixed visit flags instead of a guide id. The token comes from the stored UserInfo.
     */
    public static ApiResponse<String> getVoyage(int v_id, long timestamp, Context context) {
        ApiResponse<String> result;

        String url = String.format("%s/get_voyage", ApiConfig.baseUrl);
        try {
            JSONObject data = new JSONObject();

            JSONObject pushInfo = DeviceInfo.getPushNotificationInfo(context);
            if (pushInfo != null) {
                data.put("push_notification_info", pushInfo);
            }

            AppSettings appSettings = AppSettings.getInstance(context);

            data.put("device_type", appSettings.osInfo);
            data.put("udid", NetworkUtils.getUdid(context));
            data.put("voyage_id", v_id);

            String lang = AppSettings.normalizeLanguage(AppSettings.getLocale(context).getLanguage());
            data.put("app_language", lang);

            data.put("with_visits", 1);

            data.put("remove_last_accommodation_visit", 1);

            UserInfo userInfo = appSettings.getUserInfo(context);

            String auth_request = userInfo.getAuthenticationToken(context);
            data.put("authentication_token", auth_request);

            // A timestamp of zero or less leaves the key out, so the request is not limited by
            // time.
            if (timestamp > 0) {
                data.put("timestamp", timestamp);
            }

            String keyId = context.getString(R.string.PLGRGNNDDAR_sk);
            String emKey = context.getString(R.string.PLGRGNNDDAR_em);
            String rKey = context.getString(R.string.PLGRGNNDDAR_ss);

            // the request body is sent encrypted and Base64-encoded
            byte[] dataB = data.toString().getBytes(StandardCharsets.UTF_8);
            dataB = CipherUtils.encrypt(dataB, CipherUtils.buildKey(keyId, emKey, rKey));

            String url2 = url;
            ApiResponse response = HttpClient.queryData(url2, Base64Encoder.encode(dataB), context);
            result = response;

            // set flag that push was sent
            if ((result.isSuccessful() || (result.statusCode == HttpsURLConnection.HTTP_PARTIAL))) {
                // Here the push flag is also set on HTTP 206 Partial Content, not only on a
                // successful status.
                if (data.has("push_notification_info")) {
                    appSettings.putBoolean("KEY_HAS_NOTIF_SENDED", true);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, NetworkUtils.isOnline(context), url + "|v_id:" + v_id);
            result = null;
        }

        return result;
    }

    /**
     * Returns the response directly, or null after logging if building the headers or the request
     * throws. For guide 9 the POST goes to /9/activities.
     */
    public static ApiResponse<String> addActivity(int guideId, JSONObject data, Context context) {
        try {
            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/%d/activities",
                    "https",
                    ApiConfig.host,
                    guideId);

            ApiResponse response = HttpClient.requestJson(url, data, buildHeaders(true, context), true, "POST", context);
            return response;

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }

        return null;
    }

    public static ApiResponse<String> deleteActivity(int guideId, int activityId, Context context) {
        ApiResponse<String> result;
        try {
            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/%d/activities/%d",
                    "https",
                    ApiConfig.host,
                    guideId, activityId);

            // Removes one activity, for example guide 9 and activity 3 give /9/activities/3. It
            // uses the encodedCredentials header and no body.
            ApiResponse response = HttpClient.requestJson(url, null, buildHeaders(false, context), false, "DELETE", context);
            result = response;

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    public static ApiResponse<String> addActivities(int guideId, JSONArray data, Context context) {
        ApiResponse<String> result;
        try {
            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/%d/activities",
                    "https",
                    ApiConfig.host,
                    guideId);

            // Sends to the same path as addActivity, but the array is converted to text and sent
            // through sendRequest instead of requestJson.
            ApiResponse response = HttpClient.sendRequest(url, data.toString(), buildHeaders(true, context), "POST", context);
            result = response;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }

    public static ApiResponse<String> updateActivity(int guideId, int activityId, JSONObject data, Context context) {
        ApiResponse<String> result;
        try {

            String url = String.format(ApiConfig2.LOCALE,
                    "%s://%s/%d/activities/%d",
                    "https",
                    ApiConfig.host,
                    guideId, activityId);

            // Replaces one activity with PUT on the same path that deleteActivity uses, sending
            // the caller's object as the body.
            ApiResponse response = HttpClient.requestJson(url, data, buildHeaders(true, context), true, "PUT", context);
            result = response;

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = null;
        }

        return result;
    }
}
