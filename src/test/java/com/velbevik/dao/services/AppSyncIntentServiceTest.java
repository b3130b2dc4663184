package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.velbevik.BackendRule;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.sync.JournalSync;
import com.velbevik.dao.services.sync.TripDataLoader;
import com.velbevik.database.GroupSync;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.database.TripQueries;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.offline.FileStorage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The sync actions of AppSyncIntentService against the backend stand-in (seed user claire, voyage 5001). */
@RunWith(RobolectricTestRunner.class)
public class AppSyncIntentServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final SyncFixture f = new SyncFixture();

    /** J14: action 16 with all content: the changed voyage is stored, documents, expenses and journal pictures come down, the job is rescheduled. */
    @Test
    public void fullSyncStoresTheVoyageAndItsContent() throws Throwable {
        f.claire();
        // the copy on the device is older than the server's
        f.db.execSQL("UPDATE ZVOYAGE SET ZTIMESTAMP=1700000000, ZNAME='old name'");

        f.sync(new Intent().putExtra("action", 16).putExtra("DL_EXPENSE", true).putExtra("DL_JOURNAL", true)
                .putExtra("DL_DOCUMENT", true).putExtra("dl_pic", true));

        assertEquals("Lisbon and Porto", f.text("SELECT ZNAME FROM ZVOYAGE WHERE ZISMAIN=1"));
        assertEquals("1748000000", f.text("SELECT ZTIMESTAMP FROM ZVOYAGE WHERE ZISMAIN=1"));
        FileStorage files = FileStorage.getInstance(f.app);
        assertTrue(SyncFixture.arrives(new File(files.getDocDir(), "doc_3301")));
        assertTrue(SyncFixture.arrives(new File(files.rootPath, "belem.jpg")));
        assertTrue(new File(f.app.getFilesDir(), "expenses_5001_101.json").isFile());
        JobScheduler jobs = (JobScheduler) f.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1268935));
        // the result: stored, and the locator needs the location permission (55456)
        assertEquals(55456, f.last("ba7").getIntExtra("fbMode", 0));
        assertEquals(Arrays.asList(8), f.modes("ba6"));
        assertEquals(1, f.modes("ba11").size());
    }

    /** J14: the server's answers that end a sync: 304 unchanged, 423 locked to another device, 203 taken off the account. */
    @Test
    public void serverAnswersEndTheSync() throws Throwable {
        // the copy on the device is the server's: 304
        f.claire().sync(16);
        assertEquals(Arrays.asList(1616), f.modes("ba7"));

        // Marc's voyage is locked to his tablet: the device drops it as main and tells the lock time
        f.sent.clear();
        f.login("marc@example.com", "Porto2025!", 5003).sync(16);
        assertEquals(Arrays.asList(1618), f.modes("ba7"));
        assertTrue(TripQueries.isLocked(f.db));
        assertEquals("2025-06-19 18:30:00", new JSONObject(f.last("ba7").getStringExtra("lock_timestamp"))
                .getJSONObject("voyage").getString("lock_timestamp"));

        // the Rome voyage was taken off his account
        f.sent.clear();
        f.login("marc@example.com", "Porto2025!", 5002).sync(16);
        assertEquals(Arrays.asList(1617), f.modes("ba7"));
    }

    /** Downloads a guide package as the guide download does (app package first). */
    private void downloadGuide(String sku) {
        assertTrue(TripDataLoader.prepareTripDb(new DownloadState(sku, false, false, -1), SyncFixture.RUNNING, f.app));
    }

    /** J16: action 11342 deletes every downloaded guide: its data and its folder. */
    @Test
    public void deleteAllGuides() throws Throwable {
        f.claire();
        downloadGuide("com.globaltravel.lisbon");
        f.db.execSQL("UPDATE ZDESTINATIONS SET ZDOWNLOADSTATUS=10 WHERE ZIDMTRIP=6001");
        File folder = new File(FileStorage.getInstance(f.app).getGuideDir("com.globaltravel.lisbon"));
        assertTrue(folder.isDirectory());

        f.sync(11342);

        assertEquals("0", f.text("SELECT count(*) FROM ZGUIDE WHERE ZSKU='com.globaltravel.lisbon'"));
        assertEquals("0", f.text("SELECT count(*) FROM ZPOI WHERE ZCITY=12"));
        assertFalse(folder.exists());
        assertEquals(Arrays.asList(11342), f.modes("ba10"));
    }

    /** J18: action 8 keeps the main voyage's expenses of the user. */
    @Test
    public void expensesSync() throws Throwable {
        f.claire().sync(8);

        JSONObject saved = new JSONObject(FileUtils.readText(new File(f.app.getFilesDir(), "expenses_5001_101.json").getPath()));
        assertEquals(1, saved.getJSONArray("expenses").length());
        assertEquals(Arrays.asList(8), f.modes("ba6"));
    }

    /** J19: action 7 binds the device's push token; the binding is sent again only when one of its six fields changed. */
    @Test
    public void deviceBindingIsResentOnlyWhenChanged() throws Throwable {
        f.claire();
        AppSettings settings = AppSettings.getInstance(f.app);
        settings.putString("UFT_WEROIGER", "fcm-token-1");
        f.sync(7);
        JSONObject bound = new JSONObject(settings.getEncryptedString("UFT_WEROIGER3", ""));
        assertEquals("fcm-token-1", bound.getString("address"));
        assertEquals("101", bound.getString("identity"));

        // a field outside the six: nothing is sent, the stored copy stays
        settings.putEncryptedString("UFT_WEROIGER3", bound.put("binding_type", "apns").toString());
        f.sync(7);
        assertEquals("apns", new JSONObject(settings.getEncryptedString("UFT_WEROIGER3", "")).getString("binding_type"));

        // a new token: sent and stored again
        settings.putString("UFT_WEROIGER", "fcm-token-2");
        f.sync(7);
        JSONObject rebound = new JSONObject(settings.getEncryptedString("UFT_WEROIGER3", ""));
        assertEquals("fcm-token-2", rebound.getString("address"));
        assertEquals("fcm", rebound.getString("binding_type"));
    }

    private boolean ratePrompt(int counter, String... flags) {
        AppSettings settings = AppSettings.getInstance(f.app);
        settings.removeKeys("REMIND_ME_LATER", "ALREADY_VOTED", "DONT_ASK_AGAIN");
        settings.putString("KY_AND_VERSION", NetworkUtils.getAppVersion(f.app));
        settings.putInt("COUNTER", counter);
        for (String flag : flags) {
            settings.putBoolean(flag, true);
        }
        f.sent.clear();
        f.sync(new Intent().putExtra("action", 6).putExtra("action3", true).putExtra("action6", true).putExtra("action7", true));
        return f.modes("ba10").contains(1322);
    }

    /** J20: the rate-app prompt (1322) past 80 uses, 160 after a vote, 40 after "remind me later", never after "don't ask". */
    @Test
    public void ratePromptThresholds() throws Throwable {
        assertFalse(ratePrompt(80));
        assertEquals(81, AppSettings.getInstance(f.app).getInt("COUNTER", 0));
        assertTrue(ratePrompt(81));
        assertFalse(ratePrompt(160, "ALREADY_VOTED"));
        assertTrue(ratePrompt(161, "ALREADY_VOTED"));
        assertFalse(ratePrompt(40, "REMIND_ME_LATER"));
        assertTrue(ratePrompt(41, "REMIND_ME_LATER"));
        assertFalse(ratePrompt(500, "DONT_ASK_AGAIN"));
    }

    /** J20: every 150 uses a publication is due (1321) when the selected guide has an advertising picture. */
    @Test
    public void publicationPrompt() throws Throwable {
        f.db.execSQL("INSERT INTO ZGUIDE (ZIDMTRIP, ZSKU, ZISSELECTED) VALUES (2, 'com.globaltravel.lisbon', 1)");
        f.db.execSQL("INSERT INTO ZSUBJECT (ZIDMTRIP, ZTYPE) VALUES (9, 'advertising')");
        f.db.execSQL("INSERT INTO ZPOI (ZIDMTRIP, ZSUBJECT, ZISACTIVE) VALUES (9901, 9, 1)");
        f.db.execSQL("INSERT INTO ZPICTURE (ZIDMTRIP, ZPOI, ZIMAGEFILENAME) VALUES (1, 9901, 'ad.jpg')");
        AppSettings.getInstance(f.app).putInt("KEY_PUB_COUNT", 150);
        Intent intent = new Intent().putExtra("action", 6).putExtra("action2", true);

        f.sync(intent);
        assertEquals(Arrays.asList(), f.modes("ba10"));
        f.sync(intent);
        assertEquals(Arrays.asList(1321), f.modes("ba10"));
        assertEquals(0, AppSettings.getInstance(f.app).getInt("KEY_PUB_COUNT", -1));
    }

    /** J21: action 14 stores the user's own POIs with their descriptions and marks the favourites. */
    @Test
    public void userPoisAndFavourites() throws Throwable {
        f.claire();
        downloadGuide("com.globaltravel.lisbon");

        f.sync(14);

        assertEquals("Pasteis de Belem: best custard tarts", f.text("SELECT ZTEXTHTML FROM ZDESCRIPTION WHERE ZPOIIDSHARE=4101"));
        assertEquals("880012", f.text("SELECT ZMODEL_ID FROM ZUSER_POI_RELATIONS WHERE ZPOI_SHARE_ID=4101"));
        assertEquals("1", f.text("SELECT ZFAVORITE FROM ZPOI WHERE ZIDMTRIP=880045"));
        assertEquals(Arrays.asList(122), f.modes("ba9"));
    }

    /** J22: action 455 saves the server's reviews and sends the ones written here, keeping their new ids. */
    @Test
    public void reviewsTwoWay() throws Throwable {
        f.claire();
        f.db.execSQL("INSERT INTO ZUSERREVIEW (ZIDSHARE, ZPOIIDSHARE, ZUSERID, ZVOYAGEID, ZRATING, ZTEXT, ZUPDATEDAT)"
                + " VALUES (0, 880045, 101, 5001, 5, 'The view over the river', 1748200000000)");

        f.sync(455);

        assertEquals("Go early, the queue gets long.", f.text("SELECT ZTEXT FROM ZUSERREVIEW WHERE ZIDSHARE=9601"));
        assertTrue(Integer.parseInt(f.text("SELECT ZIDSHARE FROM ZUSERREVIEW WHERE ZPOIIDSHARE=880045")) > 100000);
        assertEquals(Arrays.asList(455), f.modes("ba5"));
    }

    /** J23: action 0 fetches the voyage's journal and downloads its pictures, sending first what was made, changed or deleted here; action 110 uploads the entries made here (S3 for pictures); the settings sync follows the server. */
    @Test
    public void journalSync() throws Throwable {
        // as the journal list's pull-to-refresh starts it
        f.claire().sync(new Intent().putExtra("action", 0).putExtra("dl_pic", true).putExtra("au_sync_j", true));
        assertTrue(SyncFixture.arrives(new File(FileStorage.getInstance(f.app).rootPath, "belem.jpg")));
        assertEquals(1, f.modes("ba11").size());

        String journal = f.text("SELECT Z_PK FROM ZJOURNAL WHERE ZIDSHARE=9001");
        f.db.execSQL("INSERT INTO ZTRIPJOURNALENTRY (ZIDLOCAL, ZJOURNAL, ZTYPE, ZIMAGEFILENAME) VALUES ('e-1', " + journal + ", 'picture', 'Tram28.jpg')");
        FileUtils.writeText(FileStorage.getInstance(f.app).getFilePath("Tram28.jpg"), "tram 28 picture");
        f.sync(110);

        assertEquals("0", f.text("SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ZIDLOCAL='e-1'"));
        assertEquals("tram 28 picture", get("/cdn.example/user_pictures/101/journal/tram28.jpg"));
        assertEquals(Arrays.asList(122), f.modes("ba10"));

        // the settings sync (leaving the journal settings) takes the server's name and privacy
        f.db.execSQL("UPDATE ZJOURNAL SET ZNAME='Lisbon', ZPRIVACY=2, ZISCURRENT=1, ZCHANGED=0 WHERE Z_PK=" + journal);
        JournalSync.syncSettings(f.app);
        assertEquals("Portugal with friends", f.text("SELECT ZNAME FROM ZJOURNAL WHERE Z_PK=" + journal));
        assertEquals("1", f.text("SELECT ZPRIVACY FROM ZJOURNAL WHERE Z_PK=" + journal));

        // a note and a rename made here go up first (POST, PUT) and stay through the next syncs
        f.db.execSQL("UPDATE ZJOURNAL SET ZNAME='Algarve & Lisboa', ZPRIVACY=2, ZCHANGED=1 WHERE Z_PK=" + journal);
        f.db.execSQL("INSERT INTO ZTRIPJOURNALENTRY (ZIDLOCAL, ZJOURNAL, ZTYPE, ZTEXT, ZUSERID) VALUES ('n-1', " + journal + ", 'note', 'Tram 28', 101)");
        f.sync(0);
        f.sync(0);
        JournalSync.syncSettings(f.app);
        assertEquals("Algarve & Lisboa 2 0", f.text("SELECT ZNAME || ' ' || ZPRIVACY || ' ' || ZCHANGED FROM ZJOURNAL WHERE Z_PK=" + journal));
        assertTrue(Integer.parseInt(f.text("SELECT ZIDSHARE FROM ZTRIPJOURNALENTRY WHERE ZTEXT='Tram 28'")) > 100000);
        String entries = f.text("SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ZJOURNAL=" + journal);

        // a second journal gets its own server journal and no entries; deleted, it goes (DELETE) alone
        int second = GroupSync.create("New journal", -1, f.db).id;
        f.sync(0);
        assertTrue(Integer.parseInt(f.text("SELECT ZIDSHARE FROM ZJOURNAL WHERE Z_PK=" + second)) > 100000);
        assertEquals("0", f.text("SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ZJOURNAL=" + second));
        GroupSync.clearCurrent(f.db);
        f.sync(0);
        assertEquals(journal, f.text("SELECT group_concat(Z_PK) FROM ZJOURNAL"));
        assertEquals(entries, f.text("SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ZJOURNAL=" + journal));
        // an entry deleted here is deleted on the server (DELETE) and not brought back
        JournalEntryDao.removeEntry(f.text("SELECT ZIDLOCAL FROM ZTRIPJOURNALENTRY WHERE ZTEXT='Tram 28'"), f.db);
        f.db.execSQL("UPDATE ZJOURNAL SET ZISCURRENT=1 WHERE Z_PK=" + journal);
        // a read-only journal sync before that one leaves it flagged
        f.sync(new Intent().putExtra("action", 0).putExtra("au_sync_j", false));
        assertEquals("1", f.text("SELECT ZDELETED FROM ZTRIPJOURNALENTRY WHERE ZTEXT='Tram 28'"));
        f.sync(0);
        assertEquals("0", f.text("SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ZTEXT='Tram 28'"));
    }

    /** J17: action 10 downloads the package of each city of the app's catalogue (the app guide's cities). */
    @Test
    public void cityCatalogue() throws Throwable {
        f.claire();
        downloadGuide("global_travel_app");

        f.sync(10);

        assertEquals("Rome", f.text("SELECT ZNAME FROM ZGUIDE WHERE ZSKU='com.globaltravel.rome'"));
        assertEquals("rome", f.text("SELECT ZSKU FROM ZCITY WHERE ZIDMTRIP=21"));
    }

    /** J24: 12 and 11 fetch the main voyage again, 15 reports the location sync, 5 downloads the selected guide again. */
    @Test
    public void tripSyncActions() throws Throwable {
        f.claire();
        f.db.execSQL("UPDATE ZVOYAGE SET ZNAME='old name'");
        f.sync(12);
        assertEquals("Lisbon and Porto", f.text("SELECT ZNAME FROM ZVOYAGE WHERE ZIDMTRIP=5001"));
        assertEquals(Arrays.asList(122), f.modes("ba9"));

        f.db.execSQL("UPDATE ZVOYAGE SET ZNAME='old name'");
        f.sync(11);
        assertEquals("Lisbon and Porto", f.text("SELECT ZNAME FROM ZVOYAGE WHERE ZIDMTRIP=5001"));
        assertEquals(122, f.last("ba10").getIntExtra("fbMode", 0));
        assertEquals(11, f.last("ba10").getIntExtra("rq_code", 0));

        f.sync(15);
        assertEquals(Arrays.asList(122), f.modes("ba8"));

        downloadGuide("com.globaltravel.lisbon");
        GuideQueries.setSelectedGuide("com.globaltravel.lisbon", f.db);
        String pois = f.text("SELECT count(*) FROM ZPOI");
        // the package is no longer complete on the device
        f.db.execSQL("DELETE FROM ZDATADOWNLOAD WHERE ZFILE='index'");
        f.db.execSQL("DELETE FROM ZPOI");
        f.sync(5);
        assertEquals(pois, f.text("SELECT count(*) FROM ZPOI"));
        assertEquals(5, f.last("ba10").getIntExtra("rq_code", 0));
        assertEquals(122, f.last("ba10").getIntExtra("fbMode", 0));
    }

    /** J24: a stop request (action 4) ends the drain in progress: the tasks still queued are dropped. */
    @Test
    public void stopEndsTheRunningDrain() {
        final AppSyncIntentService service = Robolectric.buildService(AppSyncIntentService.class).create().get();
        service.onHandleWork(new Intent().putExtra("action", 10));
        final boolean[] ran = new boolean[1];
        service.enqueueTask(new AppSyncIntentService.Task2("first") {
            @Override
            public void run() {
                service.onStartCommand(new Intent().putExtra("action", 4), 0, 2);
            }
        });
        service.enqueueTask(new AppSyncIntentService.Task2("second") {
            @Override
            public void run() {
                ran[0] = true;
            }
        });

        assertEquals(-9, service.processQueue());
        assertFalse(ran[0]);
        assertTrue(AppSyncIntentService.isSyncStopped());
    }

    private String get(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(backend.url() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
