package com.velbevik.view.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velbevik.api.Downloader;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.tools.ErrorLogger;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows an image kept as dir/fileName; when the file is missing it is downloaded from url into
 * that place first (off the UI thread).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(final String fileName, final String url, final ImageView view, final String dir) {
        if (view == null || fileName == null || fileName.isEmpty()) return;
        final File file = new File(dir, fileName);
        view.setTag(file.getPath());
        if (file.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        if (url == null || url.isEmpty()) return;
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                try (Response response = HttpClientHolder.getClient().newCall(request).execute()) {
                    if (!Downloader.save(response, file.getPath())) return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                // The view may have been rebound to another image meanwhile.
                view.post(() -> {
                    if (file.getPath().equals(view.getTag())) view.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                ErrorLogger.log(e, false);
            }
        }).start();
    }
}
