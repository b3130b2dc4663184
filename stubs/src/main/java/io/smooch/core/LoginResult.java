package io.smooch.core;

/** Stand-in for the Smooch chat SDK (io.smooch:core): outcome of Smooch.login. */
public enum LoginResult {
    SUCCESS,
    ERROR
}
