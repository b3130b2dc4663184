/*
 * Dagger factory that combines two providers. get() calls provide(), which fetches AppInfo and
 * then DeviceInfo and hands both to newInstance to build a fresh UserAgentInterceptor. The user
 * agent string is formatted in that constructor, so each provide() call captures the app and
 * device details current at that moment. create() only stores the providers and fetches nothing.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.utils.AppInfo;
import io.smooch.core.utils.DeviceInfo;
import javax.inject.Provider;

public final class UserAgentInterceptorFactory implements Factory {
    private final Provider<AppInfo> appInfoProvider;
    private final Provider<DeviceInfo> deviceInfoProvider;

    public UserAgentInterceptorFactory(Provider<AppInfo> appInfoProvider, Provider<DeviceInfo> deviceInfoProvider) {
        this.appInfoProvider = appInfoProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }


    public static UserAgentInterceptor newInstance(AppInfo appInfo, DeviceInfo deviceInfo) {
        return new UserAgentInterceptor(appInfo, deviceInfo);
    }

    public static UserAgentInterceptorFactory create(Provider<AppInfo> appInfoProvider, Provider<DeviceInfo> deviceInfoProvider) {
        return new UserAgentInterceptorFactory(appInfoProvider, deviceInfoProvider);
    }

    public final UserAgentInterceptor provide() {
        return newInstance(this.appInfoProvider.get(), this.deviceInfoProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
