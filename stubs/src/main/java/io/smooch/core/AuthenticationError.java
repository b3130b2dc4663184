package io.smooch.core;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the failed call's status and body. */
public class AuthenticationError {

    private final int status;
    private final String data;

    public AuthenticationError(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
