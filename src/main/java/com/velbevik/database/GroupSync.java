package com.velbevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.dto.SettingsDto;
import com.velbevik.dao.model.dto.TripDto;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.NetworkUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The user's travel journals (ZJOURNAL) and which one is current. A journal has a local id
 * (Z_PK), a key (ZIDLOCAL), and once synced a server id (ZIDSHARE). Deleting a synced journal
 * only flags it (ZDELETED) until the server confirms.
 */
public class GroupSync {

    public int id;
    public int remoteId;
    public String groupKey;
    public String name;
    public int privacy;
    public boolean shared;
    /** Voyage of the journal (ZVOYAGEID), set by listJournals; -1 for none. */
    public int voyageId = -1;

    /** The main voyage the current journal was last matched to. */
    private static int syncedVoyageId = -1;

    private static final String COLUMNS = "Z_PK, ZIDSHARE, ZIDLOCAL, ZNAME, ZPRIVACY";
    private static final String CURRENT = "ZISCURRENT=1 AND ifnull(ZDELETED,0)=0";

    private static GroupSync find(String where, String[] args, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM ZJOURNAL WHERE " + where + " LIMIT 1", args)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return read(c);
        }
    }

    /** The journal at the cursor's row, read from the COLUMNS. */
    private static GroupSync read(Cursor c) {
        GroupSync g = new GroupSync();
        g.id = c.getInt(0);
        g.remoteId = c.getInt(1);
        g.groupKey = c.getString(2);
        g.name = c.getString(3);
        g.privacy = c.getInt(4);
        return g;
    }

    private static void makeCurrent(String where, String[] args, SqlDatabase db) {
        db.execSQL("UPDATE ZJOURNAL SET ZISCURRENT=0 WHERE ZISCURRENT=1");
        db.executeStatement("UPDATE ZJOURNAL SET ZISCURRENT=1 WHERE " + where, args);
    }

    /** A new journal, made current. */
    public static GroupSync create(String name, int voyageId, SqlDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ZIDLOCAL", UUID.randomUUID().toString());
        values.put("ZNAME", name);
        values.put("ZVOYAGEID", voyageId);
        values.put("ZUSERID", AppSettings.getUserId(db.context));
        values.put("ZCHANGED", 1);
        long pk = db.insert("ZJOURNAL", values);
        makeCurrent("Z_PK=?", new String[]{String.valueOf(pk)}, db);
        return find("Z_PK=?", new String[]{String.valueOf(pk)}, db);
    }

    /** The current journal; when there is none and create is set, a new one for the main voyage. */
    public static GroupSync getOrCreate(boolean create, SqlDatabase db) {
        GroupSync current = find(CURRENT, null, db);
        if (current == null && create) {
            current = create(VoyageQueries.getMainVoyageName(db), VoyageQueries.getMainVoyageId(db), db);
        }
        return current;
    }

    public static GroupSync getCurrent(boolean create, SqlDatabase db) {
        return getOrCreate(create, db);
    }

    public static GroupSync getCurrentGroup(boolean create, SqlDatabase db) {
        return getOrCreate(create, db);
    }

    public static GroupSync findCurrent(SqlDatabase db) {
        return getOrCreate(false, db);
    }

    public static String getCurrentKey(SqlDatabase db) {
        GroupSync current = findCurrent(db);
        return current == null ? null : current.groupKey;
    }

    /** Local id of the current journal, -1 when none. */
    public static int getGroupLocalId(SqlDatabase db) {
        GroupSync current = findCurrent(db);
        return current == null ? -1 : current.id;
    }

    /** Server id of the current journal, -1 when it has none. */
    public static int getMainGroupId(SqlDatabase db) {
        GroupSync current = findCurrent(db);
        return current == null || current.remoteId <= 0 ? -1 : current.remoteId;
    }

    /** Makes the journal named title current, creating it for the voyage when missing. */
    public static void setCurrent(String title, int voyageId, SqlDatabase db) {
        if (find("ZNAME=? AND ifnull(ZDELETED,0)=0", new String[]{title}, db) != null) {
            makeCurrent("ZNAME=? AND ifnull(ZDELETED,0)=0", new String[]{title}, db);
        } else {
            create(title, voyageId, db);
        }
    }

    public static void switchTo(String key, SqlDatabase db) {
        if (key != null && find("ZIDLOCAL=? AND ifnull(ZDELETED,0)=0", new String[]{key}, db) != null) {
            makeCurrent("ZIDLOCAL=?", new String[]{key}, db);
        }
    }

    /** Makes the main voyage's journal current when the main voyage changed since the last call. */
    public static void sync(SqlDatabase db) {
        int voyageId = VoyageQueries.getMainVoyageId(db);
        if (voyageId != syncedVoyageId) {
            if (voyageId > 0 && find("ZVOYAGEID=? AND ifnull(ZDELETED,0)=0", new String[]{String.valueOf(voyageId)}, db) != null) {
                makeCurrent("ZVOYAGEID=? AND ifnull(ZDELETED,0)=0", new String[]{String.valueOf(voyageId)}, db);
            }
            syncedVoyageId = voyageId;
        }
    }

    /** Forgets the voyage matched by sync (after logout). */
    public static void reset() {
        syncedVoyageId = -1;
    }

    public static void updateName(String name, SqlDatabase db) {
        db.executeStatement("UPDATE ZJOURNAL SET ZNAME=?, ZCHANGED=1 WHERE " + CURRENT, new String[]{name});
    }

    public static Boolean updatePrivacy(int privacy, SqlDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ZPRIVACY", privacy);
        values.put("ZCHANGED", 1);
        return db.update("ZJOURNAL", CURRENT, values) > 0;
    }

    /** Deletes the journal with the key and its entries; a synced one waits for the server. */
    public static void deleteJournal(String key, SqlDatabase db) {
        GroupSync journal = find("ZIDLOCAL=?", new String[]{key}, db);
        if (journal == null) {
            return;
        }
        db.delete("ZTRIPJOURNALENTRY", "ZJOURNAL=?", new String[]{String.valueOf(journal.id)});
        if (journal.remoteId > 0) {
            db.executeStatement("UPDATE ZJOURNAL SET ZDELETED=1, ZISCURRENT=0 WHERE Z_PK=?", new String[]{String.valueOf(journal.id)});
        } else {
            db.delete("ZJOURNAL", "Z_PK=?", new String[]{String.valueOf(journal.id)});
        }
    }

    public static void clearCurrent(SqlDatabase db) {
        String key = getCurrentKey(db);
        if (key != null) {
            deleteJournal(key, db);
        }
    }

    /** Server ids of the journals deleted here and not yet removed on the server. */
    public static ArrayList<Integer> getPendingIds(SqlDatabase db) {
        ArrayList<Integer> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT ZIDSHARE FROM ZJOURNAL WHERE ZDELETED=1 AND ZIDSHARE>0", null)) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    /** Removes the journal with the server id, and its entries. */
    public static void removeGroup(int remoteId, SqlDatabase db) {
        String[] args = {String.valueOf(remoteId)};
        db.delete("ZTRIPJOURNALENTRY", "ZJOURNAL IN (SELECT Z_PK FROM ZJOURNAL WHERE ZIDSHARE=?)", args);
        db.delete("ZJOURNAL", "ZIDSHARE=?", args);
    }

    public static void markGroupDeleted(int remoteId, SqlDatabase db) {
        db.executeStatement("UPDATE ZJOURNAL SET ZDELETED=1, ZISCURRENT=0 WHERE ZIDSHARE=?", new String[]{String.valueOf(remoteId)});
    }

    /** Removes the journals of the voyage and their entries. */
    public static void clearVoyage(int voyageId, SqlDatabase db) {
        String[] args = {String.valueOf(voyageId)};
        db.delete("ZTRIPJOURNALENTRY", "ZJOURNAL IN (SELECT Z_PK FROM ZJOURNAL WHERE ZVOYAGEID=?)", args);
        db.delete("ZJOURNAL", "ZVOYAGEID=?", args);
    }

    /** The journal here that is the server journal's: by server id, else by the local id it was sent with. */
    private static GroupSync findServer(TripDto dto, SqlDatabase db) {
        return find("ZIDSHARE=? OR (Z_PK=? AND ifnull(ZIDSHARE,0)<=0)", new String[]{String.valueOf(dto.id), String.valueOf(dto.idLocal)}, db);
    }

    /**
     * Stores the server journal in its journal here; one matching none is the voyage's journal, tied
     * to the current journal (created when missing) when that is the voyage's and has no server id.
     * Name and privacy are taken unless changed here since it was tied. Returns the server journal
     * when it is the current one's, else null.
     */
    public static TripDto mergeTrip(TripDto dto, SqlDatabase db) {
        GroupSync journal = findServer(dto, db);
        if (journal == null && getOrCreate(true, db) != null) {
            journal = find(CURRENT + " AND ifnull(ZIDSHARE,0)<=0 AND ZVOYAGEID=?", new String[]{String.valueOf(dto.voyageId)}, db);
        }
        if (journal == null) {
            return null;
        }
        db.executeStatement("UPDATE ZJOURNAL SET ZNAME=ifnull(?,ZNAME), ZPRIVACY=?, ZCHANGED=0 WHERE Z_PK=? AND (ifnull(ZCHANGED,0)=0 OR ifnull(ZIDSHARE,0)<=0)",
                new String[]{dto.name, String.valueOf(privacyLevel(dto.privacy)), String.valueOf(journal.id)});
        db.executeStatement("UPDATE ZJOURNAL SET ZIDSHARE=? WHERE Z_PK=?", new String[]{String.valueOf(dto.id), String.valueOf(journal.id)});
        JournalEntryDao.saveServerEntries(journal.id, dto, db);
        GroupSync current = findCurrent(db);
        return current != null && journal.id == current.id ? dto : null;
    }

    /** Stores the server journal as it is (name, privacy and entries) in its journal here. */
    public static void saveTrip(TripDto dto, SqlDatabase db) {
        GroupSync journal = findServer(dto, db);
        if (journal == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ZIDSHARE", dto.id);
        values.put("ZNAME", dto.name);
        values.put("ZPRIVACY", privacyLevel(dto.privacy));
        values.put("ZCHANGED", 0);
        db.update("ZJOURNAL", "Z_PK=" + journal.id, values);
        JournalEntryDao.saveServerEntries(journal.id, dto, db);
    }

    /** The privacy level of the server's value: 2 private, 1 friends, 0 public (or the number sent). */
    static int privacyLevel(String privacy) {
        if ("private".equalsIgnoreCase(privacy)) {
            return 2;
        }
        if ("friends".equalsIgnoreCase(privacy)) {
            return 1;
        }
        try {
            return privacy == null ? 0 : Integer.parseInt(privacy);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Applies the server's journal settings to the journal they name unless changed here. */
    public static void saveSettings(SettingsDto settings, SqlDatabase db) {
        db.executeStatement("UPDATE ZJOURNAL SET ZPRIVACY=?, ZNAME=ifnull(?,ZNAME) WHERE ZIDSHARE=? AND ifnull(ZDELETED,0)=0 AND ifnull(ZCHANGED,0)=0",
                new String[]{String.valueOf(settings.privacy), settings.name, String.valueOf(settings.journalId)});
    }

    /** Gives the journals made before signing in to the user. */
    public static void syncForUser(int userId, SqlDatabase db) {
        db.executeStatement("UPDATE ZJOURNAL SET ZUSERID=? WHERE ifnull(ZUSERID,0)<=0", new String[]{String.valueOf(userId)});
    }

    public static boolean hasJournal(SqlDatabase db) {
        return db.hasRows("ZJOURNAL", "ifnull(ZDELETED,0)=0", null);
    }

    /** Entries not uploaded yet plus journals changed here. */
    public static int countPendingChanges(SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT (SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ifnull(ZIDSHARE,0)<=0)"
                + " + (SELECT count(*) FROM ZJOURNAL WHERE ZCHANGED=1 AND ifnull(ZDELETED,0)=0)", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static boolean hasPendingChanges(SqlDatabase db) {
        return countPendingChanges(db) > 0;
    }

    /** True when the current journal holds a picture or video. */
    public static boolean hasPhotos(SqlDatabase db) {
        return db.hasRows("ZTRIPJOURNALENTRY", "ZTYPE IN ('picture','video') AND ZJOURNAL IN (SELECT Z_PK FROM ZJOURNAL WHERE " + CURRENT + ")", null);
    }

    /** True when the user is signed in, so journals can be synced. */
    public static boolean hasSyncAccount(Context context) {
        return AppSettings.getUserId(context) > 0;
    }

    public static boolean isSyncAvailable(Context context) {
        return hasSyncAccount(context) && NetworkUtils.isOnline(context);
    }

    /** The journals not deleted, by name, with their voyage. */
    public static ArrayList<GroupSync> listJournals(SqlDatabase db) {
        ArrayList<GroupSync> journals = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT " + COLUMNS + ", ifnull(ZVOYAGEID,-1) FROM ZJOURNAL"
                + " WHERE ifnull(ZDELETED,0)=0 ORDER BY ZNAME", null)) {
            while (c.moveToNext()) {
                GroupSync g = read(c);
                g.voyageId = c.getInt(5);
                journals.add(g);
            }
        }
        return journals;
    }

    /** True when a journal sync can run now. */
    public static Boolean loadGroups(Context context) {
        return isSyncAvailable(context) && hasJournal(DatabaseHelper.getInstance(context));
    }
}
