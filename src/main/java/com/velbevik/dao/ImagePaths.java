package com.velbevik.dao;

import android.content.Context;

import com.velbevik.offline.FileStorage;

/** Where downloaded pictures are kept. */
public final class ImagePaths {

    private ImagePaths() {
    }

    public static String getLocalPath(String imageFileName, Context context) {
        return FileStorage.getInstance(context).getPicturesDirectory() + "/" + imageFileName;
    }
}
