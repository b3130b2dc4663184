package com.velbevik.offline;

import android.app.Activity;
import android.content.Context;

import com.velbevik.NavigationHelper;
import com.velbevik.model.MapMode;
import com.velbevik.tools.AppConfig;

/** Starts guidance to a destination in the routing map of its guide. */
public final class GuidanceHelper {

    private GuidanceHelper() {
    }

    public static void startGuidance(final Activity activity, final String guideSku, final int voyageId, final Context context) {
        AppConfig.setVoyageKey(guideSku, context);
        NavigationHelper.openMapView(MapMode.ROUTAGE, false, false, activity);
    }
}
