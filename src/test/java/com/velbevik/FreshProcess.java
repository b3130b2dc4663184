package com.velbevik;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevik.dao.services.AppSyncIntentService;
import com.velbevik.dao.services.TravelJobService;
import com.velbevik.dao.services.worldaware.WorldAwareWorker;
import com.velbevik.database.GroupSync;
import com.velbevik.database.TripSession;
import com.velbevik.f.location.LocationRequestManager;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.offline.ActionHandler;
import com.velbevik.tools.AnalyticsTracker;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.SessionCache;
import com.velbevik.view.trip.TripSyncHelper;

import java.util.Collection;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives every Robolectric test a fresh process: on a device the app's singletons and the libraries'
 * static caches live as long as the one Application of the process, but Robolectric keeps the
 * classes loaded from one test to the next while each test gets a new Application (with new data
 * dirs, preferences and databases). Before each test's Application is set up, the state kept in
 * statics is dropped. Registered through META-INF/services (Robolectric's lifecycle plugin), so it
 * runs for every test. It runs before the Application and the main looper exist: it must not load
 * a class whose static fields need them (TaskRunner's main-thread Handler).
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // libraries: their caches hold the first test's Application, files dir or JobScheduler
        setStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        clear(JobIntentService.class, "sClassWorkEnqueuer");
        clear(FileProvider.class, "sCache");
        // the app's singletons and process-wide flags, back to their initial values
        setStatic(AppSettings.class, "instance", null);
        setStatic(SessionCache.class, "instance", null);
        setStatic(LocationRequestManager.class, "instance", null);
        DebugLog.clear();
        DebugLog.setEnabled(false);
        TripSession.reset();
        GroupSync.reset();
        HttpClientHolder.reset();
        AppState.setOnline(true);
        setStatic(AppSyncIntentService.class, "running", false);
        setStatic(TravelJobService.class, "syncTask", null);
        setStatic(WorldAwareWorker.class, "started", false);
        setStatic(TripSyncHelper.class, "task", null);
        clear(AnalyticsTracker.class, "userProperties");
        clear(ActionHandler.class, "shownDialogs");
        AppConfig.chineseHack = false;
        AppConfig.currentGuide = "";
        AppConfig.currentId = -1;
        AppConfig.currentPackageUid = null;
        AppConfig.upgradeKey = null;
        // the stand-ins' process state: the chat SDK's signed-in user, the map SDK's installed packages
        setStatic(com.skobbler.ngx.packages.SKPackageManager.class, "instance", null);
        setStatic(com.skobbler.ngx.versioning.SKVersioningManager.class, "instance", null);
        setStatic(io.smooch.core.User.class, "current", null);
        setStatic(io.smooch.core.Smooch.class, "lastLoginResult", null);
    }

    private static void setStatic(Class<?> type, String field, Object value) {
        ReflectionHelpers.setStaticField(type, field, value);
    }

    private static void clear(Class<?> type, String field) {
        Object value = ReflectionHelpers.getStaticField(type, field);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        }
    }
}
