package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;

/** The guide languages (ZLANGUAGE) and the one the user reads in (ZUSERLANGUAGE=1). */
public final class LanguageStore {

    private LanguageStore() {
    }

    /** Flags the language with the code as the user's language. */
    public static void setActiveLanguage(String languageCode, SqlDatabase db) {
        db.executeStatement("UPDATE ZLANGUAGE SET ZUSERLANGUAGE=(CASE WHEN ZCODE=? THEN 1 ELSE 0 END)", new String[]{languageCode});
    }

    /** The code when the guides offer that language, else null. */
    public static String getSupportedLanguage(String languageCode, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZCODE FROM ZLANGUAGE WHERE ZCODE=? LIMIT 1", new String[]{languageCode})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
