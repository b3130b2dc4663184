package com.velbevik.api;

import android.content.Context;
import android.os.Build;

import com.velbevik.tools.AppSettings;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * This device's push binding: the FCM token (pref UFT_WEROIGER, stored by onNewToken) as address,
 * the user as identity, with device, locale and language.
 */
public final class DeviceInfo extends AuthHeaders {

    /** Null while no FCM token is stored. */
    public static JSONObject toJson(Context context) throws JSONException {
        AppSettings settings = AppSettings.getInstance(context);
        String token = settings.getString("UFT_WEROIGER", "");
        if (StringUtils2.isEmpty(token)) {
            return null;
        }
        String identity = String.valueOf(AppSettings.getUserId(context));
        JSONObject json = new JSONObject();
        json.put("identity", identity);
        json.put("binding_type", "fcm");
        json.put("address", token);
        json.put("endpoint", identity + ":" + NetworkUtils.getUdid(context));
        json.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        json.put("locale", Locale.getDefault().toString());
        json.put("language", AppSettings.normalizeLanguage(AppSettings.getLocale(context).getLanguage()));
        return json;
    }

    /**
     * The binding to send with a request, or null when the token was already sent
     * (KEY_HAS_NOTIF_SENDED, cleared when the token changes or a login starts) or there is none.
     */
    public static JSONObject getPushNotificationInfo(Context context) throws JSONException {
        if (AppSettings.getInstance(context).getBoolean("KEY_HAS_NOTIF_SENDED", false)) {
            return null;
        }
        return toJson(context);
    }
}
