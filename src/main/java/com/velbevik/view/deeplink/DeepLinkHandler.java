package com.velbevik.view.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.velbevik.view.BaseMtripActivity;

/**
 * Applies the link a screen was opened with (its intent data) through DeepLinkRouter, then tells
 * the screen that it can load its data.
 */
public final class DeepLinkHandler {

    public interface Listener {
        void onDeepLinkLoaded();
    }

    private DeepLinkHandler() {
    }

    public static void handle(BaseMtripActivity activity, Listener listener) {
        Intent intent = activity.getIntent();
        Uri link = intent == null ? null : intent.getData();
        if (link != null) {
            // applied once: a recreated screen does not open the link again
            intent.setData(null);
            DeepLinkRouter.openLink(link.toString(), activity);
        }
        listener.onDeepLinkLoaded();
    }
}
