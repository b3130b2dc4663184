package com.velbevik.view.fragment.weather;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.MtripDatabase;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Weather of the current guide: the file "&lt;guide&gt;_weather_&lt;language&gt;" (English for Arabic) is
 * fetched from the guide store and kept in storage, where the download state looks for it. The
 * file is a JSON object {"days":[{"date","min","max","summary"}...]}.
 */
public final class WeatherLoader {

    private WeatherLoader() {
    }

    /** File of the given guide; a null key means the current guide. */
    private static String fileName(String guideKey, Context context) {
        AppConfig.load(context);
        String language = AppSettings.getLocale(context).getLanguage();
        if ("ar".equalsIgnoreCase(language)) {
            language = "en";
        }
        return (guideKey != null ? guideKey : AppConfig.currentGuide) + "_weather_" + language;
    }

    /** Downloads and stores the weather file of the guide guideKey (the guide download's weather step). */
    public static JSONObject fetch(Location location, MtripDatabase db, String guideKey, Context context) {
        return download(location, guideKey, context);
    }

    static JSONObject download(Location location, String guideKey, Context context) {
        final String name = fileName(guideKey, context);
        String url = GuideCatalog.buildUrl(name, "weather", context);
        if (location != null) {
            url += "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
        }
        try (Response response = HttpClientHolder.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            final String body = HttpClientHolder.readBody(response);
            final JSONObject forecast = new JSONObject(body);
            final File file = new File(FileStorage.getInstance(context).getFilePath(name));
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return forecast;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }

    /** The stored weather file of the guide (null key: current guide), or null. */
    static JSONObject read(String guideKey, Context context) {
        try {
            final File file = new File(FileStorage.getInstance(context).getFilePath(fileName(guideKey, context)));
            if (file.exists()) {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    /** Reads the stored weather with the given loader and shows it in the view. */
    public static void load(int loaderId, LoaderManager loaderManager, final WeatherView view) {
        final Context context = view.getContext().getApplicationContext();
        loaderManager.restartLoader(loaderId, null, new LoaderManager.LoaderCallbacks<JSONObject>() {
            @NonNull
            @Override
            public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<JSONObject>(context) {
                    @Override
                    protected void onStartLoading() {
                        forceLoad();
                    }

                    @Override
                    public JSONObject loadInBackground() {
                        return read(null, context);
                    }
                };
            }

            @Override
            public void onLoadFinished(@NonNull Loader<JSONObject> loader, JSONObject data) {
                view.setForecast(data);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<JSONObject> loader) {
            }
        });
    }
}
