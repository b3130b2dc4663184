package io.smooch.core;

/** Stand-in for the Smooch chat SDK (io.smooch:core): receives a refreshed user JWT. */
public interface AuthenticationCallback {
    void updateToken(String jwt);
}
