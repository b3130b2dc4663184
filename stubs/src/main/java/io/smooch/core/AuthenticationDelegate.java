package io.smooch.core;

/** Stand-in for the Smooch chat SDK (io.smooch:core): asked for a new JWT when the chat API answers 401. */
public interface AuthenticationDelegate {
    void onInvalidAuth(AuthenticationError error, AuthenticationCallback callback);
}
