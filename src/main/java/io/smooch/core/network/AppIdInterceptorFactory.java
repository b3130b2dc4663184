/*
 * Dagger factory for AppIdInterceptor: create() captures a settings provider, and get() goes
 * through provide(), which asks that provider for settings on every call and passes them to
 * newInstance, so each call returns a new interceptor.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.storage.AppSettings;
import javax.inject.Provider;

public final class AppIdInterceptorFactory implements Factory {
    private final Provider<AppSettings> configProvider;

    public AppIdInterceptorFactory(Provider<AppSettings> configProvider) {
        this.configProvider = configProvider;
    }


    public static AppIdInterceptor newInstance(AppSettings config) {
        return new AppIdInterceptor(config);
    }

    public static AppIdInterceptorFactory create(Provider<AppSettings> configProvider) {
        return new AppIdInterceptorFactory(configProvider);
    }

    public final AppIdInterceptor provide() {
        return newInstance(this.configProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
