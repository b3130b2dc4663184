/*
 * Static helpers that build OkHttp requests and run them on a per-call copy of the shared client
 * with longer timeouts, returning an ApiResponse that holds a status code and an optional body.
 * The blocking calls fetchString, sendRequest, downloadToFile and queryData must run off the main
 * thread, while sendAsync only enqueues and hands the outcome to the caller's Callback. Headers
 * come from callback objects in fetchString and from a JSONObject elsewhere through
 * addHeadersFromJson. When a call fails and the device then reports no connectivity, these methods
 * store status 505. Other caught failures are logged, and the partly filled or empty response is
 * returned.
 */
package com.velbevik.f.http;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import com.velbevik.net.HttpClientHolder;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpClient {

    /**
     * Media type attached to every JSON or empty body these methods create, including the fallback
     * body in fetchString.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json");

    /**
     * Must be called from worker thread, because contains code to access network
     */
    public static ApiResponse<String> fetchString(String url, boolean validateStatus, HeadersCallback headers, RequestBuilderCallback builder, Context context) throws IOException {
        // Always sends a POST: a multipart form body when headers is given, otherwise an empty
        // JSON body. The builder callback is invoked in both branches, so a null builder throws
        // inside the try and res is returned as first constructed.
        new Profiler((short) 0);
        // no connection: report a fake 505 server error without calling the server
        if (!NetworkUtils.isOnline(context)) {
            ApiResponse<String> badRequest = new ApiResponse<>();
            badRequest.statusCode = 505;
            return badRequest;
        }

        ApiResponse<String> res = new ApiResponse<>();

        // Failures while building the request, including any thrown by the callbacks, land in the
        // outer catch and are logged, and res comes back unchanged.
        try {
            Request.Builder requestBuilder = new Request.Builder();
            Request request;

            if (headers != null) {
                MultipartBody.Builder headersBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                headers.applyHeaders(headersBuilder);
                RequestBody multipartBody;
                try {
                    // OkHttp refuses to build a multipart body with no parts and throws
                    // IllegalStateException. A headers callback that added nothing therefore falls
                    // back to an empty JSON body instead of aborting the call.
                    multipartBody = headersBuilder.build();
                } catch (IllegalStateException emptyParts) {
                    multipartBody = RequestBody.create("", JSON_MEDIA_TYPE);
                }
                builder.applyHeaders(requestBuilder);
                requestBuilder.post(multipartBody);
                request = requestBuilder.url(url).build();
            } else {
                RequestBody body = RequestBody.create("", JSON_MEDIA_TYPE);
                builder.applyHeaders(requestBuilder);
                request = requestBuilder.url(url).post(body).build();
            }

            // newBuilder shares the base client's connection pool and configuration but sets
            // 60-second read and connect timeouts for this call only; try-with-resources closes
            // the response on every path.
            try (Response response = HttpClientHolder.getClient().newBuilder()
                    .readTimeout(60000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                    .build().newCall(request).execute()) {
                res.statusCode = response.code();

                // The body is read only when validateStatus is true and ApiResponse reports
                // success. For example, a 200 with validateStatus false yields the status code and
                // no body.
                if (validateStatus && res.isSuccessful()) {
                    if (response.body() != null) {
                        res.body = response.body().string();
                    }
                }
            } catch (Exception e) {
                // Connectivity is checked again after a failure. Offline turns the error into
                // status 505 and returns at once, while online failures keep whatever status code
                // was already stored.
                if (!NetworkUtils.isOnline(context)) {
                    ErrorLogger.log(e, false);
                    res.statusCode = 505; // fake 505 error if not connected to network
                    return res;
                }
                // if connected to network, just log exception
                ErrorLogger.log(e, true);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, NetworkUtils.isOnline(context));
        }
        return res;
    }

    public static ApiResponse<String> requestJson(String url, JSONObject body, JSONObject headers, boolean extraParams, String method, Context context)
            throws IOException {
        // A null JSON body is sent as an empty string; the method choice and everything else is
        // handled by sendRequest.
        return sendRequest(url, body != null ? body.toString() : "", headers, method, context);
    }

    public static ApiResponse<String> sendRequest(String url, String body, JSONObject headers, String method, Context context) throws IOException {
        new Profiler((short) 0);
        ApiResponse<String> res = new ApiResponse<>();

        try {
            Request.Builder builder = new Request.Builder();
            addHeadersFromJson(builder, headers);

            // Method names are matched case-insensitively. Any other value, including null or GET,
            // leaves the builder without a body, so OkHttp issues a GET.
            if ("POST".equalsIgnoreCase(method)) {
                builder.post(RequestBody.create(body, JSON_MEDIA_TYPE));
            } else if ("PUT".equalsIgnoreCase(method)) {
                builder.put(RequestBody.create(body, JSON_MEDIA_TYPE));
            } else if ("DELETE".equalsIgnoreCase(method)) {
                builder.method("DELETE", RequestBody.create(body, JSON_MEDIA_TYPE));
            }

            Request request = builder.url(url).build();

            try (Response response = HttpClientHolder.getClient().newBuilder().readTimeout(60000, TimeUnit.MILLISECONDS).connectTimeout(60000, TimeUnit.MILLISECONDS).build().newCall(request).execute()) {
                res.statusCode = response.code();

                // Unlike fetchString, the body is read whatever the status code, so error
                // responses also return their text.
                if (response.body() != null) {
                    res.body = response.body().string();
                }
            } catch (NetworkOnMainThreadException e) {
                ErrorLogger.log(e, false);
            } catch (Exception e) {
                // While still connected, other failures are logged and res is returned as it stood.
                if (!NetworkUtils.isOnline(context)) {
                    ErrorLogger.log(e, false);
                    res.statusCode = 505; // fake 505 error if not connected to network
                } else {
                    ErrorLogger.log(e, true);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, true);
        }

        return res;
    }

    public static ApiResponse<String> downloadToFile(String url, String body, JSONObject headers, String method, String path, Context context)
            throws IOException {
        // Builds the request the same way as sendRequest, but uses 120-second timeouts and streams
        // the response into a file instead of memory.
        new Profiler((short) 0);
        ApiResponse<String> res = new ApiResponse<>();

        try {
            Request.Builder builder = new Request.Builder();
            addHeadersFromJson(builder, headers);

            if ("POST".equalsIgnoreCase(method)) {
                builder.post(RequestBody.create(body, JSON_MEDIA_TYPE));
            } else if ("PUT".equalsIgnoreCase(method)) {
                builder.put(RequestBody.create(body, JSON_MEDIA_TYPE));
            } else if ("DELETE".equalsIgnoreCase(method)) {
                builder.method("DELETE", RequestBody.create(body, JSON_MEDIA_TYPE));
            }

            try (Response response = HttpClientHolder.getClient().newBuilder().readTimeout(120000, TimeUnit.MILLISECONDS).connectTimeout(120000, TimeUnit.MILLISECONDS).build().newCall(builder.url(url).build()).execute()) {
                res.statusCode = response.code();

                // Only successful responses are written. res.body then carries the file path, not
                // the content, so callers read the file at path.
                if (res.isSuccessful()) {
                    FileUtils.writeResponse(response, path);
                    res.body = path;
                }
            } catch (NetworkOnMainThreadException e) {
                ErrorLogger.log(e, false);
            } catch (Exception e) {
                if (!NetworkUtils.isOnline(context)) {
                    ErrorLogger.log(e, false);
                    res.statusCode = 505; // fake 505 error if not connected to network
                } else {
                    ErrorLogger.log(e, true);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, true);
        }

        return res;
    }

    public static void sendAsync(String url, String body, JSONObject headers, String method, Callback callback, Context context) throws IOException {
        // Returns as soon as the call is queued, and OkHttp later invokes callback on its own
        // dispatcher thread with the response or the failure. If building the request throws, the
        // error is only logged and callback is never called.
        new Profiler((short) 0);

        try {
            Request.Builder builder = new Request.Builder();
            addHeadersFromJson(builder, headers);

            if ("POST".equalsIgnoreCase(method)) {
                builder.post(RequestBody.create(body, JSON_MEDIA_TYPE));
            } else if ("PUT".equalsIgnoreCase(method)) {
                builder.put(RequestBody.create(body, JSON_MEDIA_TYPE));
            } else if ("DELETE".equalsIgnoreCase(method)) {
                builder.method("DELETE", RequestBody.create(body, JSON_MEDIA_TYPE));
            }

            Request request = builder.url(url).build();
            HttpClientHolder.getClient().newBuilder().readTimeout(60000L, TimeUnit.MILLISECONDS).connectTimeout(60000L, TimeUnit.MILLISECONDS).build().newCall(request).enqueue(callback);
        } catch (Exception e) {
            ErrorLogger.log(e, NetworkUtils.isOnline(context));
        }
    }

    /**
     * @param dictService URL of the service
     * @param dataSet     sent as dictionary header unless empty
     */
    public static ApiResponse<String> queryData(String dictService, String dataSet, Context context) {
        // Always a GET, since no method or body is set; dataSet is sent in the X-mTrip-Dict header
        // only when it is not empty.
        new Profiler((short) 0);

        // no connection: report a fake 505 server error without calling the server
        if (!NetworkUtils.isOnline(context)) {
            ApiResponse<String> sr = new ApiResponse<>();
            sr.statusCode = 505;
            return sr;
        }

        // The tag is stored under the Object.class key, so interceptors or event listeners can
        // pick out these requests with request.tag(Object.class).
        Request.Builder builder = new Request.Builder().url(dictService).tag(Object.class, "DL_DATA_QUERY");
        if (!StringUtils2.isEmpty(dataSet)) {
            builder.header("X-mTrip-Dict", dataSet);
        }

        try (Response response = HttpClientHolder.getClient().newBuilder().readTimeout(60000L, TimeUnit.MILLISECONDS).connectTimeout(60000L, TimeUnit.MILLISECONDS).build().newCall(builder.build()).execute()) {
            ApiResponse<String> sr = new ApiResponse<>(response.code());

            // The body is closed by its own try-with-resources. A 500 returns only the status,
            // while a 423 returns both the status and the body text.
            try (ResponseBody responseBody = response.body()) {
                // Get body even if the response code is 423 LOCKED
                if ((response.isSuccessful() || sr.statusCode == 423) && responseBody != null) {
                    sr.body = responseBody.string();
                }
            }

            return sr;

        } catch (Exception e) {
            // While connected, a failure is logged and falls through to an empty ApiResponse.
            if (!NetworkUtils.isOnline(context)) {
                // if not connected to network, return fake 505 error
                ErrorLogger.log(e, false);

                ApiResponse<String> noConnection = new ApiResponse<>();
                noConnection.statusCode = 505;
                return noConnection;
            }
            ErrorLogger.log(e, true);
        }
        // Reached only after a failure while still online; the returned ApiResponse has neither
        // status nor body set by this method.
        return new ApiResponse<>();
    }

    /**
     * Adds every key of {@code json} with its string value as a request header.
     */
    private static void addHeadersFromJson(Request.Builder builder, JSONObject json) {
        // A null object adds no headers.
        if (json == null) {
            return;
        }

        String key;

        // The loop's update clause runs after the body assigns key, so each header is set with the
        // current key. header replaces any earlier value of that name, and optString turns
        // non-string values into text, so the number 5 becomes "5".
        for (Iterator i = json.keys(); i.hasNext(); builder.header(key, json.optString(key))) {
            key = (String) i.next();
        }
    }
}
