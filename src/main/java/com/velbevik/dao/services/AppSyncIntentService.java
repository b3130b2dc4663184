/*
 * Runs the app's background sync and download work on the JobIntentService worker thread.
 * onHandleWork switches on the int "action" extra and sets the shared running flag. It then either
 * calls a sync helper directly or wraps the work in Task2 objects, which enqueueTask appends and
 * drainQueue runs in order. Results and progress go out as local broadcasts whose "fbMode" extra
 * carries a code such as 121, 122, 124 or 125, and broadcastResult, broadcastIntent and onProgress
 * send only while running is true. Clearing running through a stop request, the timeout runnable
 * or onDestroy ends a drain after its current task and discards what is queued.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.JobIntentService;

import com.velbevik.api.SyncManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.sync.ImportRunner;
import com.velbevik.dao.services.sync.LocationSync;
import com.velbevik.dao.services.sync.PoiSync;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.JournalQueries;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.view.fragment.journal.JournalUploader;
import com.velbevik.view.trip.TripSyncHelper;

import java.util.LinkedList;

public class AppSyncIntentService extends JobIntentService implements LocationTask {
    /**
     * Static, so a stop request and isSyncStopped() apply across instances. The drain loop,
     * enqueueTask and every broadcast check it, so clearing it silences results and drops queued
     * work.
     */
    private static volatile boolean running;
    /**
     * Only enqueueTask increments it and nothing decrements it, so it counts every task queued
     * during this instance's life; drainQueue sends it as the progress total.
     */
    private int queueSize;
    private LinkedList<Task2> taskQueue;
    /**
     * Number of non-silent tasks and sub-tasks completed so far; only drainQueue increments it and
     * nothing resets it, so progress keeps counting across several drains.
     */
    private int progressIndex;
    /**
     * These Intents are reused for every send, so extras from an earlier broadcast, such as the
     * title set by broadcastResult, stay on the object until they are overwritten.
     */
    private final Intent defaultIntent;
    /**
     * Package-visible so the expense tasks can send their fbMode 8 broadcast on it.
     */
    final Intent statusIntent;
    private final Intent reviewIntent;
    private final Intent progressIntent;
    /**
     * Created lazily by getSyncManager; onStartCommand and handleTimeout clear its active flag to
     * stop it, and onDestroy detaches its listener and drops it.
     */
    SyncManager syncManager;
    /**
     * Built in the constructor, so it posts to the looper of the thread that creates the service;
     * onDestroy removes any pending timeoutTask and retryTask posts from it.
     */
    final Handler handler;
    final Runnable timeoutTask;
    final Runnable retryTask;

    public AppSyncIntentService() {
        super();
        this.defaultIntent = new Intent("ba10.com.globaltravel.app");
        this.statusIntent = new Intent("ba6.com.globaltravel.app");
        this.reviewIntent = new Intent("ba5.com.globaltravel.app");
        this.progressIntent = new Intent("ba1.com.globaltravel.app");
        this.timeoutTask = new TimeoutRunnable(this);
        this.retryTask = new RetryRunnable(this);
        this.handler = new Handler();
        this.taskQueue = new LinkedList<Task2>();
        this.queueSize = 0;
    }

    /**
     * Schedules the intent as work under the fixed job id 2862674; JobIntentService needs every
     * enqueue for this class to use that same id.
     */
    public static void enqueue(final Context context, final Intent intent) {
        enqueueWork(context, AppSyncIntentService.class, 2862674, intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        try {
            // When a start intent carries action 4, running is cleared here at once, while
            // onHandleWork may still be busy, so the drain loop stops after its current task; the
            // intent still goes to super, and onHandleWork has no case for 4.
            if (intent.getIntExtra("action", -1) == 4) {
                AppSyncIntentService.running = false;
                if (this.syncManager != null) {
                    this.syncManager.active = false;
                }
                this.broadcastAction(125, 4);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.syncManager != null) {
            this.syncManager.active = false;
            this.syncManager.listener = null;
            this.syncManager = null;
        }
        // Clearing the shared flag here makes a task still running in drainQueue the last one, and
        // later broadcasts are suppressed until the next action sets running again.
        AppSyncIntentService.running = false;
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.retryTask);
    }

    @Override
    public final void onHandleWork(final Intent intent) {
        try {
            final int intExtra = intent.getIntExtra("action", -1);
            final Context applicationContext = this.getApplicationContext();
            // Most actions set running to true before doing anything; 0 and 110 do so only when
            // their preconditions hold. An action with no case, including -1 for a missing extra,
            // does nothing.
            switch (intExtra) {
                case 10: {
                    AppSyncIntentService.running = true;
                    // Must be set before the task runs, because SyncCitiesTask dereferences
                    // owner.syncManager directly.
                    this.syncManager = this.getSyncManager();
                    this.enqueueTask(new SyncCitiesTask(this, ""));
                    // The return value is ignored; a failing task still reports itself through
                    // broadcastResult inside drainQueue.
                    this.processQueue();
                    break;
                }
                case 8: {
                    AppSyncIntentService.running = true;
                    // Without a connection nothing is queued and no broadcast is sent.
                    if (NetworkUtils.isOnline(this.getApplicationContext())) {
                        this.enqueueTask(new SyncExpensesTask(this, ""));
                        this.processQueue();
                    }
                    break;
                }
                case 7: {
                    AppSyncIntentService.running = true;
                    this.enqueueTask(new RegisterDeviceTask(this, ""));
                    // Drained with notifyProgress false, so device registration sends no 124
                    // progress broadcasts; the result code is ignored.
                    this.drainQueue(this.defaultIntent, false);
                    break;
                }
                case 5: {
                    AppSyncIntentService.running = true;
                    ImportRunner.run(this);
                    break;
                }
                case 6: {
                    AppSyncIntentService.running = true;
                    final SqlDatabase de = DatabaseHelper.getDatabase(this.getApplicationContext());
                    // action2 asks for the publication counter; when a publication is shown the
                    // switch ends here, so the rating check below is skipped for this call.
                    if (intent.getBooleanExtra("action2", false)) {
                        boolean showPub = false;
                        final AppSettings settings = AppSettings.getInstance(de.context);
                        // Every 150 calls the counter restarts and a publication may be shown
                        countPub:
                        {
                            // Example: a stored count of 151 passes the test and is reset to 0; if
                            // a publication is due, the labelled break skips the increment and the
                            // count stays 0, otherwise the increment below leaves it at 1. Counts
                            // up to 150 are only incremented.
                            if (settings.getInt("KEY_PUB_COUNT", 0) > 150) {
                                settings.putInt("KEY_PUB_COUNT", 0);
                                if (GuideQueries.isPubDue(de)) {
                                    showPub = true;
                                    break countPub;
                                }
                            }
                            settings.putInt("KEY_PUB_COUNT", settings.getInt("KEY_PUB_COUNT", 0) + 1);
                        }
                        if (showPub) {
                            this.broadcastAction(1321, -1);
                            break;
                        }
                    }
                    // action3 runs the rating check; action6 lets this call add to the counter and
                    // action7 allows the prompt broadcast to be sent.
                    if (intent.getBooleanExtra("action3", false)) {
                        final Context context2 = de.context;
                        final boolean booleanExtra = intent.getBooleanExtra("action6", false);
                        final boolean booleanExtra2 = intent.getBooleanExtra("action7", false);
                        boolean skipPrompt = true;
                        final AppSettings rateSettings = AppSettings.getInstance(context2);
                        final String version = NetworkUtils.getAppVersion(context2);
                        // A new app version resets the rating prompt state
                        if (!version.equalsIgnoreCase(rateSettings.getString("KY_AND_VERSION", "not_set"))) {
                            rateSettings.removeKeys("REMIND_ME_LATER", "COUNTER", "ALREADY_VOTED", "DONT_ASK_AGAIN");
                            rateSettings.putString("KY_AND_VERSION", version);
                        }
                        // While DONT_ASK_AGAIN is set there is no counting and no prompt until a
                        // new app version clears the key.
                        if (!rateSettings.getBoolean("DONT_ASK_AGAIN", false)) {
                            final int counter = rateSettings.getInt("COUNTER", 0);
                            int limit;
                            if (rateSettings.getBoolean("ALREADY_VOTED", false)) {
                                limit = 160;
                            } else {
                                limit = 80;
                            }
                            // The threshold is 80, or 160 after a vote, and REMIND_ME_LATER halves
                            // it. Example: counter 50, no vote, remind-later set: 50 <= 80 but 50
                            // > 40, so the else branch runs and, with action7 and a connection,
                            // 1322 is sent. The counter only grows while it is under the
                            // threshold.
                            if (counter <= limit && (!rateSettings.getBoolean("REMIND_ME_LATER", false) || counter <= limit / 2)) {
                                if (booleanExtra) {
                                    rateSettings.putInt("COUNTER", counter + 1);
                                }
                            } else if (booleanExtra2 && NetworkUtils.isOnline(context2)) {
                                skipPrompt = false;
                            }
                        }
                        if (!skipPrompt) {
                            this.broadcastAction(1322, -1);
                        }
                    }
                    break;
                }
                case 3: {
                    AppSyncIntentService.running = true;
                    // DownloadGuideTask and the later startImport read this same DownloadState,
                    // including its sku and optional fields.
                    final DownloadState downloadState = new DownloadState(intent.getStringExtra("KITNEWSK2"), intent.getBooleanExtra("GINGERBREAD", false), intent.getBooleanExtra("KITNEW", false), -1);
                    final boolean booleanExtra3 = intent.getBooleanExtra("action_import", false);
                    this.enqueueTask(new DownloadGuideTask(this, "", booleanExtra3, applicationContext, downloadState, intent));
                    final int processQueue = this.processQueue();
                    // -1 means DownloadGuideTask reported success and the service was not stopped;
                    // only then, with a connection, is the import started and 122 sent. Any other
                    // outcome while running sends 121.
                    if (processQueue == -1 && AppSyncIntentService.running) {
                        if (NetworkUtils.isOnline(applicationContext)) {
                            MapServices.startImport(applicationContext, downloadState.sku, false, AppConfig.getDownloadMode(applicationContext), booleanExtra3, downloadState.optional);
                            this.broadcastAction(122, intExtra);
                            break;
                        }
                        this.broadcastAction(121, intExtra);
                        break;
                    }
                    else {
                        if (!AppSyncIntentService.running) {
                            this.broadcastAction(125, intExtra);
                            break;
                        }
                        this.broadcastAction(121, intExtra);
                        break;
                    }
                }
                case 455: {
                    AppSyncIntentService.running = true;
                    if (NetworkUtils.isOnline(this.getApplicationContext())) {
                        this.enqueueTask(new MergeReviewsTask(this, ""));
                        this.processQueue();
                        // The 455 broadcast goes out whenever the service is still running;
                        // MergeReviewsTask always reports success.
                        if (AppSyncIntentService.running) {
                            this.reviewIntent.putExtra("fbMode", 455);
                            this.sendBroadcast(this.reviewIntent);
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                }
                case 16: {
                    AppSyncIntentService.running = true;
                    // Tasks run in enqueue order, so the trip sync finishes before the optional
                    // expense, journal and document tasks chosen by the DL_ extras; a failing task
                    // leaves the later ones queued.
                    enqueueTask(new SyncTripTask(this, "", intent));
                    if (intent.getBooleanExtra("DL_EXPENSE", false)) {
                        this.enqueueTask(new FullSyncExpensesTask(this, ""));
                    }
                    if (intent.getBooleanExtra("DL_JOURNAL", false)) {
                        this.enqueueTask(new SyncJournalTask(this, "", intent));
                    }
                    if (intent.getBooleanExtra("DL_DOCUMENT", false)) {
                        this.enqueueTask(new SyncDocumentsTask(this, ""));
                    }
                    this.processQueue();
                    break;
                }
                case 12: {
                    AppSyncIntentService.running = true;
                    PoiSync.syncTrips(this);
                    break;
                }
                case 14: {
                    AppSyncIntentService.running = true;
                    PoiSync.syncPois(this);
                    break;
                }
                case 15: {
                    AppSyncIntentService.running = true;
                    LocationSync.syncLocations(intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), this);
                    break;
                }
                case 11: {
                    AppSyncIntentService.running = true;
                    final SqlDatabase database = DatabaseHelper.getDatabase(this.getApplicationContext());
                    TripSyncHelper.init(database, this);
                    this.enqueueTask(new RefreshVoyageTask(this, ""));
                    final int processQueue2 = this.processQueue();
                    // Result mapping shared with action 110: -1 (all succeeded) sends 122, 0
                    // (nothing queued) sends 125, and -9 sends 121; nothing is sent once stopped.
                    if (AppSyncIntentService.running) {
                        if (processQueue2 == -1) {
                            this.broadcastAction(122, intExtra);
                            break;
                        }
                        if (processQueue2 == 0) {
                            this.broadcastAction(125, intExtra);
                            break;
                        }
                        this.broadcastAction(121, intExtra);
                        break;
                    }
                    break;
                }
                case 0: {
                    // Runs only when auto sync is enabled; otherwise running is left as it was.
                    if (AppSettings.isAutoSync(applicationContext)) {
                        AppSyncIntentService.running = true;
                        // au_sync_j defaults to true and dl_pic to false when the extras are
                        // absent.
                        com.velbevik.dao.services.sync.JournalSync.runSync(intent.getBooleanExtra("au_sync_j", true), intent.getBooleanExtra("dl_pic", false), applicationContext);
                        break;
                    }
                    break;
                }
                case 110: {
                    // Needs both pending journal entries and auto sync; the uploader calls receive
                    // this service, and processQueue then runs whatever is queued at that point,
                    // with the same mapping as action 11.
                    if (JournalQueries.hasPendingEntries(DatabaseHelper.getDatabase(this.getApplicationContext())) && AppSettings.isAutoSync(applicationContext)) {
                        AppSyncIntentService.running = true;
                        JournalUploader.uploadEntries(this);
                        JournalUploader.uploadPictures(this);
                        final int processQueue3 = this.processQueue();
                        if (AppSyncIntentService.running) {
                            if (processQueue3 == -1) {
                                this.broadcastAction(122, intExtra);
                                break;
                            }
                            if (processQueue3 == 0) {
                                this.broadcastAction(125, intExtra);
                                break;
                            }
                            this.broadcastAction(121, intExtra);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 11342: {
                    AppSyncIntentService.running = true;
                    enqueueTask(new DeleteGuidesTask(this, ""));
                    this.processQueue();
                    // The 11342 broadcast goes out even when DeleteGuidesTask logged errors, since
                    // that task always reports success.
                    if (AppSyncIntentService.running) {
                        this.defaultIntent.putExtra("fbMode", 11342);
                        this.sendBroadcast(this.defaultIntent);
                        break;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // An exception escaping an action is logged and the work item ends; running stays as
            // the action left it.
            ErrorLogger.log(ex, false);
        }
    }

    /**
     * Reports a failed task as fbMode 121 with the task's name as BRODCAST_INFO_BUNDLE_TITLE; it
     * is dropped when running is false.
     */
    private void broadcastResult(final Intent intent, final String s) {
        if (intent != null && AppSyncIntentService.running) {
            intent.putExtra("fbMode", 121);
            intent.putExtra("BRODCAST_INFO_INTENT", (Bundle) null);
            intent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", s);
            this.sendBroadcast(intent);
        }
    }

    public final void broadcastAction(final int mode, final int requestCode) {
        this.broadcastIntent(this.defaultIntent, mode, requestCode);
    }

    /**
     * Writes mode and requestCode onto the shared intent and sends it; requestCode is the action
     * that produced the result, 4 for a stop, or -1 for the publication and rating prompts.
     */
    public final void broadcastIntent(final Intent intent, final int mode, final int requestCode) {
        if (intent != null && AppSyncIntentService.running) {
            intent.putExtra("fbMode", mode);
            intent.putExtra("BRODCAST_INFO_INTENT", "");
            intent.putExtra("rq_code", requestCode);
            this.sendBroadcast(intent);
        }
    }

    @Override
    public final boolean isActive() {
        return AppSyncIntentService.running;
    }

    @Override
    public final void onProgress(final double[] array, final String s, final DownloadState downloadState) {
        if (this.progressIntent != null && AppSyncIntentService.running) {
            this.progressIntent.putExtra("fbMode", 124);
            this.progressIntent.putExtra("BRODCAST_INFO_INTENT", array);
            this.progressIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", s);
            this.sendBroadcast(this.progressIntent);
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds one SyncManager per instance from the shared database on first use; action 10 calls
     * this before queuing SyncCitiesTask.
     */
    public final SyncManager getSyncManager() {
        if (this.syncManager == null) {
            this.syncManager = new SyncManager(DatabaseHelper.getDatabase(this.getApplicationContext()), this.getApplicationContext());
        }
        return this.syncManager;
    }

    /**
     * Drops the task silently when the service is stopped. The queue monitor is reentrant, so a
     * task running inside drainQueue can enqueue more work on the same thread and have it picked
     * up by the same drain; another thread waits until the drain releases the lock.
     */
    public final void enqueueTask(final Task2 e) {
        if (isSyncStopped()) {
            return;
        }
        if (this.taskQueue == null) {
            this.taskQueue = new LinkedList<Task2>();
        }
        synchronized (this.taskQueue) {
            this.taskQueue.addLast(e);
            ++this.queueSize;
            this.taskQueue.notify();
        }
    }

    public final int processQueue() {
        return this.drainQueue(this.defaultIntent, true);
    }

    public static boolean isSyncStopped() {
        return !AppSyncIntentService.running;
    }

    /**
     * Run by timeoutTask: ends the sync the way a stop request (action 4) does.
     */
    static void handleTimeout(final AppSyncIntentService service) {
        AppSyncIntentService.running = false;
        if (service.syncManager != null) {
            service.syncManager.active = false;
        }
        service.broadcastAction(125, 4);
    }

    /**
     * Run by retryTask: drains what is still queued, e.g. the tasks left after a failure.
     */
    static void handleRetry(final AppSyncIntentService service) {
        service.processQueue();
    }

    // Runs the queued tasks and their sub-tasks in order; returns 0 for an empty queue,
    // -1 when all succeeded while running, -9 otherwise.
    public final int drainQueue(final Intent intent, final boolean notifyProgress) {
        // A null or empty queue returns 0 at once, with no progress or result broadcast.
        if (this.taskQueue != null && !this.taskQueue.isEmpty()) {
            new Profiler();
            final boolean stillRunning;
            try {
                boolean allSucceeded = true;
                // The queue lock is held for the whole drain, including while tasks run.
                synchronized (this.taskQueue) {
                    boolean first = true;
                    while (AppSyncIntentService.running && this.taskQueue != null && !this.taskQueue.isEmpty()) {
                        final Task2 task = this.taskQueue.removeFirst();
                        if (first) {
                            if (notifyProgress) {
                                // The first task announces the start with progress {queueSize, 0}.
                                this.onProgress(new double[] { this.queueSize, 0.0 }, task.name, null);
                            }
                            first = false;
                        }
                        task.run();
                        // allSucceeded is still true at this point because the loop breaks after
                        // any failure, so this is just the task's own result; sub-tasks run only
                        // after a successful task.
                        boolean taskSucceeded = allSucceeded & task.succeeded;
                        // Sub-tasks found in the task's subTasks list after run() are taken one at
                        // a time; the first failure reports the sub-task's name and leaves the
                        // rest of that list untouched.
                        while (AppSyncIntentService.running && taskSucceeded && task.hasSubTasks()) {
                            Task2 subTask = task.subTasks.removeFirst();
                            subTask.run();
                            taskSucceeded &= subTask.succeeded;
                            if (AppSyncIntentService.running && !taskSucceeded) {
                                this.broadcastResult(intent, subTask.name);
                                break;
                            }
                            if (AppSyncIntentService.running && !subTask.silent) {
                                final int progress = ++this.progressIndex;
                                if (notifyProgress) {
                                    this.onProgress(new double[] { this.queueSize, progress }, subTask.name, null);
                                }
                            }
                        }
                        allSucceeded = taskSucceeded & task.succeeded;
                        // On failure the task's name goes out with 121 and the loop ends, but
                        // while running the remaining tasks stay queued for a later processQueue
                        // such as handleRetry. Example: queue [A, B] with A failing sends 121
                        // titled A, keeps B and returns -9.
                        if (AppSyncIntentService.running && !allSucceeded) {
                            this.broadcastResult(intent, task.name);
                            break;
                        }
                        // Only non-silent items advance progressIndex; silent ones finish without
                        // a progress broadcast.
                        if (AppSyncIntentService.running && !task.silent) {
                            final int progress = ++this.progressIndex;
                            if (notifyProgress) {
                                this.onProgress(new double[] { this.queueSize, progress }, task.name, null);
                            }
                        }
                    }
                    Boolean.valueOf(AppSyncIntentService.running);
                    // A stopped service drops whatever is still queued
                    while (!AppSyncIntentService.running && this.taskQueue != null && !this.taskQueue.isEmpty()) {
                        this.taskQueue.removeFirst();
                    }
                    if (!AppSyncIntentService.running && this.taskQueue != null) {
                        this.taskQueue.clear();
                    }
                }
                if (!allSucceeded) {
                    return -9;
                }
                stillRunning = AppSyncIntentService.running;
            }
            catch (Exception ex) {
                // An exception from a task skips the cleanup of a stopped queue, leaves the rest
                // queued and counts as failure.
                ErrorLogger.log(ex, false);
                return -9;
            }
            if (stillRunning) {
                return -1;
            }
            return -9;
        }
        return 0;
    }

    /**
     * Base for queued work: a subclass does its work in run() and sets succeeded, which drainQueue
     * reads right after. succeeded starts true, so a subclass that never assigns it, or returns
     * early, counts as successful; silent starts false, so every task advances progress unless it
     * is set.
     */
    public abstract static class Task2 implements Runnable
    {
        final LinkedList<Task2> subTasks;
        public boolean silent;
        public boolean succeeded;
        /**
         * Used as the progress title and as the failure title in broadcastResult; every task
         * queued in this class is built with an empty name.
         */
        private final String name;

        public Task2(final String name) {
            super();
            this.subTasks = new LinkedList<Task2>();
            this.succeeded = true;
            this.name = name;
        }

        public final boolean hasSubTasks() {
            return this.subTasks != null && !this.subTasks.isEmpty();
        }
    }
}
