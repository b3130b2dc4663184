/*
 * Builds intents addressed to AppSyncIntentService, each carrying an integer "action" extra plus
 * flag extras, and passes them to AppSyncIntentService.enqueue. Most methods catch any exception
 * and hand it to ErrorLogger.log rather than throwing. checkGroupsAndSync instead runs an
 * AppSyncCallback on TaskRunner, which loads groups in the background and, when the result is
 * true, calls startSyncWithPics with action 0. startSyncTen and startGuideDownload are shortcuts
 * that pass fixed action values through startSyncWithPics and startSyncAction.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.task.TaskRunner;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;

public final class AppSyncLauncher {
    public static void startSyncAction(Context context, int syncAction) {
        try {
            Intent intent = new Intent(context, AppSyncIntentService.class);
            intent.putExtra("action", syncAction);
            AppSyncIntentService.enqueue(context, intent);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }

    }

    /**
     * Always sends action 16 with voy_id fixed at -1. Several extras use keys unlike the parameter
     * names: photoOnly sets FORCE_DL_ALL_GUIDE, forceDelete sets FORCE_DL and voyage sets voy_id1.
     * allContent takes precedence over documents, so when both are true all four download flags
     * are set, and when both are false none of them is set.
     */
    public static void startFullSync(boolean documents, boolean allContent, boolean voyage, boolean forceDelete, boolean photoOnly, Context context) {
        try {
            Intent intent = new Intent(context, AppSyncIntentService.class);
            intent.putExtra("action", 16);
            intent.putExtra("FORCE_DL_ALL_GUIDE", photoOnly);
            intent.putExtra("voy_id", -1);
            intent.putExtra("voy_id1", voyage);
            intent.putExtra("FORCE_DL", forceDelete);
            if(allContent) {
                intent.putExtra("DL_EXPENSE", true);
                intent.putExtra("DL_JOURNAL", true);
                intent.putExtra("DL_DOCUMENT", true);
                intent.putExtra("dl_pic", true);
            } else if(documents) {
                intent.putExtra("DL_DOCUMENT", true);
            }

            AppSyncIntentService.enqueue(context, intent);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }

    }

    public static void checkGroupsAndSync(Context context) {
        TaskRunner.execute(new AppSyncCallback(context));
    }

    /**
     * A null context, or NetworkUtils.isOnline reporting no connection, returns without enqueuing
     * and without logging. Only exceptions from the online check or from enqueuing are logged.
     */
    public static void startSyncWithPics(int syncAction, boolean refreshPictures, boolean instantSync, Context ctx) {
        if(ctx != null) {
            try {
                if(!NetworkUtils.isOnline(ctx)) {
                    return;
                }

                Intent intent = new Intent(ctx, AppSyncIntentService.class);
                intent.putExtra("action", syncAction);
                intent.putExtra("dl_pic", refreshPictures);
                intent.putExtra("au_sync_j", instantSync);
                AppSyncIntentService.enqueue(ctx, intent);
            } catch (Exception e) {
                ErrorLogger.log(e, false);
            }

        }
    }

    public static void startSyncTen(Context ctx) {
        startSyncWithPics(10, false, true, ctx);
    }

    /**
     * A null context does nothing; otherwise action 7 is sent, and any failure is logged inside
     * startSyncAction.
     */
    public static void startGuideDownload(Context context) {
        if(context != null) {
            startSyncAction(context, 7);
        }
    }

    public static void startCounterSync(Context ctx, boolean azureNc, String azureSk) {
        try {
            Intent intent = new Intent(ctx, AppSyncIntentService.class);
            // GINGERBREAD is always false, while COUNTER and action_import are always true for
            // this request.
            intent.putExtra("action", 3);
            intent.putExtra("GINGERBREAD", false);
            intent.putExtra("KITNEW", azureNc);
            intent.putExtra("KITNEWSK2", azureSk);
            intent.putExtra("COUNTER", true);
            intent.putExtra("action_import", true);
            AppSyncIntentService.enqueue(ctx, intent);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }

    }
}
