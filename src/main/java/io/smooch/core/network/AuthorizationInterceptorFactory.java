/*
 * Dagger factory that turns a settings provider into AuthorizationInterceptor objects: get()
 * forwards to provide(), which asks the provider for settings and builds a fresh interceptor
 * through newInstance. The interceptor keeps the settings object and reads the tokens from it on
 * each request, so credentials set later still apply.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.storage.AppSettings;
import javax.inject.Provider;

public final class AuthorizationInterceptorFactory implements Factory {
    private final Provider<AppSettings> configProvider;

    public AuthorizationInterceptorFactory(Provider<AppSettings> configProvider) {
        this.configProvider = configProvider;
    }


    public static AuthorizationInterceptor newInstance(AppSettings config) {
        return new AuthorizationInterceptor(config);
    }

    public static AuthorizationInterceptorFactory create(Provider<AppSettings> configProvider) {
        return new AuthorizationInterceptorFactory(configProvider);
    }

    public final AuthorizationInterceptor provide() {
        return newInstance(this.configProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
