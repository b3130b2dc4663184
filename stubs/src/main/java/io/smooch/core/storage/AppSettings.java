package io.smooch.core.storage;

import io.smooch.core.model.AppUserDto;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the chat app id and the user's credentials. */
public class AppSettings {

    private final String appId;
    private final String accessToken;
    private final AppUserDto user;
    private final String secret;

    public AppSettings(String appId, String accessToken, AppUserDto user, String secret) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.user = user;
        this.secret = secret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AppUserDto getUser() {
        return user;
    }

    public String getSecret() {
        return secret;
    }
}
