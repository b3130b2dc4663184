/*
 * Composite RequestBuilderCallback: addHeader appends a NameValueHeader, and applyHeaders runs
 * each callback in insertion order. Because header() replaces, the last value added wins for a
 * repeated name.
 */
package com.velbevik.f.http;

import java.util.ArrayList;

import okhttp3.Request;

public final class RequestBuilderCallbackList implements RequestBuilderCallback {
    public ArrayList<RequestBuilderCallback> callbacks;

    public RequestBuilderCallbackList() {
        callbacks = new ArrayList<>();
    }

    public void addHeader(String name, String value) {
        callbacks.add(new NameValueHeader(name, value));
    }

    @Override
    public void applyHeaders(Request.Builder builder) {
        for (RequestBuilderCallback builderAction : callbacks) {
            builderAction.applyHeaders(builder);
        }
    }
}
