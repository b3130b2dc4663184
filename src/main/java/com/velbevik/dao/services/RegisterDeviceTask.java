/*
 * Sends this device's description to the server's binding endpoint for action 7. The request is
 * skipped when the copy stored after the last successful send has the same key fields. The JSON is
 * encrypted, Base64-encoded and carried in a request header, and only a 200 reply updates the
 * stored copy. Every path leaves succeeded at its initial true, so the drain never sees this task
 * fail.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.api.DeviceInfo;
import com.velbevik.config.ApiConfig2;
import com.velbevik.f.http.HttpClient;
import com.velbevik.f.http.NameValueHeader;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.Base64Encoder;
import com.velbevik.tools.CipherUtils;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;

import java.nio.charset.StandardCharsets;

final class RegisterDeviceTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;

    RegisterDeviceTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }

    // Registers the device description with the server unless the stored copy is unchanged.
    @Override
    public final void run() {
        final Context applicationContext = this.owner.getApplicationContext();
        try {
            // Offline, or without a device description, the task ends quietly and still counts as
            // successful.
            if (!NetworkUtils.isOnline(applicationContext)) {
                return;
            }
            // Fixed host and path; the number is formatted with ApiConfig2.LOCALE.
            final String url = String.format(ApiConfig2.LOCALE, "%s://%s/v1/bindings/%d", "https", "api.service.example", 118860);
            final org.json.JSONObject device = DeviceInfo.toJson(applicationContext);
            if (device == null) {
                return;
            }
            final String stored = AppSettings.getInstance(applicationContext).getEncryptedString("UFT_WEROIGER3", "");
            if (!StringUtils2.isEmpty(stored)) {
                final org.json.JSONObject storedDevice = new org.json.JSONObject(stored);
                // Only six fields are compared, case-insensitively: endpoint, locale, device,
                // identity, language and address. A change in any other field does not trigger a
                // new send, and an empty stored object always does.
                if (storedDevice.length() > 0 && storedDevice.optString("endpoint").equalsIgnoreCase(device.optString("endpoint")) && storedDevice.optString("locale").equalsIgnoreCase(device.optString("locale")) && storedDevice.optString("device").equalsIgnoreCase(device.optString("device")) && storedDevice.optString("identity").equalsIgnoreCase(device.optString("identity")) && storedDevice.optString("language").equalsIgnoreCase(device.optString("language")) && storedDevice.optString("address").equalsIgnoreCase(device.optString("address"))) {
                    return;
                }
            }
            final byte[] bs = CipherUtils.encrypt(device.toString().getBytes(StandardCharsets.UTF_8), "YOUR_16_BYTE_KEY");
            new org.json.JSONObject().put("X-mTrip-Dict", Base64Encoder.encode(bs));
            // On status 200 the plain device JSON is stored encrypted, so the next run with
            // unchanged fields returns early; any other status keeps the old copy and the next run
            // sends again.
            if (HttpClient.fetchString(url, false, null, new NameValueHeader("X-mTrip-Dict", Base64Encoder.encode(bs)), applicationContext).statusCode == 200) {
                AppSettings.getInstance(applicationContext).putEncryptedString("UFT_WEROIGER3", device.toString());
            }
        }
        catch (Throwable t) {
            // Catches Throwable, so errors from encryption or the HTTP client are only logged.
            ErrorLogger.log(t, true);
        }
    }
}
