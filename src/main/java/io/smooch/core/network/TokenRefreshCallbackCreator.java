/*
 * Holds the one AuthenticationDelegate and wraps each ApiCallback in a fresh TokenRefreshCallback,
 * so every call gets its own retry counter starting at zero.
 */
package io.smooch.core.network;

import io.smooch.core.AuthenticationCallback;
import io.smooch.core.AuthenticationDelegate;
import retrofit2.Callback;

public class TokenRefreshCallbackCreator {
    private final AuthenticationDelegate delegate;

    public TokenRefreshCallbackCreator(AuthenticationDelegate delegate) {
        this.delegate = delegate;
    }

    public <T> Callback<T> create(ApiCallback<T> tokenCallback, AuthenticationCallback callback) {
        return new TokenRefreshCallback<>(tokenCallback, delegate, callback);
    }

}
