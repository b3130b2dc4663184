/*
 * onInvalidAuth leaves both arguments untouched, so the AuthenticationCallback is never called
 * back with a fresh token; INSTANCE is a fieldless shared object callers can reuse.
 */
package com.velbevik.generated;

import io.smooch.core.AuthenticationCallback;
import io.smooch.core.AuthenticationDelegate;
import io.smooch.core.AuthenticationError;

/** Smooch authentication delegate that ignores invalid-auth events. */
public final class NoOpAuthDelegate implements AuthenticationDelegate {

    public static final NoOpAuthDelegate INSTANCE = new NoOpAuthDelegate();

    @Override
    public final void onInvalidAuth(AuthenticationError error, AuthenticationCallback authenticationCallback) {
        // Intentionally empty.
    }
}
