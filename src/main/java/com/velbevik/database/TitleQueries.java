package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;

/** The text page of a subject that has no POIs: its article. */
public final class TitleQueries {

    private TitleQueries() {
    }

    /** HTML of the subject's first article in the selected guide, null when none. */
    public static String getTitle(int subjectId, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZARTICLE.ZIDMTRIP FROM ZARTICLE JOIN zguide ON zguide.zidmtrip=ZARTICLE.ZGUIDE"
                + " AND zguide.zisselected=1 WHERE ZARTICLE.ZSUBJECT=? ORDER BY ZARTICLE.ZIDMTRIP LIMIT 1", new String[]{String.valueOf(subjectId)})) {
            return c.moveToFirst() ? ArticleInfo.getArticleContent(c.getInt(0), db) : null;
        }
    }
}
