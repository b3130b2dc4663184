/*
 * Account calls against the travelers backend: registration, confirmation resend, password reset,
 * login in several modes, and looking up which login mode an email uses. Request fields are
 * gathered into a JSON object, encrypted with a key built from three string resources,
 * Base64-encoded and sent in a single header. Successful registration and login copy the returned
 * profile into the UserInfo held by AppSettings and save it; login also stores groups and
 * ancillaries, starts Firebase sign-in and syncs groups. Failures that reach a catch are logged
 * and turned into -1, or null for the login-mode lookup.
 */
package com.velbevik.api;

import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.database.AncillaryInfo;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.GroupSync;
import com.velbevik.database.UserInfo;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.f.http.HttpClient;
import com.velbevik.f.http.NameValueHeader;
import com.velbevik.config.ApiConfig;
import com.velbevik.config.ApiConfig2;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.tools.AnalyticsTracker;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.Base64Encoder;
import com.velbevik.tools.CipherUtils;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;

public final class UserAccountApi {

    /**
     * Registers an account and returns the HTTP status, or -1 when email or password is empty or
     * any step throws. The status argument only matters for 200, 201 and 203 replies: at 55 those
     * return early without storing the account.
     */
    public static int registerUser(int status, String username, String email, String password, final Context context) {
        try {
            String baseUri = String.format("%s/create_new_user_account", ApiConfig.baseUrl);

            JSONObject parameters = new JSONObject();

            parameters.put("device_type", AppSettings.getInstance(context).osInfo);
            parameters.put("username", username);
            parameters.put("guide_id", 118860);
            parameters.put("udid", NetworkUtils.getUdid(context));
            parameters.put("language", AppSettings.normalizeLanguage(AppSettings.getLocale(context).getLanguage()));

            // The check runs after the other fields are set but before any network call, so an
            // empty email or password sends nothing.
            if (email != null && email.length() > 0 && password != null && password.length() > 0) {
                parameters.put("email", email);
                parameters.put("password", password);
            } else {
                return -1;
            }

            // The whole parameter object travels encrypted in one header; the key is rebuilt from
            // the three string resources on each call.
            String stringToEncrypt = parameters.toString();
            byte[] b = CipherUtils.encrypt(stringToEncrypt.getBytes(StandardCharsets.UTF_8), CipherUtils.buildKey(context.getString(R.string.GNVBOAKREWQGTEQO_sk), context.getString(R.string.GNVBOAKREWQGTEQO_em), context.getString(R.string.GNVBOAKREWQGTEQO_ss)));
            ApiResponse<String> result = HttpClient.fetchString(baseUri, true, null, new NameValueHeader("X-mTrip-Dict", Base64Encoder.encode(b)), context);
            int statusCode = result.statusCode;

            // 208 and 202 always store the returned account; 200, 201 and 203 do so unless status is 55
            if (statusCode != 208) {
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                        if (status == 55) {
                            return statusCode;
                        }
                        break;
                    case HttpURLConnection.HTTP_ACCEPTED:
                        break;
                    default:
                        // Any other code, for example 400 or 500, is returned without reading the
                        // body or touching stored user data.
                        return statusCode;
                }
            }

            AppSettings settings = AppSettings.getInstance(context);
            UserInfo userInfo = settings.getUserInfo(context);

            // optString yields an empty string for absent fields, so missing profile fields are
            // set to empty strings.
            JSONObject json = new JSONObject(result.body);
            userInfo.setAuthenticationToken(json.optString("authentication_token"), context);
            userInfo.setPhone(json.optString("phone"), context);
            userInfo.setFirstName(json.optString("first_name"), context);
            userInfo.setLastName(json.optString("last_name"), context);
            userInfo.setUsername(json.optString("username"), context);
            userInfo.setEmail(json.optString("email"), context);
            userInfo.setUrlname(json.optString("urlname"), context);
            userInfo.setAvatar(json.optString("avatar"), context);
            // Unlike the other fields, id uses getInt, so a reply without a numeric id throws, the
            // catch returns -1 and saveUserInfo is skipped.
            userInfo.id = json.getInt("id");

            AnalyticsTracker.setUserId(context, String.valueOf(userInfo.id));

            AppSettings.getInstance(context).saveUserInfo(userInfo, context);
            return statusCode;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return -1;
        }
    }

    /**
     * Asks the server to resend the confirmation email and returns its HTTP status, or -1 if
     * building or executing the request fails.
     */
    public static int resendConfirmation(String email, final Context context) {
        int statusCode = -1;
        try {
            String uri = String.format("%s/resend_user_confirmation", ApiConfig.baseUrl);

            JSONObject body = new JSONObject();
            body.put("device_type", AppSettings.getInstance(context).osInfo);
            body.put("udid", NetworkUtils.getUdid(context));
            body.put("guide_id", 118860);
            body.put("email", email);

            String stringToEncrypt = body.toString();
            byte[] b = CipherUtils.encrypt(stringToEncrypt.getBytes(StandardCharsets.UTF_8), CipherUtils.buildKey(context.getString(R.string.GNVBOAKREWQGTEQO_sk), context.getString(R.string.GNVBOAKREWQGTEQO_em), context.getString(R.string.GNVBOAKREWQGTEQO_ss)));

            // No method is set on the builder, so OkHttp sends a GET; the encrypted JSON travels
            // only in the header.
            Request request = new Request.Builder().url(uri).header("X-mTrip-Dict", Base64Encoder.encode(b)).build();
            // newBuilder derives a client from the shared one with 60-second read and connect
            // timeouts; try-with-resources closes the response, and a failed call leaves
            // statusCode at -1.
            try (Response response = HttpClientHolder.getClient().newBuilder().readTimeout(60000L, TimeUnit.MILLISECONDS).connectTimeout(60000L, TimeUnit.MILLISECONDS).build().newCall(request).execute()) {
                statusCode = response.code();
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable, false);
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            // Runs on every path, so the resend is logged with -1 when no response was received.
            AppLog.logResend(statusCode);
        }

        return statusCode;
    }

    /**
     * Same flow as resendConfirmation against the reset endpoint: returns the HTTP status, or -1
     * on failure, and always logs the result through AppLog.logReset.
     */
    public static int sendResetPassword(String email, final Context context) {
        int statusCode = -1;

        try {
            String uri = String.format("%s/send_reset_password", ApiConfig.baseUrl);
            JSONObject body = new JSONObject();

            body.put("device_type", AppSettings.getInstance(context).osInfo);
            body.put("udid", NetworkUtils.getUdid(context));
            body.put("email", email);
            body.put("guide_id", 118860);

            String stringToEncrypt = body.toString();
            byte[] b = CipherUtils.encrypt(stringToEncrypt.getBytes(StandardCharsets.UTF_8), CipherUtils.buildKey(context.getString(R.string.GNVBOAKREWQGTEQO_sk), context.getString(R.string.GNVBOAKREWQGTEQO_em), context.getString(R.string.GNVBOAKREWQGTEQO_ss)));

            Request request = new Request.Builder().url(uri).header("X-mTrip-Dict", Base64Encoder.encode(b)).build();
            try (Response response = HttpClientHolder.getClient().newBuilder().readTimeout(60000L, TimeUnit.MILLISECONDS).connectTimeout(60000L, TimeUnit.MILLISECONDS).build().newCall(request).execute()) {
                statusCode = response.code();
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable, true);
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            AppLog.logReset(statusCode);
        }

        return statusCode;
    }

    /**
     * Central login: builds one request from whichever credentials are non-blank, picks the
     * endpoint by login mode, and on success replaces any stored session with the returned
     * account. Returns the final status code, or -1 if something throws.
     */
    public static int loginUser(String facebookToken, String email, String password, String firstName, String lastName, String bookingReference, String bookingId, String authToken, String strLoginMode, String auth0token, String azureToken, String oktaToken, int returnUserInfo, SqlDatabase sqlDatabase, Context context) {
        ApiResponse<String> result = null;
        try {
            JSONObject loginParam = new JSONObject();
            AppSettings settings = AppSettings.getInstance(context);

            loginParam.put("device_type", settings.osInfo);
            loginParam.put("language", AppSettings.normalizeLanguage(AppSettings.getLocale(context).getLanguage()));
            loginParam.put("udid", NetworkUtils.getUdid(context));
            loginParam.put("guide_id", 118860);
            loginParam.put("with_ancillaries", true);

            // Cleared before the request and set back to true only after a successful login that
            // carried push info, so the flag reflects the last login attempt.
            settings.putBoolean("KEY_HAS_NOTIF_SENDED", false);

            JSONObject pushNotificationInfo = DeviceInfo.getPushNotificationInfo(context);
            if (pushNotificationInfo != null) {
                loginParam.put("push_notification_info", pushNotificationInfo);
            }

            // Each optional credential is added only when non-blank, so the server sees just the
            // fields of the chosen login mode.
            if (!StringUtils2.isBlank(firstName)) {
                loginParam.put("first_name", firstName);
            }

            if (!StringUtils2.isBlank(lastName)) {
                loginParam.put("last_name", lastName);
            }

            if (!StringUtils2.isBlank(bookingReference)) {
                loginParam.put("booking_reference", bookingReference);
            }

            if (!StringUtils2.isBlank(bookingId)) {
                loginParam.put("id", bookingId);
            }

            if (!StringUtils2.isBlank(authToken)) {
                loginParam.put("authentication_token", authToken);
            }

            if (!StringUtils2.isBlank(auth0token)) {
                loginParam.put("auth0_token", auth0token);
            }

            if (!StringUtils2.isBlank(azureToken)) {
                loginParam.put("azure_token_2", azureToken);
            }

            if (!StringUtils2.isBlank(oktaToken)) {
                loginParam.put("okta_token", oktaToken);
            }

            if (!StringUtils2.isBlank(email)) {
                // With no Azure token the email goes under user_name_or_email; with one, under
                // email, as loginWithMsal sends it.
                loginParam.put(StringUtils2.isBlank(azureToken) ? "user_name_or_email" : "email", email);
            }

            if (!StringUtils2.isBlank(password)) {
                loginParam.put("user_password", password);
            }

            if (!StringUtils2.isBlank(facebookToken)) {
                loginParam.put("user_facebook_access_token", facebookToken);
            }

            // Modes booking_id and name_booking_id, matched ignoring case, use the password-less
            // endpoint and get the 230 remapping below; any other mode, such as email_password or
            // msal, uses verify_user_login.
            boolean isAuthenticated = "booking_id".equalsIgnoreCase(strLoginMode) || "name_booking_id".equalsIgnoreCase(strLoginMode);
            String urlCall = "booking_id".equalsIgnoreCase(strLoginMode) || "name_booking_id".equalsIgnoreCase(strLoginMode) ? String.format("%s/verify_user_login_without_password", ApiConfig.baseUrl) : String.format("%s/verify_user_login", ApiConfig.baseUrl);
            String stringToEncrypt = loginParam.toString();

            byte[] b = CipherUtils.encrypt(stringToEncrypt.getBytes(StandardCharsets.UTF_8), CipherUtils.buildKey(context.getString(R.string.GNVBOAKREWQGTEQO_sk), context.getString(R.string.GNVBOAKREWQGTEQO_em), context.getString(R.string.GNVBOAKREWQGTEQO_ss)));
            result = HttpClient.fetchString(urlCall, true, null, new NameValueHeader("X-mTrip-Dict", Base64Encoder.encode(b)), context);

            // Booking-id logins report credential and account errors as 230
            if (isAuthenticated && (result.isCredentialError() || result.isAccountError())) {
                result.statusCode = 230;
            }

            if (result.isSuccessful()) {
                if (loginParam.has("push_notification_info")) {
                    AppSettings.getInstance(context).putBoolean("KEY_HAS_NOTIF_SENDED", true);
                }

                AppSettings settings2 = AppSettings.getInstance(context);
                // Any stored credentials trigger logout before the new profile is written onto the
                // UserInfo.
                if (AppSettings.hasCredentials(context)) {
                    settings2.logout(context);
                }

                final UserInfo userInfo = settings2.getUserInfo(context);
                final JSONObject json = new JSONObject(result.body);

                userInfo.setAuthenticationToken(json.optString("authentication_token"), context);
                userInfo.setPhone(json.optString("phone"), context);
                userInfo.setFirstName(json.optString("first_name"), context);
                userInfo.setLastName(json.optString("last_name"), context);
                userInfo.setUsername(json.optString("username"), context);
                userInfo.setEmail(json.optString("email"), context);
                userInfo.setUrlname(json.optString("urlname"), context);
                userInfo.setAvatar(json.optString("avatar"), context);
                // optInt gives 0 for a missing id; that 0 then flows into group storage, the sync
                // and analytics, while subscribeToUserTopic ignores it.
                userInfo.id = json.optInt("id");

                JSONArray groups = json.optJSONArray("group_infos_array");
                // Groups are written only when a database is given, passing the new user's id.
                if (sqlDatabase != null) {
                    GroupInfo.saveFromJson(sqlDatabase, groups, userInfo.id, true, true);
                }

                settings2.saveUserInfo(userInfo, context);
                // Runs asynchronously after the profile is saved: the response body is taken as a
                // Firebase custom token, sign-in is skipped when it is blank, and the topic
                // subscription follows; failures are only logged and never change the returned
                // status.
                FirebaseSessionHelper.fetchFirebaseAuthToken(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ErrorLogger.log(e, false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String firebaseToken = HttpClientHolder.readBody(response);
                        FirebaseSessionHelper.signInWithToken(firebaseToken, EmptyCompleteListener.INSTANCE);
                        if (userInfo != null) {
                            FirebaseSessionHelper.subscribeToUserTopic(userInfo.id);
                        }
                    }
                }, context);

                if (json.has("ancillaries")) {
                    // Ancillaries are saved under the reply's group_id, which optInt turns into 0
                    // when absent.
                    AncillaryInfo.saveAncillaries(json.optJSONArray("ancillaries"), json.optInt("group_id"), null, sqlDatabase);
                }
                GroupSync.syncForUser(userInfo.id, sqlDatabase);

                AnalyticsTracker.setUserId(context, String.valueOf(userInfo.id));

            } else {
                result.setStatusCode(HttpURLConnection.HTTP_CREATED);
            }

            return result.statusCode;

        } catch (Throwable e) {
            ErrorLogger.log(e, true);
            return -1;
        } finally {
            if (result != null) {
                result.isSuccessful();
            }
            // Runs after the return value is fixed, on success, failure and exceptions; it logs
            // the mode with the last status on the response, or -501 when no response was
            // obtained, so an exception after the call logs the server's code while the caller
            // gets -1.
            AppLog.logLogin(strLoginMode, result != null ? result.statusCode : -501);
        }
    }

    /**
     * Azure login: mode msal with only the email and Azure token, which sends the email under the
     * email key and uses verify_user_login.
     */
    public static int loginWithMsal(String email, String azureToken, SqlDatabase sqlDatabase, Context context) {
        return loginUser("", email, "", "", "", "", "", "", "msal", "", azureToken, "", -1, sqlDatabase, context);
    }

    /**
     * Booking-reference login: mode booking_id routes to the password-less endpoint, where
     * credential or account errors come back as 230.
     */
    public static int loginWithBookingId(String firstName, String lastName, String bookingReference, SqlDatabase sqlDatabase, Context context) {
        return loginUser("", "", "", firstName, lastName, bookingReference, "", "", "booking_id", null, null, "", -1, sqlDatabase, context);
    }

    /**
     * Plain email and password login through verify_user_login, since email_password is not a
     * booking-id mode.
     */
    public static int loginWithEmailPassword(String email, String password, SqlDatabase sqlDatabase, Context context) {
        return loginUser("", email, password, "", "", "", "", "", "email_password", null, null, "", -1, sqlDatabase, context);
    }

    /**
     * Looks up the login mode configured for an email. Returns the backend response, or null after
     * logging if building or sending the request throws an Exception.
     */
    public static ApiResponse<String> getUserLoginMode(String email, Context context) {
        try {
            // The email is URL-encoded for the query string; a null email stays null and
            // String.format writes it as the text null.
            String encodedEmail = email != null ? URLEncoder.encode(email, "UTF-8") : null;
            // Formatting uses ApiConfig2.LOCALE, so the %d client_id is formatted under a fixed
            // locale rather than the device default.
            String url = String.format(ApiConfig2.LOCALE, "%s://%s/v1/travelers/get_user_login_mode?email=%s&client_id=%d", "https", "api.travelapp.example", encodedEmail, 164);
            JSONObject headers = new JSONObject();
            headers.put("Content-Type", "application/json");
            String param = "";

            return HttpClient.sendRequest(url, param, headers, "GET", context);

        } catch (Exception e) {
            ErrorLogger.log(e, NetworkUtils.isOnline(context), "getConfiguration list ");
        }
        return null;
    }
}
