package io.smooch.core.utils;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the host app's name and version. */
public class AppInfo {

    private final String appName;
    private final String appVersion;

    public AppInfo(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
