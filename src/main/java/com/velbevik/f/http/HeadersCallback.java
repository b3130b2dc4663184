/*
 * Contract for code that adds parts to an OkHttp multipart body builder before the body is built.
 */
package com.velbevik.f.http;

import okhttp3.MultipartBody;

public interface HeadersCallback {
    void applyHeaders(MultipartBody.Builder builder);
}
