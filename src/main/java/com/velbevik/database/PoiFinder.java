package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.AppSettings;

import java.util.ArrayList;

/**
 * An entry of the settings menu (id, icon glyph, title, url), and POI/text lookups of the guide.
 */
public class PoiFinder {
    public final int id;
    public final String icon;
    public final String title;
    public final String url;

    public PoiFinder(int id, String icon, String title, String url) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.url = url;
    }

    /** Local keys of the selected guide's POIs of the category (active only / hidden too). */
    public static ArrayList<Integer> findPois(SqlDatabase db, String categoryId, boolean activeOnly, boolean withHidden) {
        ArrayList<Integer> pois = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT ZPOI.Z_PK FROM ZPOI JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY"
                + " JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE AND ZGUIDE.ZISSELECTED=1 WHERE ZPOI.ZCATEGORY=?"
                + (activeOnly ? " AND ZPOI.ZISACTIVE=1" : "") + (withHidden ? "" : " AND ifnull(ZPOI.ZHIDDEN,0)!=1"),
                new String[]{categoryId})) {
            while (c.moveToNext()) {
                pois.add(c.getInt(0));
            }
        }
        return pois;
    }

    /**
     * The selected guide's active places matching the condition on ZPOI (its ? take the args),
     * hidden ones too when asked: {id (ZIDMTRIP), name, description html in the user's language first}.
     */
    public static ArrayList<Object[]> findPlaces(SqlDatabase db, String condition, boolean withHidden, String... args) {
        ArrayList<Object[]> places = new ArrayList<>();
        String[] params = new String[args.length + 1];
        params[0] = AppSettings.getLanguageCode(db.context);
        System.arraycopy(args, 0, params, 1, args.length);
        try (Cursor c = db.rawQuery("SELECT ZPOI.ZIDMTRIP, ZPOI.ZNAME, (SELECT D.ZTEXTHTML FROM ZDESCRIPTION D WHERE D.ZPOI=ZPOI.ZIDMTRIP"
                + " ORDER BY CASE WHEN D.ZLANGUAGE=? THEN 0 ELSE 1 END LIMIT 1) FROM ZPOI JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY"
                + " JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE AND ZGUIDE.ZISSELECTED=1 WHERE ZPOI.ZIDMTRIP>0 AND ZPOI.ZISACTIVE=1"
                + (withHidden ? "" : " AND ifnull(ZPOI.ZHIDDEN,0)!=1") + " AND " + condition, params)) {
            while (c.moveToNext()) {
                places.add(new Object[]{c.getInt(0), c.getString(1), c.getString(2)});
            }
        }
        return places;
    }

    /**
     * The article's text in the language given by the SQL expression over LANGUAGE (the user's
     * language when flagged, else the selected guide's default), null when none.
     */
    public static String readZcode(SqlDatabase db, int articleId, String languageExpression) {
        try (Cursor c = db.rawQuery("SELECT ZDESCRIPTION.ZTEXTHTML FROM zguide"
                + " LEFT JOIN ZLANGUAGECONFITEM ON ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF AND ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1"
                + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE"
                + " LEFT JOIN ZLANGUAGE LANGUAGE ON CASE WHEN (SELECT ZUSERLANGUAGE FROM ZLANGUAGE WHERE ZUSERLANGUAGE=1 LIMIT 1)==1"
                + " THEN LANGUAGE.ZUSERLANGUAGE=1 ELSE LANGUAGE.ZIDMTRIP=LANGUAGEDEFAULT.ZIDMTRIP END"
                + " JOIN ZDESCRIPTION ON ZDESCRIPTION.ZARTICLE=? AND ZDESCRIPTION.ZLANGUAGE=" + languageExpression
                + " WHERE zguide.zisselected=1 LIMIT 1", new String[]{String.valueOf(articleId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
