/*
 * Names three storage scopes, general, per app id and per user id, each mapped to the fixed string
 * that getDirectoryName returns.
 */
package io.smooch.core.storage;

public enum StorageScope {

    UNSCOPED("general"),
    APP_ID("app_id"),
    USER_ID("user_id");

    private final String directoryName;

    StorageScope(String directoryName) {
        this.directoryName = directoryName;
    }

    public final String getDirectoryName() {
        return directoryName;
    }

}
