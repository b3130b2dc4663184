package io.smooch.core.network;

/** Stand-in for the Smooch chat SDK (io.smooch:core): result of a chat API call. */
public interface ApiCallback<T> {
    void onResult(boolean isSuccessful, int statusCode, T responseBody);
}
