package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.velbevik.dao.services.sync.JournalSync;
import com.velbevik.tools.ErrorLogger;

/**
 * Syncs the journal settings off the main thread, e.g. when the journal settings dialog closes.
 */
public class SettingsSyncService extends JobIntentService {

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        try {
            enqueueWork(context, SettingsSyncService.class, 2862676, new Intent(context, SettingsSyncService.class));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        JournalSync.syncSettings(getApplicationContext());
    }
}
