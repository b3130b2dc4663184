/*
 * Dagger factory for RetrofitApiFactory that takes two providers of interceptor sets, one for
 * token calls and one for user calls. get() forwards to provide(), which fetches the auth set
 * first and the user set second and builds a new RetrofitApiFactory from them through newInstance.
 */
package io.smooch.core.network;

import java.util.Set;

import dagger.internal.Factory;
import javax.inject.Provider;
import okhttp3.Interceptor;

public final class RetrofitApiFactoryProvider implements Factory {

    private final Provider<Set<Interceptor>> authInterceptorsProvider;
    private final Provider<Set<Interceptor>> userInterceptorsProvider;

    public RetrofitApiFactoryProvider(final Provider<Set<Interceptor>> authInterceptorsProvider, final Provider<Set<Interceptor>> userInterceptorsProvider) {
        this.authInterceptorsProvider = authInterceptorsProvider;
        this.userInterceptorsProvider = userInterceptorsProvider;
    }

    public static RetrofitApiFactory newInstance(final Set<Interceptor> authInterceptors, final Set<Interceptor> userInterceptors) {
        return new RetrofitApiFactory(authInterceptors, userInterceptors);
    }

    public static RetrofitApiFactoryProvider create(final Provider<Set<Interceptor>> authInterceptorsProvider, final Provider<Set<Interceptor>> userInterceptorsProvider) {
        return new RetrofitApiFactoryProvider(authInterceptorsProvider, userInterceptorsProvider);
    }

    public final RetrofitApiFactory provide() {
        // Each call makes a new RetrofitApiFactory with its own Gson converter. The argument order
        // matters: swapping the two would put the user interceptors on the token API.
        return newInstance(this.authInterceptorsProvider.get(), this.userInterceptorsProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }

}
