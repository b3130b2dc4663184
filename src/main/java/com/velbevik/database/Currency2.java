/*
 * Maps one row of the ZCURRENCY table and loads it several ways: all rows ordered by name, one row
 * by name, one by ZIDMTRIP id, the USD row, the currency of the selected guide's city, and the
 * currency chosen from settings or the device locale. The lookups by name and by id fall back to
 * the USD row when no row matches or the query throws. getSelected and getCurrent keep their
 * result on the DebugLog instance for db.context, so later calls skip the database while that
 * field is non-null. equals and hashCode both work on the name(symbol) text from toString,
 * ignoring case.
 */
package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlColumns;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class Currency2 {

    public String	name;
    public String	longName;
    public String	symbol;
    /**
     * Copied from ZIDMTRIP; isValid requires it to be positive, so a default-filled instance with
     * 0 fails.
     */
    public int		tripId;
    public double	rate;

    public Currency2() {}

    /**
     * Returns an empty list, never null, when the table is empty or the query fails; rows read
     * before a failure stay in the list.
     */
    public static ArrayList<Currency2> loadAll(SqlDatabase db) {
        ArrayList<Currency2> list = new ArrayList<>();
        try (Cursor cursor = db.query("zcurrency", SqlColumns.CURRENCY_COLUMNS, null, new String[]{}, "zname"))
        {
            while (cursor != null && cursor.moveToNext())
            {
                Currency2 c2 = new Currency2();
                c2.name = cursor.getString(cursor.getColumnIndex("ZNAME"));
                c2.longName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                c2.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                c2.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                c2.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                list.add(c2);
            }
        } catch (Throwable e) { ErrorLogger.log(e, false); }
        return list;
    }

    public Currency2(int tripId) {
        this.tripId = tripId;
    }

    /**
     * A missing row and a thrown error both yield loadUsd; if USD is missing too, the result has
     * null strings and tripId 0, which isValid rejects.
     */
    private static Currency2 findByName(SqlDatabase db, String name) {
        Currency2 c2 = new Currency2();
        try (Cursor cursor = db.query("ZCURRENCY", SqlColumns.CURRENCY_COLUMNS, "ZNAME=?", new String[] { name }, null))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                String cName = cursor.getString(cursor.getColumnIndex("ZNAME"));
                String cLongName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                String cSymbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                c2.name = cName;
                c2.longName = cLongName;
                c2.symbol = cSymbol;
                c2.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                c2.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            }
            else
            {
                c2 = loadUsd(db);
            }
        } catch (Throwable e) { ErrorLogger.log(e, false); c2 = loadUsd(db); }
        return c2;
    }

    /**
     * Same lookup and USD fallback as findByName, but matched on the ZIDMTRIP column with the id
     * passed as a string argument.
     */
    public static Currency2 findById(SqlDatabase db, int id) {
        Currency2 c2 = new Currency2();
        try (Cursor cursor = db.query("ZCURRENCY", SqlColumns.CURRENCY_COLUMNS, "ZIDMTRIP=?", new String[] { String.valueOf(id) }, null))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                String cName = cursor.getString(cursor.getColumnIndex("ZNAME"));
                String cLongName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                String cSymbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                c2.name = cName;
                c2.longName = cLongName;
                c2.symbol = cSymbol;
                c2.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                c2.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            }
            else
            {
                c2 = loadUsd(db);
            }
        } catch (Throwable e) { ErrorLogger.log(e, false); c2 = loadUsd(db); }
        return c2;
    }

    /**
     * Never returns null: with no USD row or a failed query, the fields stay at their defaults
     * (null strings, rate 0.0, tripId 0).
     */
    public static Currency2 loadUsd(SqlDatabase db) {
        Currency2 cb = new Currency2();
        try (Cursor cursor = db.query("ZCURRENCY", SqlColumns.CURRENCY_COLUMNS, "ZNAME=?", new String[]{"USD"}, null))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                String cName = cursor.getString(cursor.getColumnIndex("ZNAME"));
                String cLongName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                String cSymbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                cb.name = cName;
                cb.longName = cLongName;
                cb.symbol = cSymbol;
                cb.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                cb.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            }
        } catch (Throwable e) { ErrorLogger.log(e, false); }
        return cb;
    }

    // Currency of the city in the selected guide; the first non-empty one is cached
    public static Currency2 getSelected(SqlDatabase db) {
        // Only a non-null cached value short-circuits; a null stored after a miss leaves the next
        // call to query again.
        if( DebugLog.getInstance(db.context).selectedCurrency  != null )
            return DebugLog.getInstance(db.context).selectedCurrency;

        Currency2 selected = null;
        // The LEFT JOINs keep the selected guide even with no city or currency row, in which case
        // the currency columns come back NULL; LIMIT 1 gives at most one row, so an empty name
        // there ends the loop with null.
        try (Cursor cursor = db.rawQuery(" SELECT zcurrency.zname,zcurrency.zlongname,zcurrency.zsymbol,zcurrency.zrate,zcurrency.zidmtrip FROM zguide " +
                        "LEFT JOIN zregiontype ON zregiontype.zsku='city' " +
                        "LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip AND zregiontype.zidmtrip=zcity.zregiontype " +
                        "LEFT JOIN zcurrency ON zcurrency.zidmtrip=zcity.zcurrency " +
                        "WHERE  zguide.zisselected=1 LIMIT 1 ", null))
        {
            while (cursor != null && cursor.moveToNext())
            {
                String cName = cursor.getString(0);
                if (StringUtils2.isEmpty(cName)){
                    continue;
                }
                selected = new Currency2();
                selected.name = cName;
                selected.longName = cursor.getString(1);
                selected.symbol = cursor.getString(2);
                selected.rate = cursor.getDouble(3);
                selected.tripId = cursor.getInt(4);
                break;
            }
        } catch (Throwable e) { ErrorLogger.log(e, false); }

        DebugLog.getInstance(db.context).selectedCurrency=selected;
        return selected;
    }

    /**
     * Returns null only when loading throws an Exception (for example a null db) or loadForLocale
     * itself returns null.
     */
    public static Currency2 getCurrent(SqlDatabase db){
        try {
            if( DebugLog.getInstance(db.context).currentCurrency  != null )
                return DebugLog.getInstance(db.context).currentCurrency;
            Currency2 current=loadForLocale(db);
            DebugLog.getInstance(db.context).currentCurrency=current;
            return current;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }

        return null;
    }

    /**
     * The stored currencyKey setting wins; without it the currency code comes from the default
     * locale through TripUtils.toCurrencyOrDefault. Any exception falls back to the USD row, or to
     * null when db is null.
     */
    public static Currency2 loadForLocale(SqlDatabase db){
        try {
            String currencyStr = AppSettings.getInstance(db.context).
                    getString("currencyKey", TripUtils.toCurrencyOrDefault(Locale.getDefault()).getCurrencyCode());
            return findByName(db, currencyStr);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }

        if( db != null )
            return loadUsd(db);
        return null;
    }

    @Override
    public final String toString() {
        // Produces text such as "NOK(kr)"; a null name or symbol prints as "null", and equals and
        // hashCode are built on this text.
        return name+ "(" + symbol + ")";
    }

    /**
     * Expects five parts separated by ---###--- in the order name, longName, symbol, rate, tripId,
     * e.g. "EUR---###---Euro---###---€---###---1.1---###---5"; fewer parts throw
     * ArrayIndexOutOfBoundsException and a non-numeric rate or id throws NumberFormatException.
     */
    public static Currency2 fromString(String data) {
        if (!StringUtils2.isEmpty(data))
        {

            String[] splitted = data.split("---###---");

            Currency2 c2 = new Currency2();
            c2.name = splitted[0];
            c2.longName = splitted[1];
            c2.symbol = splitted[2];
            c2.rate = Double.valueOf(splitted[3]);
            c2.tripId = Integer.valueOf(splitted[4]);
            return c2;
        }
        return null;
    }

    @Override
    public final boolean equals(Object comp) {
        // Any object whose toString matches ignoring case counts as equal, so two currencies with
        // the same name and symbol are equal whatever their rate or tripId.
        if (comp != null && toString().equalsIgnoreCase(comp.toString()))
        {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Matches equals: folds case per character the same way equalsIgnoreCase compares them.
        String s = toString();
        // Starts at 0 with multiplier 31 like String.hashCode, but over case-folded characters, so
        // "nok(kr)" and "NOK(KR)" hash alike.
        int h = 0;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        return h;
    }

    public final boolean isValid() {
        // An unnamed row or a fallback instance whose tripId stayed 0 is not valid.
        return tripId > 0 && !StringUtils2.isEmpty(name);
    }
}
