/*
 * An OkHttp interceptor that lets the request proceed unchanged and returns the response with its
 * body wrapped in TripDataLoader.ProgressRequestBody, so the given listener can follow progress as
 * the body is read.
 */
package com.velbevik.dao.services.sync;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class ProgressInterceptor implements Interceptor {
    private final TripDataLoader.ProgressListener listener;

    public ProgressInterceptor(TripDataLoader.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        // Wrap the body so that reading it reports progress to the listener
        return response.newBuilder()
                .body(new TripDataLoader.ProgressRequestBody(response.body(), listener))
                .build();
    }
}
