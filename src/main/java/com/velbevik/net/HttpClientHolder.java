package com.velbevik.net;

import com.velbevik.tools.ErrorLogger;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one OkHttpClient, built on first use. When the system property {@code backend.url}
 * is set (e.g. http://127.0.0.1:18080), every request goes to that scheme, host and port, keeping
 * its path and query; the host it was meant for travels in the X-Forwarded-Host header.
 */
public final class HttpClientHolder {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            final HttpUrl backend = backendUrl();
            if (backend != null) {
                builder.addInterceptor(chain -> chain.proceed(redirect(chain.request(), backend)));
            }
            client = builder.build();
        }
        return client;
    }

    /** Cancels every call in flight and drops the client; the next getClient() builds a new one. */
    public static synchronized void reset() {
        if (client != null) {
            client.dispatcher().cancelAll();
            client.connectionPool().evictAll();
            client = null;
        }
    }

    /** The body as text, or null when there is none or it can't be read. */
    public static String readBody(Response response) {
        ResponseBody body = response != null ? response.body() : null;
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } catch (IOException e) {
            ErrorLogger.log(e, false);
            return null;
        } finally {
            body.close();
        }
    }

    /** The local backend set by the system property backend.url, or null. */
    public static HttpUrl backendUrl() {
        String url = System.getProperty("backend.url");
        return url == null || url.isEmpty() ? null : HttpUrl.parse(url);
    }

    /** Points the request's URL at the backend's scheme, host and port. */
    public static Request redirect(Request request, HttpUrl backend) {
        HttpUrl url = request.url();
        if (url.host().equals(backend.host()) && url.port() == backend.port()) {
            return request;
        }
        HttpUrl target = url.newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
        return request.newBuilder().url(target).header("X-Forwarded-Host", url.host()).build();
    }
}
