package com.velbevik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.SqlColumns;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.ContentItem;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ancillary (agency content or service: web page, chat, booking...) of ZANCILLARY.
 */
public class AncillaryInfo {

    public String title;
    public int color;
    public String symbol;

    /** Title (translated), colour and symbol of the ancillary, null when there is none. */
    public static AncillaryInfo load(int ancillaryId, SqlDatabase db) {
        String languageCode = AppSettings.getLanguageCode(db.context);
        try (Cursor c = db.rawQuery("SELECT " + SqlColumns.localizedName("ANCILLARYTRANSLATION.ZNAME", "ZANCILLARY.ZNAME")
                + ", ZANCILLARY.ZCOLOR, ZANCILLARY.ZSYMBOL FROM ZANCILLARY"
                + " LEFT JOIN ZTRANSLATION ANCILLARYTRANSLATION ON ANCILLARYTRANSLATION.ZMODELTYPE='ancillary'"
                + " AND ANCILLARYTRANSLATION.ZMODELID=ZANCILLARY.ZIDMTRIP AND ANCILLARYTRANSLATION.ZLANGUAGE=?"
                + " WHERE ZANCILLARY.ZIDMTRIP=? LIMIT 1", new String[]{languageCode, String.valueOf(ancillaryId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            AncillaryInfo info = new AncillaryInfo();
            info.title = c.getString(0);
            info.color = NetworkUtils.parseColor(c.getString(1), 0);
            info.symbol = c.getString(2);
            return info;
        }
    }

    /**
     * The active ancillary of type key (custom: only one of the user's group; else the group's,
     * or else one of the app), null when there is none.
     */
    public static ContentItem findByKey(String key, boolean custom, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZNAME, ZURL, ZAFFILIATEID FROM ZANCILLARY WHERE ZTYPE=? AND ZISACTIVE=1"
                + " AND ifnull(ZISCUSTOM,0)>=CAST(? AS INTEGER) ORDER BY ifnull(ZISCUSTOM,0) DESC LIMIT 1",
                new String[]{key, custom ? "1" : "0"})) {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentItem item = new ContentItem();
            item.name = c.getString(0);
            item.url = c.getString(1);
            item.urlIsTemplate = item.url != null && item.url.contains("---");
            item.affiliateId = c.getString(2);
            return item;
        }
    }

    public static ContentItem getContent(String key, boolean custom, SqlDatabase db) {
        return findByKey(key, custom, db);
    }

    /** Url of the active ancillary of type key, or with server id when key is empty; "" when none. */
    public static String getUrl(String key, SqlDatabase db, int id) {
        boolean byKey = key != null && !key.isEmpty();
        try (Cursor c = db.rawQuery("SELECT ZURL FROM ZANCILLARY WHERE ZISACTIVE=1 AND "
                + (byKey ? "ZTYPE=?" : "ZIDMTRIP=?") + " LIMIT 1", new String[]{byKey ? key : String.valueOf(id)})) {
            String url = c.moveToFirst() ? c.getString(0) : null;
            return url == null ? "" : url;
        }
    }

    /**
     * Replaces the custom ancillaries of the group with those of the JSON array (only those of
     * type onlyType when given).
     */
    public static void saveAncillaries(JSONArray ancillaries, int groupId, String onlyType, SqlDatabase db) {
        if (ancillaries == null) {
            return;
        }
        String group = String.valueOf(groupId);
        db.beginTransaction();
        try {
            boolean filtered = onlyType != null;
            db.delete("ZANCILLARY", "ZISCUSTOM=1 AND ZIDMTRIP IN (SELECT ZANCILLARY FROM ZGROUPANCILLARY WHERE ZGROUPID=?)"
                    + (filtered ? " AND ZTYPE=?" : ""), filtered ? new String[]{group, onlyType} : new String[]{group});
            db.delete("ZGROUPANCILLARY", "ZGROUPID=? AND ZANCILLARYISCUSTOM=1"
                    + (filtered ? " AND ZANCILLARY NOT IN (SELECT ZIDMTRIP FROM ZANCILLARY WHERE ZISCUSTOM=1)" : ""), new String[]{group});
            for (int i = 0; i < ancillaries.length(); i++) {
                JSONObject json = ancillaries.optJSONObject(i);
                if (json == null || (onlyType != null && !onlyType.equals(json.optString("type")))) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("ZIDMTRIP", json.optInt("id"));
                values.put("ZTYPE", json.optString("type"));
                values.put("ZNAME", json.optString("name"));
                values.put("ZURL", json.optString("url"));
                values.put("ZCOLOR", json.optString("color"));
                values.put("ZSYMBOL", json.optString("symbol"));
                values.put("ZAFFILIATEID", json.optString("affiliate_id"));
                values.put("ZISACTIVE", json.optBoolean("is_active", true) ? 1 : 0);
                values.put("ZISCUSTOM", 1);
                db.insert("ZANCILLARY", values);
                ContentValues link = new ContentValues();
                link.put("ZANCILLARY", json.optInt("id"));
                link.put("ZGROUPID", groupId);
                link.put("ZANCILLARYISCUSTOM", 1);
                db.insert("ZGROUPANCILLARY", link);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
