/*
 * Dagger factory for SdkInterceptor: get() calls provide(), which fetches SdkInfo from the
 * captured provider and builds a new interceptor through newInstance. The header string is fixed
 * in that constructor, so each instance keeps the SDK details read at that moment.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.utils.SdkInfo;
import javax.inject.Provider;

public final class SdkInterceptorFactory implements Factory {
    private final Provider<SdkInfo> sdkInfoProvider;

    public SdkInterceptorFactory(Provider<SdkInfo> sdkInfoProvider) {
        this.sdkInfoProvider = sdkInfoProvider;
    }


    public static SdkInterceptor newInstance(SdkInfo sdkInfo) {
        return new SdkInterceptor(sdkInfo);
    }

    public static SdkInterceptorFactory create(Provider<SdkInfo> sdkInfoProvider) {
        return new SdkInterceptorFactory(sdkInfoProvider);
    }

    public final SdkInterceptor provide() {
        return newInstance(this.sdkInfoProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
