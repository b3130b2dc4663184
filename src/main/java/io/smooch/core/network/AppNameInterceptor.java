/*
 * Sends an x-smooch-appname header whose value is taken from the app info once, in the
 * constructor, and then reused.
 */
package io.smooch.core.network;

import io.smooch.core.utils.AppInfo;

public class AppNameInterceptor extends HeaderInterceptor {
    private final String appName;

    public AppNameInterceptor(AppInfo appInfo) {
        super("x-smooch-appname");
        this.appName = appInfo.getAppName();
    }

    @Override
    String getValue() {
        return appName;
    }
}
