package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.api.Downloader;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.model.ExcludedPoi;
import com.velbevik.dao.model.PoiItem;
import com.velbevik.dao.model.entity.PendingDownload;
import com.velbevik.dao.model.entity.PoiPicture;
import com.velbevik.dao.model.group.BaseGroupInfo;
import com.velbevik.dao.model.notification.NotificationRecord;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.database.GuideQueries;
import com.velbevik.offline.FileStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves model objects into the main database. Saves are queued and written by flush()/commit(),
 * or at once when asked.
 */
public class DaoManager extends DaoSession {

    private static DaoManager instance;

    private DaoManager(Context context) {
        super(context);
    }

    public static synchronized DaoManager getInstance(Context context) {
        if (instance == null || instance.db != DatabaseHelper.getInstance(context)) {
            instance = new DaoManager(context);
        }
        return instance;
    }

    public static DaoManager from(Context context) {
        return getInstance(context);
    }

    public static DaoSession getSession(Context context) {
        return getInstance(context);
    }

    public void flush() {
        commit();
    }

    public void saveExcludedPoi(ExcludedPoi poi, boolean now) {
        ContentValues values = new ContentValues();
        values.put("ZGUIDESKU", poi.guideSku);
        values.put("ZPOIID", poi.poiId);
        queue("ZEXCLUDEDPOI", values, now, "ZGUIDESKU", "ZPOIID");
    }

    public void saveGroupInfo(BaseGroupInfo gi, boolean now) {
        ContentValues values = new ContentValues();
        values.put("ZGROUPID", gi.groupId);
        values.put("ZUSER", gi.userId);
        values.put("ZIDSHARE", gi.shareId);
        values.put("ZNAME", gi.name);
        values.put("ZPHONE", gi.phone);
        values.put("ZEMAIL", gi.email);
        values.put("ZWEBSITE", gi.website);
        values.put("ZDESCRIPTION", gi.description);
        values.put("ZFB_PAGE", gi.fbPage);
        values.put("ZTWPAGE", gi.twPage);
        values.put("ZPICTUREURL", gi.pictureUrl);
        values.put("ZADDRESS1", gi.address1);
        values.put("ZADDRESS2", gi.address2);
        values.put("ZCITY", gi.city);
        values.put("ZCOUNTRY", gi.country);
        values.put("ZZIP", gi.zip);
        values.put("ZFORWARD_EMAIL", gi.forwardEmail);
        values.put("ZCORPORATEID", gi.corporateId);
        values.put("ZOFFICEID", gi.officeId);
        values.put("ZGROUPCONTACTS", gi.groupContacts);
        values.put("ZLANGUAGECODE", gi.languageCode);
        values.put("ZHAS_REVIEW_ACTIVITIES", gi.canReviewActivities ? 1 : 0);
        queue("ZGROUPINFO", values, now, "ZGROUPID", "ZUSER");
    }

    public void save(PoiItem poi, boolean now) {
        ContentValues values = new ContentValues();
        values.put("ZIDMTRIP", poi.id);
        values.put("ZIDSHARE", poi.poiShareId);
        values.put("ZISACTIVE", 1);
        queue("ZPOI", values, now, "ZIDMTRIP", "ZIDSHARE");
    }

    public void save(NotificationRecord record, boolean now) {
        ContentValues values = new ContentValues();
        values.put("ZSKU", record.sku);
        values.put("ZMESSAGE", record.message);
        values.put("ZUSERID", record.userId);
        values.put("ZVOYAGEID", record.notificationId);
        values.put("ZSTARTDATE", record.startMillis);
        values.put("ZENDDATE", record.endMillis);
        values.put("ZPAYLOAD", record.payload);
        values.put("ZTYPE", record.type);
        // one record per schedule id and kind: scheduling the voyage again replaces it
        queue("ZNOTIFICATION", values, now, "ZSKU", "ZTYPE");
    }

    public void insert(PendingDownload download) {
        ContentValues values = new ContentValues();
        values.put("ZSKU", download.guideDirectory);
        values.put("ZFILE", download.type);
        values.put("ZIDMTRIP", download.itemId);
        values.put("ZPARENT", download.parentId);
        values.put("ZPATH", download.path);
        values.put("ZCREATEDAT", download.createdAt);
        values.put("ZDONE", download.done ? 1 : 0);
        queue("ZDATADOWNLOAD", values, false, "ZSKU", "ZFILE", "ZIDMTRIP");
    }

    /** The handled files of the guide, keyed by PendingDownload.key(type, itemId). */
    public HashMap<String, PendingDownload> getPendingMap(String guideSku) {
        HashMap<String, PendingDownload> map = new HashMap<>();
        try (Cursor c = db.rawQuery("SELECT ZSKU, ZFILE, ZIDMTRIP, ZPARENT, ZPATH, ZCREATEDAT, ZDONE FROM ZDATADOWNLOAD WHERE ZSKU=?", new String[]{guideSku})) {
            while (c.moveToNext()) {
                PendingDownload d = new PendingDownload();
                d.guideDirectory = c.getString(0);
                d.type = c.getString(1);
                d.itemId = c.getInt(2);
                d.parentId = c.getInt(3);
                d.path = c.getString(4);
                d.createdAt = c.getLong(5);
                d.done = c.getInt(6) == 1;
                map.put(PendingDownload.key(d.type, d.itemId), d);
            }
        }
        return map;
    }

    /** Pictures of the POIs in the guide's cities that have a URL to fetch. */
    public ArrayList<PoiPicture> getPoiPictures(String guideSku) {
        ArrayList<PoiPicture> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT ZPICTURE.ZIDMTRIP, ZPICTURE.ZURL FROM ZPICTURE"
                + " JOIN ZPOI ON ZPOI.ZIDMTRIP=ZPICTURE.ZPOI JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY"
                + " JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE"
                + " WHERE ZGUIDE.ZSKU=? AND ifnull(ZPICTURE.ZURL,'')!=''", new String[]{guideSku})) {
            while (c.moveToNext()) {
                PoiPicture p = new PoiPicture();
                p.id = c.getInt(0);
                p.url = c.getString(1);
                list.add(p);
            }
        }
        return list;
    }

    /** True when the package's index has been downloaded (its 'index' row exists). */
    public boolean isPackageDownloaded(String packageSku, boolean anyFile, boolean done) {
        return db.hasRows("ZDATADOWNLOAD", "ZSKU=? AND ZFILE='index'", new String[]{packageSku});
    }

    /**
     * Fetches the data package of the guide (or reads it from the guide folder when local) and
     * stores it in place of the guide's rows. The package is JSON {"tables": {"ZTABLE": [row...]}}
     * at Guides_data_android/<sku>/data.json. Records the package index and each guide's source
     * configuration as downloaded. With check, a package already downloaded is kept as it is.
     * Progress goes to progress (when given) as {start, step} of progressRange. A selected guide
     * stays selected, with its main city.
     */
    public boolean downloadPackage(String[] languages, String sku, boolean appPackage, String networkPolicy, boolean preview,
                                   boolean debug, boolean local, boolean check, DownloadState state, LocationTask progress,
                                   double[] progressRange) {
        if (check && isPackageDownloaded(sku, false, false)) {
            return true;
        }
        File file = new File(FileStorage.getInstance(db.context).getGuideDir(sku), "data.json");
        if (!local) {
            file.getParentFile().mkdirs();
            String language = languages != null && languages.length > 0 ? languages[0] : "en";
            if (!Downloader.download("https://data.travelguide.example/Guides_data_android/" + sku + "/data.json?lang=" + language,
                    file.getPath(), db.context)) {
                return false;
            }
        }
        try {
            JSONObject tables = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONObject("tables");
            double[] done = {progressRange[0], 0};
            db.beginTransaction();
            try {
                boolean selected = db.hasRows("ZGUIDE", "ZSKU=? AND ZISSELECTED=1", new String[]{sku});
                GuideQueries.deleteGuideBySku(db, sku);
                for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                    if (progress != null && !progress.isActive()) {
                        return false;
                    }
                    String table = names.next();
                    JSONArray rows = tables.getJSONArray(table);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                            String column = columns.next();
                            Object value = row.get(column);
                            if (value instanceof Number) {
                                values.put(column, value instanceof Double ? (Double) value : (Long) ((Number) value).longValue());
                            } else if (value != JSONObject.NULL) {
                                values.put(column, value.toString());
                            }
                        }
                        // the rows the guide's deletion keeps (its trip, visits, period types) are replaced
                        db.getWritableDatabase().replace(table, null, values);
                        if ("ZGUIDE".equalsIgnoreCase(table) && row.has("ZSOURCECONF")) {
                            ContentValues source = new ContentValues();
                            source.put("ZSKU", sku);
                            source.put("ZFILE", "source_conf");
                            source.put("ZIDMTRIP", row.optInt("ZSOURCECONF"));
                            db.insert("ZDATADOWNLOAD", source);
                        }
                    }
                    done[1] += progressRange[1];
                    if (progress != null) {
                        progress.onProgress(done, sku, state);
                    }
                }
                if (selected) {
                    GuideQueries.setSelectedGuide(sku, db);
                    GuideQueries.updateMainCity(sku, db);
                }
                ContentValues index = new ContentValues();
                index.put("ZSKU", sku);
                index.put("ZFILE", "index");
                index.put("ZCREATEDAT", System.currentTimeMillis() / 1000);
                db.insert("ZDATADOWNLOAD", index);
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            com.velbevik.tools.ErrorLogger.log(e, false);
            return false;
        }
    }
}
