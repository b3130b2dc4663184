package com.velbevik.dao.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.velbevik.BackendRule;
import com.velbevik.api.DocumentClient;
import com.velbevik.api.TripApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.tools.AppSettings;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J13: the main voyage's documents are downloaded, renewed when their link expired, and removed when taken off the voyage. */
@RunWith(RobolectricTestRunner.class)
public class DocumentSyncTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = DatabaseHelper.getInstance(app);

    /** Voyage 5001 as get_voyage answers it now. */
    private JSONObject voyage() throws Exception {
        return new JSONObject(TripApi.getVoyage(5001, -1, app).body);
    }

    private File doc(int id) {
        return new File(FileStorage.getInstance(app).getDocDir(), "doc_" + id);
    }

    @Test
    public void documentsFollowTheVoyage() throws Throwable {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        BackendRule.loginClaire();
        // stored an hour ago: its document links have expired
        JSONObject stored = new JSONObject(voyage().toString().replaceAll("expires=\\d+", "expires=1"));
        assertEquals(TrackingLauncher.STORED, TrackingLauncher.importVoyage(5001, false, null, stored, db));
        VoyageQueries.updateOfflineState(5001, db);

        assertTrue(TripDataLoader.syncDocuments(false, null, db));
        assertEquals("Policy GT-5001: assistance +351 21 000 0000", new String(Files.readAllBytes(doc(3301).toPath()), StandardCharsets.UTF_8));

        // The agency replaces the insurance with a voucher; the next voyage sync brings the new list.
        File voucher = new File(app.getFilesDir(), "voucher.txt");
        Files.write(voucher.toPath(), "Hotel Avenida: 3 nights".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, DocumentClient.uploadDocument(5001, "Hotel voucher", voucher, app).statusCode);
        assertEquals(200, DocumentClient.deleteDocument(5001, 3301, app).statusCode);
        VoyageQueries.fillVoyageValues(5001, voyage().getJSONObject("voyage"), new ContentValues(), db);

        assertTrue(TripDataLoader.syncDocuments(false, null, db));
        assertFalse(doc(3301).exists());
        assertEquals("Hotel Avenida: 3 nights", new String(Files.readAllBytes(doc(100001).toPath()), StandardCharsets.UTF_8));
    }
}
