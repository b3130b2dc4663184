/*
 * Starts DownloadIntentService with intents that carry an "action" extra and import flags, and
 * stores a map refresh flag in AppSettings. startImportD2 and startImport go through
 * DownloadIntentService.startTask and let exceptions reach the caller. startDownload catches them
 * and also queues a follow-up sync through AppSyncLauncher.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;

public final class MapServices {

    /**
     * Sends action 232. Here importD2 is stored under the long key shown below, not under
     * action_importd2 as in startImport.
     */
    public static void startImportD2(boolean importDir, boolean importD2, Context ctx) {
        Intent msgIntent = new Intent(ctx, DownloadIntentService.class);
        msgIntent.putExtra("action", 232);
        msgIntent.putExtra("action_import", importDir);
        msgIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S554_MIC_PHONE", importD2);
        DownloadIntentService.startTask(ctx, msgIntent);
    }

    /**
     * Sends action 2. There is no null check or try here, so a failure building or starting the
     * intent propagates to the caller.
     */
    public static void startImport(Context context, String azureUrl, boolean isNew, int azureA,
                                   boolean importDir, boolean importD2) {
        Intent msgIntent = new Intent(context, DownloadIntentService.class);
        msgIntent.putExtra("action", 2);
        msgIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", azureUrl);
        msgIntent.putExtra("BCD_DL_NCP", isNew);
        msgIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", azureA);
        msgIntent.putExtra("action_import", importDir);
        msgIntent.putExtra("action_importd2", importD2);
        DownloadIntentService.startTask(context, msgIntent);
    }

    /**
     * Starts the service with startService directly rather than startTask, then queues sync action
     * 4. AppConfig.load runs before chineseHack is read. Any exception, including one from
     * startService, is logged and not thrown.
     */
    public static void startDownload(Context ctx, boolean downloadSk2) {
        // A null context returns before any intent is built, so neither the download service nor
        // sync action 4 starts.
        if (ctx == null) return;
        try {
            Intent msgIntent = new Intent(ctx, DownloadIntentService.class);
            msgIntent.putExtra("action", 3);
            AppConfig.load(ctx);
            msgIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", AppConfig.chineseHack);
            msgIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S55_MIC_PHONE", downloadSk2);
            ctx.startService(msgIntent);
            // This call is skipped when startService throws, because both calls share one try
            // block.
            AppSyncLauncher.startSyncAction(ctx, 4);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }

    }

    /** Marks that the map must reload its data (position or account changed) when next shown. */
    public static void setRefreshRequired(Context context, boolean required) {
        // A null context leaves the stored flag unchanged and is not logged.
        if (context != null) {
            AppSettings.getInstance(context).putBoolean("KEY_MAP_REFRESH_REQUIRED", required);
        }
    }
}
