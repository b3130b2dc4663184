package com.velbevik.offline.viewer;

import androidx.fragment.app.FragmentActivity;

import com.velbevik.NavigationHelper;

/** Shows a picture by its URL on a full page. */
public final class PictureViewer {

    private PictureViewer() {
    }

    public static void open(final String url, final FragmentActivity activity) {
        if (activity != null && !activity.isFinishing() && url != null) {
            NavigationHelper.showWebDialog("", url, false, activity.getSupportFragmentManager());
        }
    }
}
