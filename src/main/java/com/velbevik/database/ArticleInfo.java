package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.AppSettings;

import java.util.ArrayList;

/**
 * A guide article (ZARTICLE): title, HTML body (ZDESCRIPTION in the app language, else any), and
 * whether it lists sub-articles.
 */
public class ArticleInfo {
    public int id;
    public String title;
    public String heading;
    public String body;
    public boolean isList;

    /** Title and list flag of the article, null when there is none. */
    public static ArticleInfo load(int articleId, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZIDMTRIP, ZTITLE, (SELECT count(*) FROM ZARTICLE SUB WHERE SUB.ZSUPERARTICLE=ZARTICLE.ZIDMTRIP)"
                + " FROM ZARTICLE WHERE ZIDMTRIP=?", new String[]{String.valueOf(articleId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            ArticleInfo info = new ArticleInfo();
            info.id = c.getInt(0);
            info.title = c.getString(1);
            info.heading = info.title;
            info.isList = c.getInt(2) > 0;
            return info;
        }
    }

    /** The article of the cursor (a ZARTICLE row) with its body; closes the cursor. */
    public static ArticleInfo parse(Cursor cursor, SqlDatabase db) {
        try (Cursor c = cursor) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            ArticleInfo info = load(SqlDatabase.getInt(c, "ZIDMTRIP"), db);
            if (info != null) {
                info.body = getArticleContent(info.id, db);
            }
            return info;
        }
    }

    /** The article with its body, null when there is none. */
    public static ArticleInfo loadById(int articleId, SqlDatabase db) {
        ArticleInfo info = load(articleId, db);
        if (info != null) {
            info.body = getArticleContent(articleId, db);
        }
        return info;
    }

    /** The article's HTML in the app language, else in any language; null when none. */
    public static String getArticleContent(int articleId, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZTEXTHTML FROM ZDESCRIPTION WHERE ZARTICLE=? AND ifnull(ZTEXTHTML,'')!=''"
                + " ORDER BY CASE WHEN ZLANGUAGE=? THEN 0 ELSE 1 END LIMIT 1",
                new String[]{String.valueOf(articleId), AppSettings.getLanguageCode(db.context)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The About article (id 6). */
    public static String getAboutContent(SqlDatabase db) {
        return getArticleContent(6, db);
    }

    /**
     * Deletes the descriptions of an article, a POI and/or a shared POI (ids below 1 are
     * ignored), in one language or all when language is null.
     */
    public static void remove(int articleId, int poiId, int poiShareId, String language, SqlDatabase db) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("(0");
        if (articleId > 0) {
            where.append(" OR ZARTICLE=?");
            args.add(String.valueOf(articleId));
        }
        if (poiId > 0) {
            where.append(" OR ZPOI=?");
            args.add(String.valueOf(poiId));
        }
        if (poiShareId > 0) {
            where.append(" OR ZPOIIDSHARE=?");
            args.add(String.valueOf(poiShareId));
        }
        where.append(')');
        if (language != null) {
            where.append(" AND ZLANGUAGE=?");
            args.add(language);
        }
        db.delete("ZDESCRIPTION", where.toString(), args.toArray(new String[0]));
    }
}
