/*
 * Runs guide downloads in a foreground Android service on one background HandlerThread, so only
 * one request is processed at a time. onStartCommand stamps each intent with the current thread's
 * id and posts it to ServiceHandler, which calls processIntent and then downloadGuide or
 * downloadAllGuides. downloadGuide builds a DownloadState, queues one DownloadTask for each part
 * that is not ready, and runs them in FIFO order through runQueuedTasks. Progress, status and
 * results go out as local broadcasts on shared reusable intents and as updates to notification
 * 150. Action 3 cancels by replacing the thread, so all work stamped with the old id reports
 * itself inactive and stops.
 */
package com.velbevik.dao.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.globaltravel.app.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.sync.ImportRunner;
import com.velbevik.dao.services.sync.SyncHandler;
import com.velbevik.dao.services.sync.TripDataLoader;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.TripQueries;
import com.velbevik.database.VoyageQueries;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.GuideContainerSplashScreenActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class DownloadIntentService extends BaseService {

    /**
     * Every broadcast from this service uses this single action string, and receivers tell
     * progress, status and result apart by the "fbMode" extra.
     */
    private static final String RECEIVER_INTENT_NAME="ba1.com.globaltravel.app";

    /**
     * Shared progress counters. Index 0 counts tasks enqueued since the last resetProgress, and
     * index 1 starts at 1 and grows by one for each finished task that is still active.
     */
    private final double[] progress = new double[2];
    /**
     * These three intents are reused for every send, so extras from an earlier send stay on them
     * unless overwritten. onDestroy nulls them, and each send path checks for null before sending.
     */
    private Intent progressIntent = new Intent(RECEIVER_INTENT_NAME);
    private Intent resultIntent = new Intent(RECEIVER_INTENT_NAME);
    private Intent statusIntent = new Intent(RECEIVER_INTENT_NAME);
    /**
     * The looper and handler always belong to the current handlerThread. restartHandlerThread
     * replaces all three together.
     */
    private Looper looper;
    private ServiceHandler handler;
    private NotificationManager notificationManager;
    private String title;
    private String text;
    /**
     * Its thread id is the cancellation token: isTaskActive compares it with the id stamped on
     * each intent and task.
     */
    private HandlerThread handlerThread;
    /**
     * FIFO queue of pending tasks, shared by every downloadGuide call on the handler thread.
     * onDestroy nulls it, and enqueueTask creates it again if needed.
     */
    private LinkedList<DownloadTask> taskQueue = new LinkedList<>();

    /**
     * Adds a random int from 0 to 30 under "TASK_EXECUTE_ID" before starting the service. The
     * intent passed in is changed in place.
     */
    static void startTask(Context context, Intent intent) {
        intent.putExtra("TASK_EXECUTE_ID", new Random().nextInt(31));

        context.startService(intent);
    }

    /**
     * Reads the persisted flag that setDownloadingFlag writes, so callers can check it without
     * binding to the service.
     */
    public static boolean isDownloading(Context context) {
        return AppSettings.getInstance(context).getBoolean("IS_DOWNLOADING_DATA",false);
    }


    /**
     * Starts the worker thread, clears any downloading flag left from an earlier run, and enters
     * the foreground at once with the default "updating" text. Notification id 150 is the one that
     * cancelNotification cancels and DownloadTask.onProgress updates later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        final Context context = getApplicationContext();


        restartHandlerThread();
        setDownloadingFlag(false);
        notificationManager = NotificationHelper.getNotificationManager(context.getString(R.string.Update), "DL_CHANNEL_2", false, context);
        updateNotificationText("", true);
        final Notification not = buildNotification(title, text);
        startForeground(150, not);
    }


    private void restartHandlerThread() {
        // Looper.quit drops any messages still queued on the old thread. A message already running
        // keeps going, but isTaskActive now returns false for it, so it winds down at its next
        // check.
        if (handlerThread!=null) {
            handlerThread.interrupt();
            handlerThread.quit();
            handlerThread=null;
        }
        // Background priority keeps downloads from competing with the UI thread. Each new
        // HandlerThread gets a new thread id, which is what makes old tasks inactive.
        handlerThread = new HandlerThread("DL_SERVICES", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new ServiceHandler(looper);
    }

    private void setDownloadingFlag(boolean iSDownloadingData5) {
        AppSettings.getInstance(getApplicationContext()).putBoolean("IS_DOWNLOADING_DATA",iSDownloadingData5);
    }

    /**
     * Sets the shared title and text fields, which buildNotification and onProgress read later. On
     * API 25 and above the title depends on updating and the text is the guide name or a default.
     * Below 25 the title is the app name and the text is "Guide data" with " - name" added when a
     * name is given.
     */
    private void updateNotificationText(String guideName, boolean updating) {

        if (Build.VERSION.SDK_INT >= 25) {
            if (updating) {
                title =getString(R.string.Updating_Content);
            } else {
                title =getString(R.string.Downloading_your_OFFLINE_travel_guide______);
            }

        }else{
            title =getString(R.string.app_icone_name);
        }

        if (Build.VERSION.SDK_INT >= 25) {
            text = StringUtils2.isEmpty(guideName) ? getString(R.string.Extracting_data) : guideName;
        } else {
            if (StringUtils2.isEmpty(guideName)) {
                text = getString(R.string.Guide_data);
            } else {
                text = getString(R.string.Guide_data) + " - " + guideName;
            }
        }
    }

    /**
     * Builds the ongoing download notification that opens the splash activity when tapped. Calling
     * getNotificationManager again makes sure the "DL_CHANNEL_2" channel exists before the builder
     * uses it.
     */
    private Notification buildNotification(String title, String text) {
        final Context context = getApplicationContext();
        Notification notification = null;
        final String iconLarge = context.getString(R.string.Update);
        NotificationHelper.getNotificationManager(iconLarge, "DL_CHANNEL_2", false, context);

        Intent i2 = new Intent(context, GuideContainerSplashScreenActivity.class);
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final NotificationCompat.Builder b = NotificationHelper.createBuilder("DL_CHANNEL_2", context);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and
        // FLAG_UPDATE_CURRENT reuses request code 0 across rebuilds.
        b.setContentIntent(PendingIntent.getActivity(context, 0, i2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationCompat.Builder noti = b.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        noti.setColor(ContextCompat.getColor(context, R.color.mainColor));
        notification =
                noti
                        .setContentTitle(this.title)
                        .setOngoing(true)
                        .build();

        return notification;
    }

    /**
     * Action 3 is handled right away on the caller's thread, so it is not stuck behind a running
     * download. Every other intent is queued on the handler thread together with its startId.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (  intent!=null && intent.getIntExtra("action",-1) == 3){
            finishDownload(true, intent.getBooleanExtra("BCD_NCP_SPEED_BIG_HACK_S55_MIC_PHONE",true));
            // A new thread id makes every queued or running task from the old thread fail
            // isTaskActive, and quitting the old looper drops requests that have not started.
            restartHandlerThread();
            stopSelf(startId);
        }else {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            if ( intent != null ) {
                // The intent records which thread it was queued for. processIntent reads this id
                // later, and all tasks created for the request carry it.
                intent.putExtra("PARENT_THREAD_ID", handlerThread.getThreadId());
            }
            msg.obj = intent;
            handler.sendMessage(msg);
        }
        // START_STICKY lets the system restart the service with a null intent. A null intent still
        // goes through the handler, and processIntent ignores it.
        return START_STICKY;
    }

    /**
     * Teardown nulls the shared intents and the queue. Any code still running on the old thread
     * then skips its broadcasts through the null checks, and enqueueTask rebuilds the queue if
     * needed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        setDownloadingFlag(false);
        taskQueue=null;
            resultIntent = null;
            progressIntent = null;
            statusIntent = null;


            if (notificationManager!=null) {
                cancelNotification();
                notificationManager = null;
            }
            text=null;
            title=null;
        looper=null;
        handler=null;
        if (handlerThread!=null){
            handlerThread.interrupt();
            handlerThread.quit();
            handlerThread=null;
        }
    }

    /**
     * Shared teardown for every ended or failed download. It removes the notification, resets
     * download rows in the database, clears the flag and resets the shared HTTP client. With
     * sendResult true it broadcasts code 125 with an empty SKU and id -1. With refreshSync true it
     * asks SyncHandler to refresh and leaves the foreground.
     */
    private void finishDownload( boolean sendResult, boolean refreshSync) {
        cancelNotification();
        final Context context=getApplicationContext();

        resetGuideData(context);
        setDownloadingFlag(false);
        HttpClientHolder.reset();
        if (sendResult) {
            sendResultBroadcast(125, "", "", -1);
        }
        if (refreshSync){
            SyncHandler.sendRefresh(context);
            stopForeground(true);
        }
    }

    /**
     * Cancels id 150 directly as well as leaving the foreground, so the notification also goes
     * away when notificationManager has already been nulled.
     */
    private void cancelNotification() {
        if (notificationManager!=null){
            notificationManager.cancel(150);
        }
        stopForeground(true);
    }

    /**
     * Failures are only logged, so a database error here never stops finishDownload from clearing
     * the flag after it.
     */
    private static void resetGuideData(Context context) {
        try {
            DebugLog.log();
            TripQueries.resetDownloads(DatabaseHelper.getInstance(context));
        } catch(Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Result codes seen in this class: 125 done, 126 already complete or guide not ready, 121 and
     * 131 errors, 121121 offline, 130 storage warning. msg is put under both the info and title
     * extras.
     */
    private void sendResultBroadcast(final int code, final String msg, final String guideSKU, final int fbmGuideSKU) {
        if (resultIntent!=null) {
            resultIntent.putExtra("fbMode", code);
            resultIntent.putExtra("BRODCAST_INFO_INTENT", msg);
            resultIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", msg);
            resultIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", guideSKU);
            resultIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", fbmGuideSKU);
            sendBroadcast(resultIntent);
        }
    }

    /**
     * Routes every broadcast from this service, including the three shared intents, through
     * LocalBroadcastManager, so only receivers in this process get them.
     */
    @Override
    public void sendBroadcast(Intent intentData) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentData);
    }


    private void sendMessageBroadcast(final int code, final String guideSKU, final int fbmGuideSKU) {
        sendResultBroadcast(code, "", guideSKU, fbmGuideSKU);
    }

    /**
     * fbMode 128 marks a status change. It is sent when the guide is ready, after the POI database
     * loads for a new guide, and after the temp database moves or the maps load.
     */
    private void sendStatusBroadcast(final String guideSKU, final int fbmGuideSKU) {

        if (statusIntent!=null) {
            statusIntent.putExtra("fbMode", 128);
            statusIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", guideSKU);
            statusIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", fbmGuideSKU);
            sendBroadcast(statusIntent);
        }
    }

    /**
     * This is the whole cancellation check. It fails once handlerThread is replaced, quit or
     * nulled, so each loop and finish step asks it before touching shared state.
     */
    private boolean isTaskActive(final int threadId) {
        return handlerThread != null && handlerThread.isAlive() && handlerThread.getThreadId() == threadId;
    }


    /**
     * Handles one guide end to end on the handler thread. It exits early for an empty SKU, a
     * complete guide, no network or a storage warning. Otherwise it sets the flag, sends a first
     * status, queues tasks for each part not ready, runs them, and turns the runQueuedTasks code
     * into a database status and a broadcast.
     */
    private void downloadGuide(final String guideSKU, final boolean ncp, final int fbmGuideSKU, final boolean doImport, final boolean sightseeing, final int threadId) {
        getClass().getName();
        new Profiler(0);

        DownloadState current = null;
        try {
            if (StringUtils2.isEmpty(guideSKU)) {
                return;
            }
            final Context context = getApplicationContext();
            final int trip = VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(context));

            try {
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("current", guideSKU);
                crashlytics.setCustomKey("language", AppSettings.getLocale(context).getLanguage());
                DebugLog.log();
                crashlytics.setCustomKey("trip", trip);
                crashlytics.setCustomKey("destination", fbmGuideSKU);
            } catch(Exception e) {
                // crash report keys are optional
            }

            // Each readiness flag on this state decides below whether its task is queued, so a
            // guide that is partly downloaded only fetches the missing parts.
            final DownloadState guide1 = OfflineDownloader.buildDownloadState(context, guideSKU, ncp, fbmGuideSKU, trip, sightseeing, doImport);
            current = guide1;
            // A complete guide is marked status 10 and reported with 126 without setting the
            // downloading flag or touching the notification.
            if (guide1.isComplete()) {
                updateGuideStatus(fbmGuideSKU, 10, context);
                sendMessageBroadcast(126, guide1.sku, fbmGuideSKU);
                return;
            }

            final Context context1 = getApplicationContext();
            try{
                // Offline before starting: the request reports 121121 with "C101" and tears down
                // with refresh, and nothing is queued.
                if (!NetworkUtils.isOnline(context1)) {
                    sendResultBroadcast(121121, "C101", guide1.sku, fbmGuideSKU);
                    finishDownload(false, true);
                    return;
                }

                // A non-empty warning means the download would not fit. Teardown runs first, then
                // the warning text goes out with code 130.
                final String warningMessage = OfflineDownloader.buildStorageWarning(guide1, TripDataLoader.loadDefaultSize(context1), context1);

                if (!StringUtils2.isEmpty(warningMessage)) {
                    finishDownload(false, true);
                    sendResultBroadcast(130, warningMessage, guide1.sku, fbmGuideSKU);
                    return;
                }

                try {
                    // resetProgress must run before any enqueueTask, because each enqueue
                    // increments progress[0] from this base.
                    setDownloadingFlag(true);
                    resetProgress();

                    if (guide1.guideReady && !StringUtils2.isEmpty(guide1.guideName)) {
                    updateNotificationText(guide1.guideName, guide1.isUpdate());

                    }else {

                    updateNotificationText("", true);
                    }

                    // The first status goes out before the queue runs. A ready guide gets status
                    // 10 and a 128 status broadcast, and one that is not ready gets status 4 and a
                    // 126126126 message.
                    if (guide1.guideReady) {
                        updateGuideStatus(fbmGuideSKU, 10, context);
                        sendStatusBroadcast(guide1.sku, fbmGuideSKU);

                    } else {
                        updateGuideStatus(fbmGuideSKU, 4, context);
                        sendMessageBroadcast(126126126, guide1.sku, fbmGuideSKU);
                    }

                    // When checked is false, a task that only marks success is queued. It still
                    // counts toward progress[0].
                    if ( guide1.checked == false ) {
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_map_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                getApplicationContext();
                                succeeded = true;
                            }
                        });
                    }

                    // Queue order matters because runQueuedTasks runs tasks in FIFO order: the POI
                    // database is prepared here before the import, the temp database migration and
                    // the map and media tasks that follow.
                    if (!guide1.guideReady) {
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_Poi_Database), guide1, threadId) {
                            @Override
                            public final void run() {

                                final Context context = getApplicationContext();

                                succeeded = TripDataLoader.prepareTripDb(guide1, this, context);

                                if (succeeded) {
                                    if ( !guide1.isUpdate() ) {
                                        sendStatusBroadcast(guide1.sku, fbmGuideSKU);
                                    }

                                    try {
                                        final SqlDatabase db = DatabaseHelper.getInstance(context);
                                        final String guideName = GuideQueries.getGuideNameBySku(db, guide1.sku);

                                        updateNotificationText(guideName, false);
                                    } catch(Exception e) {
                                        ErrorLogger.log(e, false);
                                    }
                                }
                            }
                        });
                    }

                    // Setting mediaReady to false here makes sure the media task further down is
                    // queued too whenever the guide is not up to date.
                    if (!guide1.upToDate) {
                        guide1.mediaReady = false;
                        enqueueTask(new DownloadTask("", guide1, threadId) {
                            @Override
                            public final void run() {
                                final Context context = getApplicationContext();
                                // a guide not on the device was just imported by prepareTripDb: kept as it is
                                succeeded = ImportRunner.downloadGuide(guide1, context, this, true, !guide1.guideReady, doImport);
                            }
                        });
                    }

                    // The migration runs only for a new, non-optional guide. The status broadcast
                    // in finally goes out whether or not the migration throws.
                    if (!guide1.guideReady && !guide1.optional) {
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_Poi_Database), guide1, threadId) {
                            @Override
                            public final void run() {
                                try {
                                    OfflineDownloader.migrateTempDatabase(guide1.sku, getApplicationContext());
                                    succeeded = true;
                                } catch (Exception e) {
                                    succeeded = false;
                                    ErrorLogger.log(e, true);
                                }
                                finally{
                                    sendStatusBroadcast(guide1.sku, fbmGuideSKU) ;
                                }

                            }
                        });
                    }

                    if (!guide1.guideGraphicReady) {
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_map_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                succeeded = TripDataLoader.loadBaseMap(guide1, this, getApplicationContext());
                            }
                        });
                    }

                    if (!guide1.mapsReady){
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_map_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                succeeded = TripDataLoader.prepareMaps(guide1, this, getApplicationContext(),fbmGuideSKU );
                                if (succeeded) {
                                    sendStatusBroadcast(guide1.sku, fbmGuideSKU) ;
                                }
                            }
                        });
                    }

                    if (!guide1.streetRoutesReady){
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_routing_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                succeeded = TripDataLoader.prepareStreets(guide1, this, getApplicationContext());
                            }
                        });
                    }

                    if (!guide1.metroRoutesReady){
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_routing_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                succeeded = TripDataLoader.prepareMetro(guide1, this, getApplicationContext());
                            }
                        });
                    }

                    if (!guide1.weatherReady) {
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_map_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                succeeded = TripDataLoader.prepareWeather(guide1, this, getApplicationContext());
                            }
                        });
                    }

                    if (!guide1.picturesReady){

                        enqueueTask(new DownloadTask(getString(R.string.Downloading_picture_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                succeeded = TripDataLoader.preparePictures(guide1, this, getApplicationContext());
                            }
                        });
                    }

                    // This is queued last, so media is fetched only after every earlier task has
                    // passed or, for optional guides, has been skipped.
                    if (!guide1.mediaReady) {
                        enqueueTask(new DownloadTask(getString(R.string.Downloading_picture_data), guide1, threadId) {
                            @Override
                            public final void run() {
                                succeeded = OfflineDownloader.downloadMedia(guide1, this, getApplicationContext());
                            }
                        });
                    }

                    // Runs on this thread and blocks until the queue is empty, a required task
                    // fails, or the thread is replaced.
                    int result = runQueuedTasks(threadId);


                    // For an optional guide the result is forced to -1, success, so a skipped
                    // optional download never reaches the failure branch.
                    final boolean wasCancelled = guide1.optional;
                    if ( wasCancelled) {
                        result = -1;
                    }

                    // Status 10 is written only when the run succeeded and this thread is still
                    // current. Anything else, including a cancelled run, writes 1.
                    updateGuideStatus(fbmGuideSKU, isTaskActive(threadId) && result == -1 ? 10 : 1, context);

                    // A result of 0 means nothing ran, either because nothing was queued or
                    // because the thread was already inactive. It is reported as 125, done.
                    if (result == 0 ) {
                        sendResultBroadcast(125,"", guide1.sku, fbmGuideSKU);
                    } else if ( result!=-1) {

                        // On failure with network, state is rebuilt with the same arguments so the
                        // 121 "C103-" message shows what is still missing. Without network it
                        // reports 121121 instead.
                        if ( NetworkUtils.isOnline(context)) {
                            if (isTaskActive(threadId)) {
                                final DownloadState guide = OfflineDownloader.buildDownloadState(context, guide1.sku, guide1.oldVoyageStyle, fbmGuideSKU, trip, guide1.optional, doImport);
                                sendResultBroadcast(121, "C103-" + guide.toString(), guide.sku, fbmGuideSKU);
                            }
                        }  else {
                            sendResultBroadcast(121121, "", guide1.sku, fbmGuideSKU);
                        }
                        // Teardown is skipped when cancelled, because action 3 has already run
                        // finishDownload on the caller's thread.
                        if (isTaskActive(threadId)) {
                            finishDownload(false, true);
                        }
                    } else {

                        // Result -1, all tasks succeeded: only a sync refresh is requested, and
                        // the flag and progress are cleared in finally below.
                        SyncHandler.sendRefresh(context);
                    }
                } catch(Exception e) {
                    ErrorLogger.log(e, true);
                } finally {
                    // The flag is cleared and progress reset on every path, including exceptions,
                    // once queueing has started, while this thread is still current.
                    if (isTaskActive(threadId)) {
                        resetProgress();
                        setDownloadingFlag(false);
                    }
                }
            }catch(Exception e) {
                // Errors from the network check, storage check or flag setup land here. Network
                // state is read once and used both for logging and to pick between the offline
                // message (450) and the 131 "C102" message with the exception text.
                final boolean hasNetwork = NetworkUtils.isOnline(context1);
                ErrorLogger.log(e, hasNetwork);
                try {
                    finishDownload(false, true);
                    if (!hasNetwork ) {
                        sendResultBroadcast(121121, getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@mail.example") + " (450)", guide1.sku, fbmGuideSKU);
                        return;
                    }
                    sendResultBroadcast(131, "C102 \n" + e.getMessage(), guide1.sku , fbmGuideSKU);
                } catch(Exception ex) {
                    ErrorLogger.log(ex, true);
                }

            }

        }catch(Exception e) {
            // Last-resort handler for failures before guide1 exists, such as reading the main
            // voyage id or building the state. When no state was built it reports with the SKU
            // "city_error".
            ErrorLogger.log(e, true);
            if (isTaskActive(threadId)) {
                finishDownload(false, true);
            }
            sendResultBroadcast(121, getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@mail.example") + " (451)", (current !=null ) ?current.sku:"city_error", fbmGuideSKU);
        }
    }


    // Runs the queued tasks: 0 when nothing was queued, -1 when all succeeded, -9 otherwise.
    private int runQueuedTasks(final int threadId) {
        // Also returns 0 for a cancelled thread, which downloadGuide treats the same as an empty
        // queue.
        if (taskQueue == null || taskQueue.isEmpty() || !isTaskActive(threadId)) {
            return 0;
        }

        try {
            boolean result = true;
            final List<String> skippedGuideSKUs = new ArrayList<>();
            new Profiler();
            boolean progress1 = true;
            // The loop rechecks isTaskActive before each task, so a cancel takes effect between
            // tasks. A task that is already running is only interrupted if its own code checks
            // isActive.
            while (isTaskActive(threadId) && taskQueue != null && !taskQueue.isEmpty()) {
                final DownloadTask task = taskQueue.removeFirst();
                // Tasks queued by a replaced thread can still sit in the shared queue. They are
                // dropped here instead of run.
                if (task.threadId != threadId) {
                    continue;
                }
                final DownloadState guide1 = task.guide;
                // After one task of an optional guide fails, the rest of that SKU's tasks are
                // skipped, but tasks for other SKUs still run.
                if (skippedGuideSKUs.contains(guide1.sku)) {
                    continue;
                }
                // Sends one initial progress update per batch, with {queued, 0}, so the
                // notification shows progress before the first task finishes. Updates are skipped
                // for guide updates.
                if (progress1 && !guide1.isUpdate() ) {
                    task.onProgress(new double[]{this.progress[0], 0.0}, null, guide1);
                    progress1 = false;
                }
                task.run();
                // Optional guides never clear result. For example, a failed required task sets
                // result to false, and the next branch breaks out.
                result &= task.succeeded || guide1.optional;
                // The isActive checks keep a cancelled task from adding its SKU to the skip list
                // or ending the loop for a thread that is no longer current.
                if (task.isActive() && guide1.optional && !task.succeeded) {
                    skippedGuideSKUs.add(guide1.sku);
                    continue;
                } else if (task.isActive() && !result) {
                    break;
                }
                // Only tasks still active count toward progress. Example: with 3 queued and
                // progress[1] at 1, the first finished task makes progress[1] 2.
                if (task.isActive()) {
                    final double[] progress = this.progress;
                    ++progress[1];
                    task.onProgress(progress, task.label, guide1);
                }
            }

            // After a break, tasks still queued are dropped so they cannot run in a later batch.
            // Tasks left by a replaced thread are skipped by the next run.
            if ( taskQueue!=null && isTaskActive(threadId) ) {
                taskQueue.clear();
            }

            if (result)
              return -1;

            return -9;
        } catch(Exception e) {
            ErrorLogger.log(e, true);
        }
        return -9 ;

    }


    /**
     * Tasks created for a replaced thread are never queued. The queue is created again if
     * onDestroy nulled it.
     */
    private void enqueueTask(final DownloadTask queuedTask) {
        if (!queuedTask.isActive()) {
            return;
        }

        if (taskQueue == null) {
            taskQueue = new LinkedList<>();
        }

        taskQueue.addLast(queuedTask);
        final double[] progress = this.progress;
        // progress[0] ends up holding the number of tasks queued since resetProgress, and
        // onProgress uses it as the total.
        ++progress[0];
    }


    /**
     * An abstract unit of work bound to the thread id that created it. run sets succeeded, which
     * starts as true, and isActive ties the task's lifetime to that thread, so a running task can
     * stop when the service is cancelled.
     */
    public abstract class DownloadTask implements Runnable, LocationTask {
        public boolean succeeded = true;
        final String label;
        private final DownloadState guide;
        protected final int threadId;

        public DownloadTask(final String label, final DownloadState guide, final int threadId) {
            this.label = label;
            this.guide = guide;
            this.threadId = threadId;
        }

        /**
         * Updates notification 150 and broadcasts fbMode 124 with {total, value}. Value is
         * this.progress[1] plus progress[1] divided by progress[0] of the array passed in.
         * Example: with 3 queued and 2 done, passing the shared array gives 2 + 2/3. A title of
         * null falls back to the task label.
         */
        @Override
        public final void onProgress(final double[] progress, final String title, final DownloadState guide) {


            // Nothing is shown after onDestroy, when progressIntent is null, or for a replaced
            // thread. Guide updates never show progress at all.
            if (progressIntent==null || ! isActive()) {
                return;
            }
            if (guide !=null && guide.isUpdate()){
                return;
            }

            final com.google.android.c.a.a.a_2 serviceProgress = new com.google.android.c.a.a.a_2((long)DownloadIntentService.this.progress[0], (long)(DownloadIntentService.this.progress[1] + progress[1] / progress[0]));

            // The notification text is the current text plus a percent suffix that is left off
            // when the first value is 0.
            if (notificationManager!=null){
                notificationManager.notify(150, buildNotification(DownloadIntentService.this.title, DownloadIntentService.this.text + " " + ((serviceProgress.a==0)?"":Long.valueOf(100L * serviceProgress.b / serviceProgress.a).toString() + "%")));
            }

            progressIntent.putExtra("fbMode", 124);
            progressIntent.putExtra("BRODCAST_INFO_INTENT", new double[]{DownloadIntentService.this.progress[0], (DownloadIntentService.this.progress[1] + progress[1] / progress[0])});
            progressIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", (title == null) ? this.label : title);
            if (guide !=null) {
                progressIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", guide.sku);
                progressIntent.putExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", guide.voyageId);
            }
            sendBroadcast(progressIntent);
        }

        @Override
        public final boolean isActive() {
            return isTaskActive(threadId);
        }

        @Override
        public final String getTag() {
            return this.label;
        }
    }

    /**
     * progress[1] starts at 1 rather than 0. downloadGuide calls this before queueing and again in
     * finally.
     */
    private void resetProgress() {
        progress[0] = 0.0;
        progress[1] = 1.0;
    }

    /**
     * Writes the download status for the given destination id. Values used in this class: 10, 4
     * and 1 from downloadGuide, and 2 written directly by action 232.
     */
    private static void updateGuideStatus( final int fbmGuideSKU, final int status, final Context context ) {
        final DatabaseHelper destinationDatabase = DatabaseHelper.getInstance(context);
        TripQueries.setDownloadStatus(status, fbmGuideSKU,destinationDatabase);
    }

    /**
     * Runs on the handler thread. Actions 2 and 5 download one guide with the same extras. Action
     * 232 resets status and then downloads every guide due for update. Null intents and other
     * actions do nothing.
     */
    private void processIntent(final Intent intent) {
        if (intent != null) {

            final int action = intent.getIntExtra("action", -1);
            intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER");
            final Context context = getApplicationContext();

            // -1 when the intent was not stamped by onStartCommand. It then never matches a live
            // thread id, so all its tasks count as inactive.
            final int threadId = intent.getIntExtra("PARENT_THREAD_ID", -1);
            switch (action) {
                case 2:
                    downloadGuide(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), intent.getBooleanExtra("BCD_DL_NCP", true), intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1), intent.getBooleanExtra("action_import", false), intent.getBooleanExtra("action_importd2", false), threadId);

                    break;
                case 5:
                    downloadGuide(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), intent.getBooleanExtra("BCD_DL_NCP", true), intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1), intent.getBooleanExtra("action_import", false), intent.getBooleanExtra("action_importd2", false), threadId);
                    break;
                case 232:
                    final SqlDatabase db2 = DatabaseHelper.getInstance(context);
                    final ContentValues destinationValues2 = new ContentValues();
                    destinationValues2.put("ZDOWNLOADSTATUS", 2);
                    // Sets status 2 on each destination of the main voyage whose status is not 10
                    // and that has a guide SKU, which must be non-empty and not -1, or a non-empty
                    // ZSKPKG package.
                    db2.update("ZDESTINATIONS", " ZDOWNLOADSTATUS!= 10 AND zvoyageid>0  AND zvoyageid in ( SELECT zvoyage.zidmtrip FROM zvoyage where zvoyage.zismain=1)  AND (  ZDESTINATIONS.zguidesku!=-1 AND ifnull(ZDESTINATIONS.zguidesku,'')!=''  OR ifnull(ZDESTINATIONS.ZSKPKG,'')!=''  ) ", destinationValues2);
                    destinationValues2.clear();
                    SyncHandler.sendRefresh(context);
                    // Refresh runs before the downloads so listeners can see the status 2 rows
                    // first.
                    downloadAllGuides(intent.getBooleanExtra("action_import", false), threadId);
                    break;
            }
        }

    }

    /**
     * Downloads every guide that getGuidesForUpdate returns, one after another on this thread, and
     * then the secondary guides with the sightseeing argument set to true. Each guide gets its own
     * queue run, so progress restarts for each one.
     */
    private void downloadAllGuides(boolean doImport, int threadId) {
        final Context context = getApplicationContext();
        final DatabaseHelper db = DatabaseHelper.getInstance(context);

        // try-with-resources closes the cursor even if a download throws. The finally block
        // requests a refresh whatever the outcome.
        try ( final Cursor guidesForUpdate = TripQueries.getGuidesForUpdate(db) ) {

            if ( guidesForUpdate!=null  &&  guidesForUpdate.getCount()>0 ) {
                while( guidesForUpdate.moveToNext() ) {
                    final String guideSKU =  guidesForUpdate.getString(guidesForUpdate.getColumnIndex("ZGUIDE_SKU"));
                    int voyageId = guidesForUpdate.getInt(guidesForUpdate.getColumnIndex("ZDS_ZIDM"));
                    downloadGuide(guideSKU, false, voyageId, doImport, false, threadId);
                }
            } else {
                // With no guides to update, a fixed default SKU is still processed with no
                // destination id (-1).
                downloadGuide("global_travel_app", false, -1, false, false, threadId);
            }
        } catch(Exception e) {
            ErrorLogger.log(e, true);
        } finally {
            SyncHandler.sendRefresh(context);
        }

        DebugLog.log();

        // Secondary guides are processed even if the first loop failed, because that failure was
        // caught above.
        try ( final Cursor guidesForUpdate = TripQueries.getSecondaryGuidesForUpdate(db) ) {
            if ( guidesForUpdate!=null  &&  guidesForUpdate.getCount()>0 ) {

              while(guidesForUpdate.moveToNext() ) {
                    String guideSKU =  guidesForUpdate.getString(guidesForUpdate.getColumnIndex("ZGUIDE_SKU"));
                    int voyageId = guidesForUpdate.getInt(guidesForUpdate.getColumnIndex("ZDS_ZIDM"));
                    downloadGuide(guideSKU, false, voyageId, doImport, true, threadId );
                }
            }
        }catch(Exception e) {
            ErrorLogger.log(e, true);
        }

    }

    /**
     * Bound to the current handlerThread's looper. restartHandlerThread swaps it, so messages
     * posted before a restart do not reach the new thread.
     */
    final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                processIntent((Intent) msg.obj);
            } catch (Exception e) {
                ErrorLogger.log(e, false);
            }
            cancelNotification();
            // stopSelf with this startId stops the service only if no newer start request has
            // arrived since, so requests queued behind this one still run.
            stopSelf(msg.arg1);
        }
    }
}
