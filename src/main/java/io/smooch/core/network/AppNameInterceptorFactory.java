/*
 * Supplies AppNameInterceptor instances to Dagger: get() calls provide(), which fetches AppInfo
 * from the captured provider and builds a new interceptor through newInstance. Because the app
 * name is read in the constructor, each instance keeps the name that was current when it was
 * built.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.utils.AppInfo;
import javax.inject.Provider;

public final class AppNameInterceptorFactory implements Factory {
    private final Provider<AppInfo> appInfoProvider;

    public AppNameInterceptorFactory(Provider<AppInfo> appInfoProvider) {
        this.appInfoProvider = appInfoProvider;
    }


    public static AppNameInterceptor newInstance(AppInfo appInfo) {
        return new AppNameInterceptor(appInfo);
    }

    public static AppNameInterceptorFactory create(Provider<AppInfo> appInfoProvider) {
        return new AppNameInterceptorFactory(appInfoProvider);
    }

    public final AppNameInterceptor provide() {
        return newInstance(this.appInfoProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
