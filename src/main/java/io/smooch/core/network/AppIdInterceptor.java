/*
 * Sends an x-smooch-appid header whose value is read from the settings on every request, so later
 * changes to the id apply.
 */
package io.smooch.core.network;

import io.smooch.core.storage.AppSettings;

public class AppIdInterceptor extends HeaderInterceptor {
    private final AppSettings config;

    public AppIdInterceptor(AppSettings config) {
        super("x-smooch-appid");
        this.config = config;
    }

    @Override
    String getValue() {
        return config.getAppId();
    }
}
