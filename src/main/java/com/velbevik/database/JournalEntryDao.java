package com.velbevik.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.dto.TripDto;
import com.velbevik.database.model.JournalEntry;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.journal.model.JournalItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Entries of the journals (ZTRIPJOURNALENTRY): notes, pictures and videos. An entry's id is its
 * uuid (ZIDLOCAL); its media files lie in FileStorage.rootPath. Entries made here carry no server
 * id (ZIDSHARE) until the server sends them back after their upload.
 */
public final class JournalEntryDao {

    private JournalEntryDao() {
    }

    /** Entries made here and sent, whose picture is waiting for upload: no URL yet (_id = uuid). */
    public static Cursor getEntryCursor(SqlDatabase db) {
        return db.rawQuery("SELECT ZIDLOCAL AS _id, ZIMAGEFILENAME AS ZTRIPJOURNALENTRY_ZIMAGEFILENAME,"
                + " ZTYPE AS ZTRIPJOURNALENTRY_ZTYPE, ZVIDEOFILENAME AS ZTRIPJOURNALENTRY_ZVIDEOFILENAME"
                + " FROM ZTRIPJOURNALENTRY WHERE ZIDSHARE>0 AND ifnull(ZURL,'')='' AND ifnull(ZDELETED,0)=0 AND ifnull(ZIMAGEFILENAME,'')!=''", null);
    }

    /** Server entries whose picture is not on the device yet. */
    public static Cursor getJournalCursor(SqlDatabase db) {
        return db.rawQuery("SELECT e.ZURL AS ZTRIPJOURNALENTRY_ZURL, e.ZIDSHARE AS ZTRIPJOURNALENTRY_ZIDSHARE,"
                + " j.ZIDSHARE AS ZJOURNAL_ZIDSHARE, e.ZIMAGEFILENAME AS ZTRIPJOURNALENTRY_ZIMAGEFILENAME"
                + " FROM ZTRIPJOURNALENTRY e JOIN ZJOURNAL j ON j.Z_PK=e.ZJOURNAL"
                + " WHERE e.ZIDSHARE>0 AND ifnull(e.ZISSYNCED,0)=0 AND ifnull(e.ZIMAGEFILENAME,'')!=''", null);
    }

    public static void markImageSynced(String fileName, boolean synced, SqlDatabase db) {
        db.executeStatement("UPDATE ZTRIPJOURNALENTRY SET ZISSYNCED=? WHERE ZIMAGEFILENAME=?", new String[]{synced ? "1" : "0", fileName});
    }

    public static void deleteEntry(String uuid, SqlDatabase db) {
        db.delete("ZTRIPJOURNALENTRY", "ZIDLOCAL=?", new String[]{uuid});
    }

    /** Deletes the entry; one on the server is only flagged (ZDELETED) until the sync deletes it there. */
    public static void removeEntry(String uuid, SqlDatabase db) {
        db.executeStatement("UPDATE ZTRIPJOURNALENTRY SET ZDELETED=1 WHERE ZIDLOCAL=? AND ZIDSHARE>0", new String[]{uuid});
        db.delete("ZTRIPJOURNALENTRY", "ZIDLOCAL=? AND ifnull(ZIDSHARE,0)<=0", new String[]{uuid});
    }

    /** Marks the entry changed so the next sync sends it again; true when it exists. */
    public static Boolean updateJournal(String uuid, SqlDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ZUPDATEDAT", System.currentTimeMillis() / 1000);
        values.put("ZCHANGED", 1);
        return db.update("ZTRIPJOURNALENTRY", "ZIDLOCAL=" + android.database.DatabaseUtils.sqlEscapeString(uuid), values) > 0;
    }

    public static String getText(String uuid, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZTEXT FROM ZTRIPJOURNALENTRY WHERE ZIDLOCAL=?", new String[]{uuid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Changes the note's text (updateJournal marks it for the sync), or adds a note to the current
     * journal when uuid is null.
     */
    public static Boolean saveNote(String uuid, String text, SqlDatabase db) {
        if (uuid != null) {
            ContentValues values = new ContentValues();
            values.put("ZTEXT", text);
            return db.update("ZTRIPJOURNALENTRY", "ZIDLOCAL=" + android.database.DatabaseUtils.sqlEscapeString(uuid), values) > 0;
        }
        ContentValues values = newEntry(GroupSync.getOrCreate(true, db).id, JournalItem.TYPE_NOTE, db.context);
        values.put("ZTEXT", text);
        return db.insert("ZTRIPJOURNALENTRY", values) > 0;
    }

    private static ContentValues newEntry(int journalId, String type, Context context) {
        ContentValues values = new ContentValues();
        values.put("ZIDLOCAL", UUID.randomUUID().toString());
        values.put("ZJOURNAL", journalId);
        values.put("ZTYPE", type);
        values.put("ZUSERID", AppSettings.getUserId(context));
        values.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * Copies the picture (kind 1) or video (kind 7) of uri into the journal's media files and adds
     * the entry to its journal (by local id, else by key). move deletes a source file afterwards;
     * notify tells the journal screens. Returns the entry with its uuid and journal key, null when
     * the media cannot be read.
     */
    public static JournalEntry save(JournalEntry entry, Uri uri, boolean move, boolean notify, SqlDatabase db, Activity activity) {
        Context context = activity.getApplicationContext();
        GroupSync journal = entry.journalId > 0 ? null : findByKey(entry.key, db);
        int journalId = journalId(entry, journal, db);
        boolean video = entry.kind == 7;
        String uuid = UUID.randomUUID().toString();
        FileStorage storage = FileStorage.getInstance(context);
        String mediaName = uuid + (video ? ".mp4" : ".jpg");
        File media = new File(storage.getFilePath(mediaName));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(media)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        ContentValues values = newEntry(journalId, video ? JournalItem.TYPE_VIDEO : JournalItem.TYPE_PICTURE, context);
        values.put("ZIDLOCAL", uuid);
        if (video) {
            values.put("ZVIDEOFILENAME", mediaName);
            String thumbnail = uuid + ".jpg";
            if (writeVideoFrame(media, new File(storage.getFilePath(thumbnail)))) {
                values.put("ZIMAGEFILENAME", thumbnail);
            }
        } else {
            values.put("ZIMAGEFILENAME", mediaName);
        }
        values.put("ZISSYNCED", 1);
        db.insert("ZTRIPJOURNALENTRY", values);
        if (move && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            new File(uri.getPath()).delete();
        }
        if (notify) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ba11.com.globaltravel.app"));
        }
        entry.id = uuid;
        entry.journalId = journalId;
        try (Cursor c = db.rawQuery("SELECT ZIDLOCAL FROM ZJOURNAL WHERE Z_PK=?", new String[]{String.valueOf(journalId)})) {
            entry.key = c.moveToFirst() ? c.getString(0) : entry.key;
        }
        return entry;
    }

    private static GroupSync findByKey(String key, SqlDatabase db) {
        GroupSync current = GroupSync.getOrCreate(true, db);
        return key == null || key.equals(current.groupKey) ? current : null;
    }

    private static int journalId(JournalEntry entry, GroupSync journal, SqlDatabase db) {
        if (entry.journalId > 0) {
            return entry.journalId;
        }
        if (journal != null) {
            return journal.id;
        }
        try (Cursor c = db.rawQuery("SELECT Z_PK FROM ZJOURNAL WHERE ZIDLOCAL=?", new String[]{entry.key})) {
            return c.moveToFirst() ? c.getInt(0) : GroupSync.getOrCreate(true, db).id;
        }
    }

    private static boolean writeVideoFrame(File video, File picture) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(picture)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Replaces the journal's server entries with those of dto; pictures already here stay synced. */
    static void saveServerEntries(int journalId, TripDto dto, SqlDatabase db) {
        if (dto.entries == null) {
            return;
        }
        String journal = String.valueOf(journalId);
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS temp.synced_media");
            db.executeStatement("CREATE TEMP TABLE synced_media AS SELECT ZIMAGEFILENAME FROM ZTRIPJOURNALENTRY WHERE ZJOURNAL=? AND ZISSYNCED=1", new String[]{journal});
            db.delete("ZTRIPJOURNALENTRY", "ZJOURNAL=? AND ZIDSHARE>0 AND ifnull(ZDELETED,0)=0", new String[]{journal});
            // Entries deleted here and not yet on the server stay flagged and are not taken again.
            ArrayList<Integer> deleted = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT ZIDSHARE FROM ZTRIPJOURNALENTRY WHERE ZJOURNAL=? AND ZDELETED=1", new String[]{journal})) {
                while (c.moveToNext()) deleted.add(c.getInt(0));
            }
            for (TripDto.EntryDto e : dto.entries) {
                if (deleted.contains(e.id)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("ZIDLOCAL", "s" + e.id);
                values.put("ZIDSHARE", e.id);
                values.put("ZJOURNAL", journalId);
                values.put("ZTYPE", e.type);
                values.put("ZTEXT", e.text);
                values.put("ZURL", e.url);
                values.put("ZVIDEOURL", e.videoUrl);
                values.put("ZIMAGEFILENAME", e.fileName);
                values.put("ZWIDTH", e.width);
                values.put("ZHEIGHT", e.height);
                values.put("ZDURATION", e.duration);
                values.put("ZUSERID", e.userId);
                values.put("ZAUTHOR", e.authorName);
                values.put("ZPLACE", e.place);
                values.put("ZCREATEDAT", parseSeconds(e.createdAt));
                db.insert("ZTRIPJOURNALENTRY", values);
            }
            db.execSQL("UPDATE ZTRIPJOURNALENTRY SET ZISSYNCED=1 WHERE ZIMAGEFILENAME IN (SELECT ZIMAGEFILENAME FROM temp.synced_media)");
            db.execSQL("DROP TABLE temp.synced_media");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" (GMT) as seconds, 0 when absent or unreadable. */
    private static long parseSeconds(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return time == null ? 0 : format.parse(time).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /**
     * The rows of the current journal's list, newest first, headed by their day; led by the
     * "add an entry" row unless busy.
     */
    public static ArrayList<JournalItem> loadJournals(SimpleDateFormat dateFormat, boolean busy, SqlDatabase db, Context context) {
        ArrayList<JournalItem> items = new ArrayList<>();
        if (!busy) {
            JournalItem add = new JournalItem();
            add.type = JournalItem.TYPE_ADD;
            // a new entry's day: the section logic heads the next row only after a titled one
            add.headerTitle = dateFormat.format(new Date());
            items.add(add);
        }
        String root = FileStorage.getInstance(context).rootPath + "/";
        try (Cursor c = db.rawQuery("SELECT ZIDLOCAL, ZIDSHARE, ZTYPE, ZPLACE, ZTEXT, ZCREATEDAT, ZUSERID, ZAUTHOR, ZURL,"
                + " ZVIDEOURL, ZIMAGEFILENAME, ZVIDEOFILENAME, ZWIDTH, ZHEIGHT, ZDURATION, ZISSYNCED FROM ZTRIPJOURNALENTRY"
                + " WHERE ZJOURNAL IN (SELECT Z_PK FROM ZJOURNAL WHERE ZISCURRENT=1 AND ifnull(ZDELETED,0)=0)"
                + " AND ifnull(ZDELETED,0)=0 ORDER BY ZCREATEDAT DESC", null)) {
            while (c.moveToNext()) {
                JournalItem item = new JournalItem();
                item.id = c.getString(0);
                item.idShare = c.getLong(1);
                item.type = c.getString(2);
                item.placeTitle = c.getString(3);
                item.text = c.getString(4);
                item.dateText = dateFormat.format(new Date(c.getLong(5) * 1000));
                item.headerTitle = item.dateText;
                item.accountId = c.getInt(6);
                item.authorName = c.getString(7);
                item.pictureFileName = c.getString(10);
                boolean local = c.getInt(15) == 1 && item.pictureFileName != null;
                item.pictureUrl = local ? root + item.pictureFileName : c.getString(8);
                item.videoUrl = c.getString(11) != null && new File(root + c.getString(11)).exists() ? root + c.getString(11) : c.getString(9);
                item.width = c.getInt(12);
                item.height = c.getInt(13);
                item.seconds = c.getInt(14);
                items.add(item);
            }
        }
        return items;
    }
}
