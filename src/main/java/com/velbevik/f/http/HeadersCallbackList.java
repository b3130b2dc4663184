/*
 * Composite HeadersCallback holding an ordered list: addHeader wraps a part in
 * HeadersBuilderAdapter, and applyHeaders replays every stored callback in insertion order onto
 * one multipart builder.
 */
package com.velbevik.f.http;

import java.util.ArrayList;

import okhttp3.MultipartBody;

public final class HeadersCallbackList implements HeadersCallback {
    /**
     * Public so that callers can also add any HeadersCallback directly, besides the part-wrapping
     * adapters from addHeader.
     */
    public ArrayList<HeadersCallback> callbacks;

    public HeadersCallbackList() {
        callbacks = new ArrayList<>();
    }

    public void addHeader(MultipartBody.Part builderAction) {
        callbacks.add(new HeadersBuilderAdapter(builderAction));
    }

    @Override
    public void applyHeaders(MultipartBody.Builder builder) {
        for (HeadersCallback builderAction : callbacks) {
            builderAction.applyHeaders(builder);
        }
    }
}
