package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.ErrorLogger;

/**
 * POI-scoped booking-contact lookup.
 *
 * <p>One query, one row, mapped to a {@link BookingContact}. Returns {@code null}
 * when no booking with a phone, website or email is available.
 */
public final class BookingContactQuery {

    /**
     * Returns phone, website and email of the first booking tied to {@code poiId}
     * that has at least one of them, or null if there is none.
     */
    public static BookingContact findContacts(int poiId, SqlDatabase dao) {
        // Ids of zero or below return null without touching the database.
        if (poiId <= 0) return null;
        // A row needs only one non-empty contact field, so the others may come back null or empty.
        // With no ORDER BY, SQLite decides which matching booking comes first.
        try (Cursor cursor = dao.rawQuery(
                "SELECT ZPHONE,ZWEBSITE,ZEMAIL " +
                        "FROM ZBOOKINGINFO " +
                        "WHERE  " +
                        "ZPOI =" + poiId +
                        " AND (" +
                        "(ZPHONE is not null AND ZPHONE != '') OR " +
                        "(ZWEBSITE is not null AND ZWEBSITE != '') OR " +
                        "(ZEMAIL is not null AND ZEMAIL != '') " +
                        ") ",
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                BookingContact c = new BookingContact();
                c.phone = cursor.getString(0);
                c.website = cursor.getString(1);
                c.email = cursor.getString(2);
                return c;
            }
        } catch (Throwable e) {
            // Failures from both the query and the cursor close are caught here and turned into
            // null.
            ErrorLogger.log(e, false);
        }
        return null;
    }
}
