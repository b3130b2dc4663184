/*
 * Sends a User-Agent built once in the constructor in the form "app/version (maker model; os
 * osVersion)".
 */
package io.smooch.core.network;

import io.smooch.core.utils.AppInfo;
import io.smooch.core.utils.DeviceInfo;

public class UserAgentInterceptor extends HeaderInterceptor {
    private final String userAgent;

    public UserAgentInterceptor(AppInfo appInfo, DeviceInfo deviceInfo) {
        super("User-Agent");
        // For example, "Demo", "2.0", "Maker", "M1", "Android", "14" give "Demo/2.0 (Maker M1;
        // Android 14)"; any non-ASCII chars are stripped later by HeaderInterceptor.
        this.userAgent = String.format("%s/%s (%s %s; %s %s)",
                appInfo.getAppName(),
                appInfo.getAppVersion(),
                deviceInfo.getManufacturer(),
                deviceInfo.getModel(),
                deviceInfo.getOsName(),
                deviceInfo.getOsVersion()
        );
    }

    @Override
    String getValue() {
        return userAgent;
    }
}
