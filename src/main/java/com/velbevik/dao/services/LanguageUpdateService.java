package com.velbevik.dao.services;

import android.content.Context;

/**
 * After the app language changed, the voyage is fetched again (its content comes in the app
 * language) through a forced full sync.
 */
public final class LanguageUpdateService {

    public static void start(Context context) {
        AppSyncLauncher.startFullSync(false, false, false, true, false, context);
    }
}
