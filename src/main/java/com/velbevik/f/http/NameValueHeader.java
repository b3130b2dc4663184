/*
 * Request-builder callback that sets one header; header() replaces any existing value of that name
 * rather than adding a second one.
 */
package com.velbevik.f.http;

import okhttp3.Request;

public final class NameValueHeader implements RequestBuilderCallback {

    final String name;
    final String value;

    public NameValueHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public void applyHeaders(Request.Builder builder) {
        builder.header(name, value);
    }
}
