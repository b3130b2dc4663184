/*
 * Sends x-smooch-sdk as "android/<name>/<version>". For example, name "core" and version "1.0"
 * give "android/core/1.0"; the value is formatted once.
 */
package io.smooch.core.network;

import io.smooch.core.utils.SdkInfo;

public class SdkInterceptor extends HeaderInterceptor {
    private final String sdkName;

    public SdkInterceptor(SdkInfo sdkInfo) {
        super("x-smooch-sdk");
        this.sdkName = String.format("android/%s/%s", sdkInfo.getName(), sdkInfo.getVersion());
    }

    @Override
    String getValue() {
        return sdkName;
    }
}
