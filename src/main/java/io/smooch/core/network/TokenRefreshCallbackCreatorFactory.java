/*
 * Dagger factory for TokenRefreshCallbackCreator: get() forwards to provide(), which fetches the
 * AuthenticationDelegate from the captured provider and builds a new creator through newInstance.
 * A null delegate is passed through unchanged; in that case TokenRefreshCallback never retries and
 * reports every response straight to its ApiCallback.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.AuthenticationDelegate;
import javax.inject.Provider;

public final class TokenRefreshCallbackCreatorFactory implements Factory {

    private final Provider<AuthenticationDelegate> delegateProvider;

    public TokenRefreshCallbackCreatorFactory(Provider<AuthenticationDelegate> delegateProvider) {
        this.delegateProvider = delegateProvider;
    }


    public static TokenRefreshCallbackCreator newInstance(AuthenticationDelegate delegate) {
        return new TokenRefreshCallbackCreator(delegate);
    }

    public static TokenRefreshCallbackCreatorFactory create(Provider<AuthenticationDelegate> delegateProvider) {
        return new TokenRefreshCallbackCreatorFactory(delegateProvider);
    }

    public final TokenRefreshCallbackCreator provide() {
        return newInstance(this.delegateProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
