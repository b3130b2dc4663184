package com.velbevik.api;

import android.content.Context;

import com.velbevik.net.HttpClientHolder;
import com.velbevik.tools.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * GET downloads of files and texts (guide data, pictures, documents, journal media) over the
 * app's client with download timeouts (120 s).
 */
public final class Downloader {

    public static OkHttpClient getClient() {
        return HttpClientHolder.getClient().newBuilder()
                .readTimeout(120000L, TimeUnit.MILLISECONDS)
                .connectTimeout(120000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /** The body of a successful GET as text, or null. */
    public static String download(String url, Context context) {
        try (Response response = getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }

    /** Saves a successful GET to path; true when saved. */
    public static boolean download(String url, String path, Context context) {
        try (Response response = getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return save(response, path);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /**
     * Blocking: saves a successful GET to path, then hands the response (its status) to callback,
     * if any; a failed call goes to callback.onFailure.
     */
    public static void download(String url, String path, Context context, Callback callback) {
        Call call = getClient().newCall(new Request.Builder().url(url).build());
        SaveCallback save = new SaveCallback(path, callback);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            save.onFailure(call, e);
            return;
        }
        try {
            save.onResponse(call, response);
        } catch (IOException e) {
            ErrorLogger.log(e, false);
        }
    }

    /** Same as download(url, path, context, callback), on OkHttp's thread. */
    public static void downloadAsync(String url, String path, Context context, Callback callback) {
        getClient().newCall(new Request.Builder().url(url).build()).enqueue(new SaveCallback(path, callback));
    }

    /**
     * Writes a successful response's body to path; false when there is none or it could not be
     * moved there.
     */
    public static boolean save(Response response, String path) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Written beside the target first, so a broken transfer leaves no file at path.
        File part = new File(path + ".part");
        try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
            sink.writeAll(response.body().source());
        }
        return part.renameTo(file);
    }

    static final class SaveCallback implements Callback {
        final String path;
        final Callback callback;

        SaveCallback(String path, Callback callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            ErrorLogger.log(e, false);
            if (callback != null) {
                callback.onFailure(call, e);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                save(response, path);
            } catch (IOException e) {
                response.close();
                onFailure(call, e);
                return;
            }
            try {
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            } finally {
                response.close();
            }
        }
    }
}
