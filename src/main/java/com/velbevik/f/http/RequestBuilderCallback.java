/*
 * Contract for code that adjusts an OkHttp request builder, such as setting headers, before the
 * request is built.
 */
package com.velbevik.f.http;

import okhttp3.Request;

public interface RequestBuilderCallback {
    void applyHeaders(Request.Builder requestBuilder);
}
