package com.velbevik.dao.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;

/**
 * Opens the app's store page ("global_travel_app" is the app's own guide key): the market app
 * when one handles it, else the store web page.
 */
public final class ExternalAppServices {

    private ExternalAppServices() {
    }

    public static void open(Activity activity, boolean newTask, String appKey) {
        if (activity == null) {
            return;
        }
        final String packageName = activity.getPackageName();
        final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (newTask) {
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (market.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(market);
            } else {
                NetworkUtils.openUri("https://play.google.com/store/apps/details?id=" + packageName, activity);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
