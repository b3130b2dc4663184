package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevik.api.UserAccountApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.tools.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A signed-in traveller with an opened voyage, the app's local broadcasts, and the sync service run as the job scheduler runs it. */
final class SyncFixture {

    final Context app = RuntimeEnvironment.getApplication();
    final DatabaseHelper db = DatabaseHelper.getInstance(app);
    /** Local broadcasts ba0..ba20 as received (extras copied when delivered). */
    final List<Intent> sent = new ArrayList<>();

    SyncFixture() {
        // the settings of this test's application, not of an earlier test's
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        // a device with 8 GB free, internal and external
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i <= 20; i++) {
            filter.addAction("ba" + i + ".com.globaltravel.app");
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(new Intent(intent));
            }
        }, filter);
    }

    /** Logs in and stores the seed voyage as the voyage list opens it (stored, made main). */
    SyncFixture login(String email, String password, int voyageId) throws Throwable {
        assertEquals(200, UserAccountApi.loginWithEmailPassword(email, password, db, app));
        JSONArray voyages = new JSONArray(backend.Backend.datesFromToday(new String(Files.readAllBytes(new File("stubs/backend/data/voyages.json").toPath()), "UTF-8")));
        for (int i = 0; i < voyages.length(); i++) {
            if (voyages.getJSONObject(i).getInt("id") == voyageId) {
                JSONObject body = new JSONObject().put("voyage", voyages.getJSONObject(i));
                assertEquals(TrackingLauncher.STORED, TrackingLauncher.importVoyage(voyageId, false, null, body, db));
                VoyageQueries.updateOfflineState(voyageId, db);
            }
        }
        return this;
    }

    SyncFixture claire() throws Throwable {
        return login("claire@example.com", "Lisbon2025!", 5001);
    }

    /** Runs one sync action through AppSyncIntentService.onHandleWork, then delivers its broadcasts. */
    void sync(Intent intent) {
        AppSyncIntentService service = Robolectric.buildService(AppSyncIntentService.class).create().get();
        service.onHandleWork(intent);
        idle();
    }

    /** A progress callback that never stops the work. */
    static final LocationTask RUNNING = new LocationTask() {
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void onProgress(double[] progress, String title, com.velbevik.dao.model.DownloadState state) {
        }
    };

    void sync(int action) {
        sync(new Intent().putExtra("action", action));
    }

    /** Waits (up to 5 s) for a file that a background download writes. */
    static boolean arrives(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.isFile(); i++) {
            Thread.sleep(50);
        }
        return file.isFile();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** fbMode of the broadcasts with this action (e.g. "ba7"), in order. */
    List<Integer> modes(String action) {
        List<Integer> out = new ArrayList<>();
        for (Intent i : sent) {
            if (i.getAction().equals(action + ".com.globaltravel.app")) {
                out.add(i.getIntExtra("fbMode", 0));
            }
        }
        return out;
    }

    /** The last broadcast with this action (e.g. "ba7"). */
    Intent last(String action) {
        Intent found = null;
        for (Intent i : sent) {
            if (i.getAction().equals(action + ".com.globaltravel.app")) {
                found = i;
            }
        }
        return found;
    }

    String text(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
