package com.velbevik.view.fragment.journal;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.api.MediaApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.AppSyncIntentService;
import com.velbevik.dao.services.sync.JournalSync;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.fragment.journal.list.JournalListFragment2;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Queues the journal uploads of sync action 110 on the sync service, and sends the journal changes
 * made here to the server.
 */
public final class JournalUploader {

    /** Sends the journals and entries made, changed or deleted here. */
    public static void uploadEntries(final AppSyncIntentService service) {
        service.enqueueTask(new AppSyncIntentService.Task2("") {
            @Override
            public final void run() {
                succeeded = sendChanges(true, DatabaseHelper.getInstance(service.getApplicationContext()));
            }
        });
    }

    /** Uploads the pictures and videos of local entries still waiting and drops the uploaded ones. */
    public static void uploadPictures(final AppSyncIntentService service) {
        service.enqueueTask(new AppSyncIntentService.Task2("") {
            @Override
            public final void run() {
                final Context context = service.getApplicationContext();
                succeeded = JournalSync.cleanJournalEntries(context, DatabaseHelper.getInstance(context));
            }
        });
    }

    /**
     * Sends the changed journals and their changed and deleted entries, and with create the new
     * journals and entries too, keeping the server ids. False when a call failed: what it should
     * have sent stays marked for the next run.
     */
    public static boolean sendChanges(boolean create, SqlDatabase db) {
        boolean sent = true;
        try (Cursor c = db.rawQuery("SELECT Z_PK, ifnull(ZIDSHARE,0), ZNAME, ifnull(ZPRIVACY,0), ZVOYAGEID, ZCHANGED"
                + " FROM ZJOURNAL WHERE ifnull(ZDELETED,0)=0", null)) {
            while (c.moveToNext()) {
                int journalId = c.getInt(1);
                if (journalId <= 0 && !create) continue;
                if (journalId <= 0 || c.getInt(5) == 1) {
                    JSONObject journal = new JSONObject().put("id_local", c.getInt(0)).put("voyage_id", c.getInt(4))
                            .put("name", c.getString(2)).put("privacy", c.getInt(3));
                    ApiResponse<String> response = MediaApi.sendJournal(journalId, journal, db.context);
                    if (!ApiResponse.hasBody(response)) {
                        sent = false;
                        continue;
                    }
                    journalId = new JSONObject(response.body).getInt("id");
                    db.executeStatement("UPDATE ZJOURNAL SET ZIDSHARE=?, ZCHANGED=0 WHERE Z_PK=?",
                            new String[]{String.valueOf(journalId), c.getString(0)});
                }
                sent &= sendEntries(create, journalId, c.getString(0), db);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
        return sent;
    }

    private static boolean sendEntries(boolean create, int journalId, String journal, SqlDatabase db) throws Exception {
        boolean sent = true;
        SimpleDateFormat format = DateFormats.dateTimeFormat();
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try (Cursor c = db.rawQuery("SELECT ZIDLOCAL, ifnull(ZIDSHARE,0), ZDELETED, ZTYPE, ZTEXT, ZPLACE, ZIMAGEFILENAME, ZWIDTH,"
                + " ZHEIGHT, ZDURATION, ZUSERID, ZAUTHOR, ZCREATEDAT FROM ZTRIPJOURNALENTRY"
                + " WHERE ZJOURNAL=? AND (ifnull(ZIDSHARE,0)<=0 OR ZCHANGED=1 OR ZDELETED=1)", new String[]{journal})) {
            while (c.moveToNext()) {
                int entryId = c.getInt(1);
                if (entryId <= 0 && !create) continue;
                boolean deleted = c.getInt(2) == 1;
                String picture = c.getString(6);
                // a new picture goes where JournalSync uploads it
                String url = entryId > 0 || picture == null ? null
                        : JournalListFragment2.buildPictureUrl(AppSettings.getUserId(db.context), picture.toLowerCase(Locale.ROOT));
                JSONObject entry = deleted ? null : new JSONObject().put("type", c.getString(3)).put("text", c.getString(4))
                        .put("place", c.getString(5)).put("image_file_name", picture).put("url", url).put("width", c.getInt(7))
                        .put("height", c.getInt(8)).put("duration", c.getInt(9)).put("user_id", c.getInt(10))
                        .put("author_name", c.getString(11)).put("created_at", format.format(new Date(c.getLong(12) * 1000)));
                ApiResponse<String> response = MediaApi.sendEntry(journalId, entryId, entry, db.context);
                if (deleted && response != null && (response.isSuccessful() || response.statusCode == 404)) {
                    JournalEntryDao.deleteEntry(c.getString(0), db);
                } else if (!deleted && ApiResponse.hasBody(response)) {
                    db.executeStatement("UPDATE ZTRIPJOURNALENTRY SET ZIDSHARE=?, ZCHANGED=0 WHERE ZIDLOCAL=?",
                            new String[]{String.valueOf(new JSONObject(response.body).getInt("id")), c.getString(0)});
                } else {
                    sent = false;
                }
            }
        }
        return sent;
    }
}
