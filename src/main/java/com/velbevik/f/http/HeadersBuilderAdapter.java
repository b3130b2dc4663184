/*
 * Wraps one prebuilt multipart part as a HeadersCallback, so applying it appends that same part to
 * the given multipart builder each time.
 */
package com.velbevik.f.http;

import okhttp3.MultipartBody;

public final class HeadersBuilderAdapter implements HeadersCallback {
    final String name = null;
    final MultipartBody.Part headerAction;

    public HeadersBuilderAdapter(MultipartBody.Part headers) {
        headerAction = headers;
    }

    @Override
    public void applyHeaders(MultipartBody.Builder builder) {
        builder.addPart(headerAction);
    }
}
