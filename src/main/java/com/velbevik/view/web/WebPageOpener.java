package com.velbevik.view.web;

import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.config.ApiConfig;

/**
 * The web page shown when no page of its own is configured, and the callback of a page to its
 * screen.
 */
public final class WebPageOpener {

    private WebPageOpener() {
    }

    /** The page needs a logged-in user. */
    public interface PageListener {
        void onLoginRequired();
    }

    /** The trips site. */
    public static String getDefaultUrl() {
        return "https://" + ApiConfig.host;
    }

    public static String getDefaultTitle(Context context) {
        return context.getString(R.string.app_name);
    }
}
