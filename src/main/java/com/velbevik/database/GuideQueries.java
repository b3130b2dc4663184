/*
 * Static SQL helpers over the guide tables: they read what is selected (name, sku, languages,
 * timestamps, flags), switch the selection along with its main city, trip, voyage and day number,
 * delete a guide with the rows that hang off it, and pick a rotating advertising item. Most read
 * methods share one shape: run a query, read the first row or every row of the cursor, log any
 * Throwable through ErrorLogger and return a default value ("", null, false, -1 or an empty list)
 * instead of throwing. The selected guide is the zguide row with zisselected=1, and many queries
 * here filter on it, so setSelectedGuide must run before they answer for a new guide.
 * applySelectedTrip is the only method here that groups its writes in a database transaction. The
 * advertising rotation position is shared across calls through the KEY_PUB_ITEM setting.
 */
package com.velbevik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.SqlColumns;
import com.velbevik.dao.MtripDatabase;
import com.velbevik.dao.SqlFilters;
import com.velbevik.dao.model.language.LanguageQuery;
import com.velbevik.dao.model.trip.TravelType;
import com.velbevik.time.DateUtils;
import com.velbevik.osm.data.OfflineMap;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.guide.CheckInDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GuideQueries extends GuideQueryBase {
    /**
     * Collects each distinct sku in zguide, in whatever order SQLite returns them. A failure
     * mid-read is logged and the skus read so far are returned, so an empty list can mean either
     * no guides or an error.
     */
    public static ArrayList<String> loadSkus(MtripDatabase mtripDatabase) {
        ArrayList<String> skus = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mtripDatabase.rawQuery("select distinct zguide.zsku from zguide ", (String[])null);
            while (cursor != null && cursor.moveToNext()) {
                skus.add(cursor.getString(0));
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return skus;
    }

    /**
     * In multi-language mode the name comes from getSelectedCityNameFormultiLang, translated to
     * the app language. Otherwise the raw zname of the selected guide goes through
     * StringUtils2.sanitize. With no selected row, or on error, the method returns an empty
     * string.
     */
    public static String getSelectedGuideName(boolean multiLangMode, MtripDatabase mtripDatabase) {
        Cursor cursor = null;
        try {
        	if(multiLangMode){
        		return getSelectedCityNameFormultiLang(mtripDatabase);
        	}
            cursor = mtripDatabase.rawQuery(" SELECT zname FROM zguide where zisselected=1 ", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                return StringUtils2.sanitize(cursor.getString(0));
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return "";
    }
    
    private static String getSelectedCityNameFormultiLang(MtripDatabase mtripDatabase) {
        new Profiler();
        Cursor cursor = null;
        String zNameAlias = "zguide.zname";
        try {
            String zNameTranslatedAlias = SqlColumns.localizedName("GUIDETRANSLATION.zname", zNameAlias);
            // The language code is written into the join as a literal. Because this is a LEFT
            // JOIN, a guide with no translation row in that language still yields its row, and the
            // column built by SqlColumns.localizedName is given both GUIDETRANSLATION.zname and
            // zguide.zname.
            String guideTranslationLeftJoin = " LEFT JOIN ZTRANSLATION GUIDETRANSLATION ON GUIDETRANSLATION.ZMODELTYPE='guide' AND GUIDETRANSLATION.ZMODELID=ZGUIDE.ZIDMTRIP  AND GUIDETRANSLATION.zlanguage  = '"
                        + AppSettings.getLanguageCode(mtripDatabase.context) + "'";
            cursor = mtripDatabase.rawQuery(" SELECT " + zNameTranslatedAlias
                    + " FROM zguide " + guideTranslationLeftJoin + " WHERE zguide.zisselected=1 ", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                return StringUtils2.sanitize(cursor.getString(0));
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }  finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return "";
    }
    
    /**
     * Returns {guide name, city sku, guide sku} for the selected guide. The LEFT JOIN on zcity
     * keeps the guide when it has no city, leaving the middle entry null. When the guide has
     * several cities, only the first row read is used. Returns null when nothing is selected or
     * the query fails.
     */
    public static String[] getSelectedGuideRow(MtripDatabase mtripDatabase) {
        Cursor cursor = null;
        try {
            cursor = mtripDatabase.rawQuery(" SELECT zguide.ZNAME ,zcity.ZSKU, zguide.ZSKU FROM zguide LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip where zguide.zisselected=1 ", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                String[] res = new String[3];
                res[0] = cursor.getString(0);
                res[1] = cursor.getString(1);
                res[2] = cursor.getString(2);
                return res;
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return null;
    }

    public static String getSelectedSku(MtripDatabase mtripDatabase) {
        try {
            // try-with-resources closes the cursor, while the outer try only catches and logs. A
            // missing selection or an error therefore yields "".
            try (Cursor cursor = mtripDatabase.rawQuery(" SELECT ZSKU FROM zguide WHERE zguide.zisselected=1 ", (String[])null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return "";
    }

    /**
     * Three deletes run in order: every download row except the global_travel_app one, then the
     * visits of trips with zuserid=-1, then those trips. The visits go first because their where
     * clause finds the trips through a subquery on ztrip. Deleting the trips first would leave
     * that subquery empty and the visits behind.
     */
    public static void cleanupUserData(MtripDatabase mtripDatabase) {
        try {
            mtripDatabase.executeStatement(" delete FROM ZDATADOWNLOAD WHERE zsku != ? ", new String[]{"global_travel_app"});
            mtripDatabase.delete("zvisit", "ztrip in (select z_pk from ztrip where zuserid=-1)");
            mtripDatabase.delete("ztrip", "zuserid=-1");
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
    }

    /**
     * Returns the language codes of the selected guide's language configuration, ordered by
     * zposition. Every join is a LEFT JOIN, so a selected guide whose configuration has no items
     * still gives one row with a null code, and the list then holds a single null entry.
     */
    public static ArrayList<String> getSelectedLanguageCodes(MtripDatabase mtripDatabase) {
        ArrayList<String> codes = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mtripDatabase.rawQuery(" select zlanguage.zcode from zguide left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF  "
                + " left join ZLANGUAGE  "
                + " on ZLANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE "
                + " where zguide.zisselected=1 order by zlanguage.zposition  ", (String[])null);
            while (cursor != null && cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return codes;
    }

    public static ArrayList<String> getAppLanguageCodes(MtripDatabase mtripDatabase) {
        ArrayList<String> codes = new ArrayList<String>();
        // Unlike getSelectedLanguageCodes, this reads guides of type 'app', drops duplicates with
        // distinct, and filters out null and empty codes through ifnull(...,'')!=''.
        try (Cursor cursor = mtripDatabase.rawQuery(" select distinct zlanguage.zcode from zguide left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF   left join ZLANGUAGE   on ZLANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE  where  zguide.zguidetype='app'  and ifnull(zlanguage.zcode,'')!='' order by zlanguage.zposition  ", (String[])null)) {
            while (cursor != null && cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return codes;
    }

    /**
     * Selecting a guide alone reuses applySelectedTrip with -1 for every id and no travel type.
     * With tripIdMTrip -1 the trip where clause becomes "ZIDSHARE>0 and ZIDSHARE=-1", which
     * matches no row. Voyage -1 fails "zidmtrip>0". So after the main flags are cleared, no trip
     * and no voyage is marked main.
     */
    public static void selectGuide(String guideSku, MtripDatabase mtripDatabase) {
        applySelectedTrip(guideSku, -1, -1, -1, false, -1, null, mtripDatabase);
    }

    /**
     * TripSession is reset first, outside the transaction. Every write then runs inside one
     * transaction: guide selection, main city, main trip with its day number, main voyage and a
     * default offline map. setTransactionSuccessful is reached only when no step throws.
     * endTransaction runs in finally either way, and any exception still propagates to the caller,
     * since there is no catch here.
     */
    public static void applySelectedTrip(String guideSku, int tripIdMTrip, int voyageIdMTrip, int shareTripIdMTrip, boolean isShareTrip, int guideidMtrip, String travelTyle, MtripDatabase mtripDatabase) {
        TripSession.reset();
        mtripDatabase.beginTransaction();
        try {
        setSelectedGuide(guideSku, mtripDatabase);
        updateMainCity(guideSku, mtripDatabase);
        // All trips lose their main flag before any is set, so afterwards only the trips matched
        // by the where clause built below are main.
        mtripDatabase.execSQL(" update ztrip set zismain=0 WHERE zismain=1 ");
        ContentValues cv = new ContentValues();
        String where = "";
        // Share trips locate their trip through zdestinations, whose ZMAINTRIP must equal
        // ztrip.ZIDSHARE. With tripIdMTrip > 0 the destination is matched by zidmtrip; otherwise
        // it is matched by z_pk equal to guideidMtrip, so tripIdMTrip 0 and guideidMtrip 7 give
        // "z_pk=7". The main flag is written here at once and cv is cleared, so the later update
        // carries only the day number.
        if (isShareTrip) {
            where = "  ztrip.ZIDSHARE>0  and ztrip.ZIDSHARE= (select ZMAINTRIP from zdestinations where " + " zdestinations.ZISACCOMMODATION==0 and " + (tripIdMTrip > 0 ? "zidmtrip" : "z_pk") + "=" + (tripIdMTrip > 0 ? tripIdMTrip : guideidMtrip) + " limit 1 ) ";
            cv.put("zismain", "1");
            mtripDatabase.update("ztrip", where, cv);
            cv.clear();
        } else {
            // In this branch zismain stays in cv and is written together with the day number in
            // the single update below. It matches trips whose ZIDSHARE equals tripIdMTrip, so 12
            // gives "ZIDSHARE>0 and ZIDSHARE=12".
            cv.put("zismain", "1");
            where = "   ZIDSHARE>0 and ZIDSHARE=" + tripIdMTrip;
        }
        // shareTripIdMTrip is passed as the tripCurrentDayNumber argument. updateDayNumber either
        // adds ZCURRENTDAYNUMBER to cv or leaves cv as it was.
        updateDayNumber(tripIdMTrip, shareTripIdMTrip, guideidMtrip, travelTyle, cv, mtripDatabase);
        // Nothing may be left to write (a share trip whose day number is kept).
        if (cv.size() > 0) {
            mtripDatabase.update("ztrip", where, cv);
        }
        
        // Voyages follow the same clear-then-set pattern. The zidmtrip>0 guard means a voyage id
        // of zero or below leaves no voyage main.
        mtripDatabase.execSQL(" update zvoyage set zismain=0 WHERE zismain=1 ");
        mtripDatabase.executeStatement(" update zvoyage set zismain=1 WHERE zidmtrip>0 and zidmtrip= ? ", new String[]{String.valueOf(voyageIdMTrip)});
        // Ensures an offline map is selected after the switch, creating the default one when
        // OfflineMap.findSelected finds none.
        if (OfflineMap.findSelected(mtripDatabase) == null) {
            OfflineMap.createDefault(mtripDatabase);
        }
        mtripDatabase.setTransactionSuccessful();
        } finally {
            mtripDatabase.endTransaction();
        }
    }

    /**
     * Clears the selection on every guide, then selects the row whose zsku matches. An empty sku
     * or "ghost_city" in any letter case leaves no guide selected, and a sku with no row has the
     * same effect. Inside applySelectedTrip this runs in the transaction; called directly, it does
     * not.
     */
    public static void setSelectedGuide(String guideSku, MtripDatabase mtripDatabase) {
        mtripDatabase.execSQL(" update zguide set zisselected=0 WHERE zisselected=1 ");
        if (!isEmptyOrGhostCity(guideSku)) {
            mtripDatabase.executeStatement(" update zguide set zisselected=1 WHERE zsku= ? ", new String[]{guideSku});
        }
    }

    // Marks the guide's first city (by position) as main, unless one of its cities already is
    public static void updateMainCity(String guideSku, MtripDatabase mtripDatabase) {
        // With a sku the guide is matched by zsku; with an empty sku the currently selected guide
        // is used instead.
        String selectItem = " zguide.zisselected=1 ";
        if (!StringUtils2.isEmpty(guideSku)) {
            selectItem = " zguide.zsku = ? ";
        }
        // The statement contains %s twice: once in the check for an existing main city and once in
        // the first-city lookup. The same condition fills both, so the sku is bound twice. For
        // "oslo", params become {"oslo","oslo"}. For an empty sku there are no placeholders and
        // params stay null.
        String[] params = null;
        if (!StringUtils2.isEmpty(guideSku)) {
            params = new String[]{guideSku, guideSku};
        }
        // The candidate cities depend on the guide's flags. With ZHASCITYAREAFILTER=1 they are
        // 'city_area' regions whose zparentregion is the guide's 'city' region. With
        // ZHASCITYFILTER=1 they are 'city' regions whose zguide is the guide. The ifnull(...,'0')
        // != 1 test turns "no main city yet" into true, and the update then targets the candidate
        // with the smallest zposition.
        mtripDatabase.executeStatement(String.format(" UPDATE zcity  SET zismain = 1  WHERE  ifnull((select zismain from zcity where zismain=1 and zidmtrip in (SELECT zcity.zidmtrip  FROM zguide  LEFT JOIN  zregiontype ON (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN zregiontype.zsku = 'city_area' ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN zregiontype.zsku = 'city' END END)  LEFT JOIN  zcity ON zcity.zregiontype = zregiontype.zidmtrip  AND   (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN     (select zcity.zidmtrip from zcity left join zregiontype on zregiontype.zsku = 'city'  where zcity.zguide=zguide.zidmtrip "
        		+ " and zcity.zregiontype=zregiontype.zidmtrip )"
        		+ " = zcity.zparentregion     ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 "
        		+ "THEN  zguide.zidmtrip = zcity.zguide  else  zguide.zidmtrip = zcity.zguide  END END)   WHERE %s ) )"
        		+ ",'0') !=1  and zidmtrip = (  SELECT zcity.zidmtrip  FROM zguide  " + "LEFT JOIN  zregiontype ON (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN zregiontype.zsku = 'city_area' ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 "
        		+ "THEN zregiontype.zsku = 'city' END END)  LEFT JOIN  zcity ON zcity.zregiontype = "
        		+ "zregiontype.zidmtrip    AND   (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN     "
        		+ "(select zcity.zidmtrip from zcity left join zregiontype on zregiontype.zsku = 'city' "
        		+ " where zcity.zguide=zguide.zidmtrip  and zcity.zregiontype=zregiontype.zidmtrip ) = zcity.zparentregion"
        		+ "     ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN  zguide.zidmtrip = zcity.zguide  "
        		+ "else  zguide.zidmtrip = zcity.zguide  END END)   WHERE %s AND  zcity.zposition = (  SELECT min(zcity.zposition)  FROM zcity  WHERE zcity.zregiontype = zregiontype.zidmtrip    "
        		+ "AND   (CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN     (select zcity.zidmtrip from zcity left join zregiontype on zregiontype.zsku = "
        		+ "'city'  where zcity.zguide=zguide.zidmtrip  and zcity.zregiontype=zregiontype.zidmtrip ) "
        		+ "= zcity.zparentregion     ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN  zguide.zidmtrip = "
        		+ "zcity.zguide  else  zguide.zidmtrip = zcity.zguide  END END)   )  ) ", selectItem, selectItem),
        		params);
    }

    /**
     * Undated travel types defer to updateCurrentDayNumber. Dated ones compute ZCURRENTDAYNUMBER
     * from the trip's start and end dates.
     */
    private static void updateDayNumber(int appTripId, int tripCurrentDayNumber, int guideidMtrip, String travelTyle, ContentValues cv, MtripDatabase mtripDatabase) {
        if (TravelType.isUndated(travelTyle)) {
            updateCurrentDayNumber(appTripId, tripCurrentDayNumber, guideidMtrip, cv, mtripDatabase);
        } else {
            Date[] tripDates = TripQueries.getTripDates(appTripId, guideidMtrip, mtripDatabase);
            Date now = new Date();
            // Active means tripDates holds exactly a start and an end and now lies between them,
            // both ends inclusive. A null or differently sized array counts as inactive.
            boolean isActive = tripDates != null && tripDates.length == 2 && now.getTime() >= tripDates[0].getTime() && now.getTime() <= tripDates[1].getTime();
            if (isActive) {
                Integer[] dayListNumbers = TripQueries.getDayNumbers(appTripId, guideidMtrip, mtripDatabase);
                // During the trip, the day is the first listed day number plus the days elapsed
                // since the start. For example, a first day of 1 and a start that
                // DateUtils.daysBetween counts as 3 days ago give 4. Without day numbers the
                // result is 1.
                int dayNumber = dayListNumbers == null ? 1 : dayListNumbers[0] + (int)DateUtils.daysBetween(tripDates[0].getTime(), now.getTime());
                // Clamps to at least 1, so a first day number of 0 or below still stores day 1.
                dayNumber = Math.max(1, dayNumber);
                cv.put("ZCURRENTDAYNUMBER", dayNumber);
            } else {
                // Outside the trip dates, the first listed day is used, or 1 when there is none,
                // again clamped to at least 1. Here tripDates may be null because it is never
                // read.
                Integer[] dayListNumbers = TripQueries.getDayNumbers(appTripId, guideidMtrip, mtripDatabase);
                int dayNumber = dayListNumbers == null ? 1 : dayListNumbers[0];
                dayNumber = Math.max(1, dayNumber);
                cv.put("ZCURRENTDAYNUMBER", dayNumber);
            }
        }
    }

    /**
     * True for skus that StringUtils2.isEmpty reports as empty and for "ghost_city" in any letter
     * case. isGhostCity checks only the latter.
     */
    public static boolean isEmptyOrGhostCity(String guideSku) {
        return StringUtils2.isEmpty(guideSku) || "ghost_city".equalsIgnoreCase(guideSku);
    }


    /**
     * Writes a day only when tripCurrentDayNumber is positive. Otherwise cv is left as it was,
     * which is how a share trip's update can end with nothing to write.
     */
    private static void updateCurrentDayNumber(int appTripId, int tripCurrentDayNumber, int guideidMtrip, ContentValues cv, MtripDatabase mtripDatabase) {
        if (tripCurrentDayNumber > 0) {
            int sessionDayNumber = TripSession.getCurrentDay(appTripId, guideidMtrip, mtripDatabase);
            Integer[] dayListNumbers = TripQueries.getDayNumbers(appTripId, guideidMtrip, mtripDatabase);
            // A non-zero StringUtils2.rangePosition result for the requested day counts as that
            // day being set. Only then is the session's current day, read from TripSession, tested
            // against the same day list.
            boolean tripDaySet = StringUtils2.rangePosition(tripCurrentDayNumber, dayListNumbers) != 0;
            if (tripDaySet) {
                // Result 1 stores the first entry of the day list, 2 stores the second, and 3
                // stores the requested tripCurrentDayNumber. Any other result puts nothing into
                // cv.
                switch (StringUtils2.rangePosition(sessionDayNumber, dayListNumbers)) {
                    case 1: {
                        cv.put("ZCURRENTDAYNUMBER", dayListNumbers[0]);
                        break;
                    }
                    case 2: {
                        cv.put("ZCURRENTDAYNUMBER", dayListNumbers[1]);
                        break;
                    }
                    case 3: {
                        cv.put("ZCURRENTDAYNUMBER", tripCurrentDayNumber);
                        break;
                    }
                }
            } else {
                // When the requested day is not set against the day list, it is stored unchanged.
                cv.put("ZCURRENTDAYNUMBER", tripCurrentDayNumber);
            }
        }
    }

    public static boolean isGhostCity(String guideSku) {
        return "ghost_city".equalsIgnoreCase(guideSku);
    }

    /**
     * Reads the flag of the selected guide. It returns false when no guide is selected, on error,
     * or for any value other than 1.
     */
    public static boolean hasCityAreaFilter(MtripDatabase mtripDatabase) {
        Cursor cursor = null;
        try {
            cursor = mtripDatabase.rawQuery(" SELECT  zguide.ZHASCITYAREAFILTER  from zguide  where zguide.zisselected=1 ", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Matches the lowercased sku against zguide.ZSKU and requires an article of that guide whose
     * category id is 41. It is true only when the first row has both ids above 0. An empty sku
     * returns false before any query, and the finally block still runs on that early return.
     */
    public static boolean isGuideInCategory(String guideSku, MtripDatabase mtripDatabase) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            if (StringUtils2.isEmpty(guideSku)) {
                return false;
            }
            cursor = mtripDatabase.rawQuery(" select  ZGUIDE.ZIDMTRIP  , ZARTICLECATEGORY.ZIDMTRIP  from zguide  left join zarticle on zarticle.zguide=zguide.zidmtrip  left join ZARTICLECATEGORY on zarticle.ZARTICLECATEGORY=ZARTICLECATEGORY.zidmtrip where ZGUIDE.ZSKU=?  and ZARTICLECATEGORY.ZIDMTRIP=? ", new String[]{guideSku.toLowerCase(), "41"});
            if (cursor != null && cursor.moveToFirst()) {
                int idGuide = cursor.getInt(0);
                int articlecategory = cursor.getInt(1);
                exists = idGuide > 0 && articlecategory > 0;
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return exists;
    }

    /**
     * Passing a null sku makes getGuideTimestamp read the selected guide.
     */
    public static long getSelectedTimestamp(MtripDatabase mtripDatabase) {
        return GuideQueries.getGuideTimestamp(mtripDatabase, null);
    }

    /**
     * ZUPDATETIMESTAMP is read as seconds and returned as milliseconds, so a stored 5 becomes
     * 5000. Returns -1 when no matching row exists or the query fails.
     */
    public static long getGuideTimestamp(MtripDatabase mtripDatabase, String guideSku) {
        Cursor cursor = null;
        try {
            cursor = mtripDatabase.rawQuery("select ZUPDATETIMESTAMP  from zguide  where " + (StringUtils2.isEmpty(guideSku) ? " zguide.zisselected=1 " : "zsku=?"), StringUtils2.isEmpty(guideSku) ? null : new String[]{guideSku});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0) * 1000L;
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return -1L;
    }

    /**
     * Takes the later of ZUSERUPDATE and ZUPDATETIMESTAMP, with COALESCE turning a null into 1. A
     * row with both null gives 1 second, returned as 1000 ms. The two-argument max here is
     * SQLite's scalar max, not the aggregate. With no row, or on error, the current time is
     * returned instead.
     */
    public static long getUserUpdateMillis(MtripDatabase mtripDatabase, String guideSku) {
        try {
            try (Cursor cursor = mtripDatabase.rawQuery("select  max(COALESCE(ZUSERUPDATE,1),COALESCE(ZUPDATETIMESTAMP,1))  from zguide  where " + (StringUtils2.isEmpty(guideSku) ? " zguide.zisselected=1 " : "zsku=?"), StringUtils2.isEmpty(guideSku) ? null : new String[]{guideSku})) {
                if (cursor != null && cursor.moveToFirst()) {
                    long guideupdate = cursor.getLong(0) * 1000L;
                    return guideupdate;
                }
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return System.currentTimeMillis();
    }

    /**
     * Turns one sku into a quoted SQL literal for deleteGuideCascade by doubling single quotes, so
     * a'b becomes 'a''b'. A null sku becomes the text "null" through String.valueOf.
     */
    public static boolean deleteGuideBySku(MtripDatabase mtripDatabase, String guideSku) {
        return GuideQueries.deleteGuideCascade(mtripDatabase, "'" + String.valueOf(guideSku).replace("'", "''") + "'");
    }

    /**
     * condition is pasted inside "in ( ... )", so it must be one or more quoted sku literals
     * separated by commas. Rows found through the guide and its city are removed before the guide
     * row itself. Orphan cleanup runs after the POIs are gone, and the download and city cleanups
     * run last against what remains. No transaction is opened here, so statements that ran before
     * a failure stay applied and the method returns false.
     */
    public static boolean deleteGuideCascade(MtripDatabase mtripDatabase, String condition) {
        try {
            PictureQueries.cleanupPictures(condition, mtripDatabase, true);
            mtripDatabase.executeStatement(" delete FROM ZDATADOWNLOAD WHERE zsku in ( " + condition + ")", (String[])null);
            // The zcity lookups use limit 1, so these statements remove pictures, POIs, station
            // names and street names of one city of the guide.
            mtripDatabase.executeStatement(" delete FROM zpicture WHERE zpoi in (  select zidmtrip  from zpoi  where zcity = ( SELECT zcity.zidmtrip FROM zguide  LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE zguide.zsku  in ( " + condition + ") limit 1 ))", (String[])null);
            mtripDatabase.executeStatement(" delete FROM zpoi  WHERE zcity = (  SELECT  zcity.zidmtrip  FROM zguide  " + "LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE  zguide.zsku in ( " + condition + ") limit 1  ) ", (String[])null);
            mtripDatabase.executeStatement(" delete FROM ZSTATIONNAME  WHERE zcity = (  SELECT zcity.zidmtrip  FROM zguide  " + "LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE zguide.zsku in ( " + condition + ") limit 1  ) ", (String[])null);
            mtripDatabase.executeStatement(" delete FROM ZSTREETNAME  WHERE zcity = ( SELECT zcity.zidmtrip  FROM zguide  " + "LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  WHERE zguide.zsku in ( " + condition + ") limit 1  ) ", (String[])null);
            mtripDatabase.executeStatement(" delete FROM ZARTICLE  WHERE zguide = ( SELECT zguide.zidmtrip  FROM zguide  WHERE zguide.zsku in ( " + condition + ") limit 1  ) ", (String[])null);
            // Runs after the POI rows are deleted, so their descriptions, tags, hours, pictures,
            // prices, relations, reviews, sources and translations now count as orphans.
            GuideQueries.deleteOrphanedPoiData(mtripDatabase);
            mtripDatabase.executeStatement(" delete FROM zguide  WHERE zsku in ( " + condition + ")", (String[])null);
            // Removes download rows with a non-empty sku that no longer matches any guide, which
            // can reach skus beyond those in condition.
            mtripDatabase.executeStatement(" delete FROM ZDATADOWNLOAD  WHERE  ZDATADOWNLOAD.zsku not null  " + "AND ZDATADOWNLOAD.zsku not like ''  AND ZDATADOWNLOAD.zsku not in " + "(SELECT zguide.zsku FROM zguide  )", (String[])null);
            // Trips linked through zdestinations to the deleted skus are kept, but their
            // zcreatedat and zupdatedat are set to -1.
            mtripDatabase.executeStatement("update ztrip set zcreatedat=-1,zupdatedat=-1  WHERE  zidshare in ( SELECT zidmtrip FROM zdestinations WHERE zguidesku in ( " + condition + "))", (String[])null);
            // Cities whose guide row is gone go first, then cities whose parent city no longer
            // exists.
            mtripDatabase.executeStatement(" delete from zcity  where zguide>0  and zguide not in (select zidmtrip from zguide) ", (String[])null);
            mtripDatabase.executeStatement(" delete from zcity  where  zparentregion >0 and zparentregion not in (select zidmtrip from zcity) ", (String[])null);
            return true;
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
            return false;
        }
    }
    
    /**
     * Each statement deletes child rows whose link id is above 0 but whose target row is missing,
     * found by a LEFT JOIN whose z_pk comes back null. The picture, description and review sources
     * are deleted after the deletes of those rows, so sources of rows removed moments before are
     * caught in the same call. A failing statement is logged and the remaining ones are skipped;
     * the result is true in every case.
     */
    private static boolean deleteOrphanedPoiData(MtripDatabase mtDB) {
        try {
        	mtDB.executeStatement(" DELETE FROM ZDESCRIPTION "
            		+ " WHERE zpoi>0 AND z_pk in "
            		+ "(SELECT ZDESCRIPTION.z_pk "
            		+ " FROM ZDESCRIPTION "
            		+ " LEFT JOIN zpoi ON zpoi.zidmtrip=zdescription.zpoi "
            		+ " WHERE zdescription.zpoi>0 AND zpoi.z_pk is null) ", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZMODELTAG "
        			+ " WHERE zmodelid>0 AND zmodeltype ='poi' AND zidmtrip in (SELECT ZMODELTAG.ZIDMTRIP"
        			+ " FROM ZMODELTAG "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZMODELTAG.zmodelid "
        			+ " WHERE ZMODELTAG.zmodelid>0 AND zmodeltype ='poi' AND zpoi.z_pk is null)", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZOPERATIONHOURS "
        			+ " WHERE zpoi>0 AND zidmtrip in (SELECT ZOPERATIONHOURS.zidmtrip"
        			+ " FROM ZOPERATIONHOURS "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZOPERATIONHOURS.zpoi "
        			+ " WHERE ZOPERATIONHOURS.zpoi>0 AND zpoi.z_pk is null)", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZPICTURE "
        			+ " WHERE zpoi>0 AND zidmtrip in (SELECT ZPICTURE.zidmtrip"
        			+ " FROM ZPICTURE "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPICTURE.zpoi "
        			+ " WHERE ZPICTURE.zpoi>0 AND zpoi.z_pk is null) ", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZPOIPRICECATEGORY "
        			+ " WHERE zpoi>0 AND zidmtrip in (SELECT ZPOIPRICECATEGORY.zidmtrip"
        			+ " FROM ZPOIPRICECATEGORY "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPOIPRICECATEGORY.zpoi "
        			+ " WHERE ZPOIPRICECATEGORY.zpoi>0 AND zpoi.z_pk is null) ", (String[])null);
        	
        	// Relations are checked from both ends, so a relation is removed when either its from
        	// POI or its to POI is gone.
        	mtDB.executeStatement(" DELETE FROM ZPOIRELATION "
        			+ " WHERE ZFROMPOI>0 AND zidmtrip in (SELECT ZPOIRELATION.zidmtrip"
        			+ " FROM ZPOIRELATION "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPOIRELATION.ZFROMPOI "
        			+ " WHERE ZPOIRELATION.ZFROMPOI>0 AND zpoi.z_pk is null)", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZPOIRELATION "
        			+ " WHERE ztopoi>0 AND zidmtrip in ( SELECT ZPOIRELATION.zidmtrip"
        			+ " FROM ZPOIRELATION "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZPOIRELATION.ztopoi "
        			+ " WHERE ZPOIRELATION.ztopoi>0 AND zpoi.z_pk is null) ", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZREVIEW "
        			+ " WHERE zpoi>0 AND zidmtrip in ( SELECT ZREVIEW.zidmtrip"
        			+ " FROM ZREVIEW "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZREVIEW.zpoi"
        			+ " WHERE ZREVIEW.zpoi>0 AND zpoi.z_pk is null)", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZSOURCE "
        			+ " WHERE zmodelid>0 AND zmodeltype ='poi' AND zidmtrip in (SELECT ZSOURCE.ZIDMTRIP"
        			+ " FROM ZSOURCE "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZSOURCE.zmodelid "
        			+ " WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='poi' AND zpoi.z_pk is null) ", (String[])null);
        	
        	mtDB.executeStatement("DELETE FROM ZSOURCE "
        			+ "WHERE  zmodelid>0 AND zmodeltype ='picture' AND zidmtrip in ( SELECT ZSOURCE.ZIDMTRIP"
        			+ " FROM ZSOURCE "
        			+ "LEFT JOIN zpicture ON zpicture.zidmtrip=ZSOURCE.zmodelid  "
        			+ "WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='picture' AND zpicture.z_pk is null)", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZSOURCE "
        			+ " WHERE zmodelid>0 AND zmodeltype ='description' AND zidmtrip in ( SELECT ZSOURCE.ZIDMTRIP"
        			+ " FROM ZSOURCE "
        			+ " LEFT JOIN zdescription ON zdescription.zidmtrip=ZSOURCE.zmodelid "
        			+ " WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='description' AND zdescription.z_pk is null)", (String[])null);
        	
        	mtDB.executeStatement(" DELETE FROM ZSOURCE "
        			+ " WHERE zmodelid>0 AND zmodeltype ='review' AND zidmtrip in ( SELECT ZSOURCE.ZIDMTRIP"
        			+ " FROM ZSOURCE"
        			+ " LEFT JOIN zreview ON zreview.zidmtrip=ZSOURCE.zmodelid "
        			+ " WHERE ZSOURCE.zmodelid>0 AND zmodeltype ='review' AND zreview.z_pk is null) ", (String[])null);
        	
        	// Only POI translations are cleaned here; rows of other model types in ZTRANSLATION
        	// are left untouched.
        	mtDB.executeStatement(" DELETE FROM ZTRANSLATION "
        			+ " WHERE zmodelid>0 AND zmodeltype ='poi' AND zidmtrip in ( SELECT ZTRANSLATION.ZIDMTRIP"
        			+ " FROM ZTRANSLATION "
        			+ " LEFT JOIN zpoi ON zpoi.zidmtrip=ZTRANSLATION.zmodelid "
        			+ " WHERE ZTRANSLATION.zmodelid>0 AND zmodeltype ='poi' AND zpoi.z_pk is null) ", (String[])null);
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return true;
    }

    /**
     * Builds a single-row query in which each column is a 0/1 flag. The flags are the two language
     * conditions from LanguageQuery, optionally exactly one privacy policy and one terms row, and
     * exactly one source_conf download for the guide's source configuration. The guide counts as
     * ready only when every column of the first row equals 1.
     */
    public static boolean isGuideReady(MtripDatabase mtripDatabase, String guideSku, boolean isMultiLang, boolean withoutBasicLang, boolean includePrivacy) {
        Cursor cursor = null;
        try {
            // The LANGUAGE join picks the user language when any zlanguage row has
            // ZUSERLANGUAGE=1, and the guide's default language otherwise. The legal counts accept
            // a row in either of those languages or in 'en'. The count must come to exactly 1, so
            // two matching rows make that flag false.
            cursor = mtripDatabase.rawQuery("select " + LanguageQuery.hasLanguageCondition("LANGUAGE.ZCODE", isMultiLang, 1, withoutBasicLang) + "," + LanguageQuery.hasLanguageCondition("LANGUAGEDEFAULT.ZCODE", isMultiLang, 2, withoutBasicLang)
                    + (includePrivacy ? " ,( select count(z_pk) from ZLEGAL  where ZLEGAL.ZMODELTYPE='privacy_policy' and ZLEGAL.zmodelid=zguide.zidmtrip   AND (    ZLEGAL.zlanguage = LANGUAGE.ZCODE or  ZLEGAL.zlanguage = LANGUAGEDEFAULT.ZCODE or  ZLEGAL.zlanguage ='en') ) == 1  as HAS_LEGAL_PRIV_PO" : "")
                    + (includePrivacy ? " ,( select count(z_pk) from ZLEGAL  where ZLEGAL.ZMODELTYPE='terms_conditions' and ZLEGAL.zmodelid=zguide.zidmtrip   AND (    ZLEGAL.zlanguage = LANGUAGE.ZCODE or  ZLEGAL.zlanguage = LANGUAGEDEFAULT.ZCODE or  ZLEGAL.zlanguage ='en') ) == 1  as HAS_LEGAL_TERMS_COND" : "")
                    + ",(select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='source_conf' and ZDATADOWNLOAD.zidmtrip=zguide.zsourceconf ) ==1 as HAS_SOURCE_CONF " + " from zguide  left join zcity on zcity.zguide=zguide.zidmtrip " + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " + " left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE " + " left join ZLANGUAGE LANGUAGE on case when (select ZUSERLANGUAGE from zlanguage where ZUSERLANGUAGE=1 limit 1)==1 then LANGUAGE.ZUSERLANGUAGE =1" + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " + " where zguide.zsku='" + String.valueOf(guideSku).replace("'", "''") + "' ", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                boolean isOK = true;
                // Stops at the first column that is not 1: flags 1, 1, 0, 1 make isOK false at the
                // third column, and the method returns false. A missing row or an exception also
                // gives false.
                for (String name : cursor.getColumnNames()) {
                    int flag = cursor.getInt(cursor.getColumnIndex(name));
                    if ((isOK &= flag == 1)) continue;
                    break;
                }
                return isOK;
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * True as soon as one row exists: an active, not hidden POI of an 'advertising' subject with a
     * picture that has a non-empty file name. The POI must lie in a city of the selected guide,
     * and in its main city when the guide has ZHASCITYFILTER=1. A POI with no city (null or below
     * 1) also counts.
     */
    public static boolean hasAdvertisingPicture(MtripDatabase mtripDatabase) {
        Cursor cursor = null;
        try {
            cursor = mtripDatabase.rawQuery(" SELECT zpicture.zimagefilename FROM zsubject" + " left join zguide on zguide.zisselected=1 " + " LEFT JOIN ZPOI ON ZPOI.zsubject=zsubject.zidmtrip " + "LEFT JOIN zregiontype CITYREGIONTYPE on CITYREGIONTYPE.zsku='city'" + "  LEFT JOIN ZCITY CITY on zpoi.zcity=CITY.zidmtrip and CITY.ZREGIONTYPE = CITYREGIONTYPE.ZIDMTRIP" + "  LEFT JOIN zpicture ON zpicture.ZPOI=ZPOI.zidmtrip" + " WHERE  ZPOI.zisactive=1  AND ifnull(zpoi.ZHIDDEN,0) !=1   " + " and ( " + " ( "+" case when zguide.ZHASCITYFILTER=1 "+" then "+
                    "  CITY.zismain=1 "+" else "+" 1==1 "+" end "+" and zguide.zidmtrip=city.zguide "+ " ) "+ " or zpoi.zcity is null "+ " or zpoi.zcity<1 "+ ")" + "  AND zpicture.zidmtrip>0 AND zsubject.ztype = 'advertising' AND ifnull( zpicture.ZIMAGEFILENAME , '') != ''", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * First of three lookups for the advertising item, returned in the order itemName,
     * description, pictureUrl, businessName, detailPoiRelationSku, detailPoiCategorySku. This one
     * keeps pictures in the app language and orders them by POI popularity. When neither a name
     * nor a description is found, it hands over to getAdvertisingItemFallback without saving the
     * index.
     */
    public static String[] getAdvertisingItem(MtripDatabase mtripDatabase) {
        String join = " left join zguide on zguide.zisselected=1 " + PictureQueries.getPoiJoin() + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " + SqlFilters.subjectConfigJoin("zsubject.zidmtrip");
        try (Cursor cursor = mtripDatabase.query("zpicture", join, SqlColumns.ADVERTISING_COLUMNS, "zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf AND zsubject.ztype= 'advertising' AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpicture.ZLANGUAGE= '" + AppSettings.getLanguageCode(mtripDatabase.context) + "'", null, "ZPOI.zpopularityrank asc, zpicture.zidmtrip asc")) {
            // Rotate to the next advertising item on each call, wrapping around at the end
            int index = AppSettings.getInstance(mtripDatabase.context).getInt("KEY_PUB_ITEM", -1);
            if (index != -1) {
                // The stored index moves one step and wraps. With 3 rows, stored 0 becomes 1 and
                // stored 2 becomes 0. A first call with stored -1 starts at 0, and with no rows
                // any stored value becomes 0.
                index = ++index >= cursor.getCount() ? 0 : index;
            } else {
                index = 0;
            }
            int start = 0;
            String itemName = null;
            String description = null;
            String pictureUrl = null;
            String businessName = null;
            String detailPoiRelationSku = null;
            String detailPoiCategorySku = null;
            // Walks the rows up to index and keeps the last row read, so with no rows every field
            // stays null and the fallback below is taken.
            while (cursor != null && cursor.moveToNext()) {
                itemName = cursor.getString(0);
                description = cursor.getString(1);
                pictureUrl = cursor.getString(2);
                businessName = cursor.getString(3);
                detailPoiRelationSku = cursor.getString(4);
                detailPoiCategorySku = cursor.getString(5);
                if (start == index) break;
                ++start;
            }
            if (StringUtils2.isEmpty(itemName) && StringUtils2.isEmpty(description)) {
                return GuideQueries.getAdvertisingItemFallback(mtripDatabase);
            }
            // The index is saved only when an item is returned, so the next call advances from
            // here.
            AppSettings.getInstance(mtripDatabase.context).putInt("KEY_PUB_ITEM", index);
            return new String[]{itemName, description, pictureUrl, businessName, detailPoiRelationSku, detailPoiCategorySku};
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
            return GuideQueries.getAdvertisingItemFallback(mtripDatabase);
        }
    }

    /**
     * Uses the same rotation, but the picture language is the user language when it belongs to the
     * selected guide's configuration, and otherwise the guide's default language. When the guide's
     * configuration item has no language, the default language of the 'app' guide is used. Rows
     * are ordered by picture id only. An empty result or an error passes on to
     * getAdvertisingItemAny.
     */
    private static String[] getAdvertisingItemFallback(MtripDatabase mtripDatabase) {
        Cursor cursor = null;
        try {
            int index = AppSettings.getInstance(mtripDatabase.context).getInt("KEY_PUB_ITEM", -1);
            cursor = mtripDatabase.query("zpicture", " left join zguide on zguide.zisselected=1 " + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null " +
                    " and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                    " select ZLANGUAGECONFITEM.ZLANGUAGE " +
                    " from ZLANGUAGECONFITEM " +
                    " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                    " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( " +
                    "select ZGUIDE.ZLANGUAGECONF " +
                    " from zguide " +
                    " where  zguide.zguidetype = 'app' " +
                    " limit 1 " +
                    " ) " +
                    " limit 1 )" +
                    "  left join ZLANGUAGE LANGUAGE on case when " +
                    " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE " +
                    " ul.ZUSERLANGUAGE = 1 " +
                    " AND ul. zcode == ( " +
                    " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM " +
                    " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                    " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode )" +
                    " LIMIT 1 " +
                    " ) ==1 " +
                    " then LANGUAGE.ZUSERLANGUAGE =1 " +
                    " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " + PictureQueries.getPoiJoin() + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " + SqlFilters.subjectConfigJoin("zsubject.zidmtrip"), SqlColumns.ADVERTISING_COLUMNS, "zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf AND zsubject.ztype= 'advertising' AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpicture.ZLANGUAGE=LANGUAGE.ZCODE ", null, "zpicture.zidmtrip asc");
            if (index != -1) {
                index = ++index >= cursor.getCount() ? 0 : index;
            } else {
                index = 0;
            }
            int start = 0;
            String itemName = null;
            String description = null;
            String pictureUrl = null;
            String businessName = null;
            String detailPoiRelationSku = null;
            String detailPoiCategorySku = null;
            while (cursor != null && cursor.moveToNext()) {
                itemName = cursor.getString(0);
                description = cursor.getString(1);
                pictureUrl = cursor.getString(2);
                businessName = cursor.getString(3);
                detailPoiRelationSku = cursor.getString(4);
                detailPoiCategorySku = cursor.getString(5);
                if (start == index) break;
                ++start;
            }
            if (StringUtils2.isEmpty(itemName) && StringUtils2.isEmpty(description)) {
                return GuideQueries.getAdvertisingItemAny(mtripDatabase);
            }
            AppSettings.getInstance(mtripDatabase.context).putInt("KEY_PUB_ITEM", index);
            return new String[]{itemName, description, pictureUrl, businessName, detailPoiRelationSku, detailPoiCategorySku};
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
            String[] stringArray = GuideQueries.getAdvertisingItemAny(mtripDatabase);
            return stringArray;
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
    }

    /**
     * The last step drops the language filter and keeps only the subject configuration, active and
     * hidden checks. It saves the index and returns the array even when every entry is null; only
     * an exception makes it return null.
     */
    private static String[] getAdvertisingItemAny(MtripDatabase mtripDatabase) {
        Cursor cursor = null;
        try {
            int index = AppSettings.getInstance(mtripDatabase.context).getInt("KEY_PUB_ITEM", -1);
            cursor = mtripDatabase.query("zpicture", " left join zguide on zguide.zisselected=1 " + PictureQueries.getPoiJoin() + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " + SqlFilters.subjectConfigJoin("zsubject.zidmtrip"), SqlColumns.ADVERTISING_COLUMNS, "ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zsubject.ztype= 'advertising'", null, "zpicture.zidmtrip asc");
            if (index != -1) {
                index = ++index >= cursor.getCount() ? 0 : index;
            } else {
                index = 0;
            }
            int start = 0;
            String itemName = null;
            String description = null;
            String pictureUrl = null;
            String businessName = null;
            String detailPoiRelationSku = null;
            String detailPoiCategorySku = null;
            while (cursor != null && cursor.moveToNext()) {
                itemName = cursor.getString(0);
                description = cursor.getString(1);
                pictureUrl = cursor.getString(2);
                businessName = cursor.getString(3);
                detailPoiRelationSku = cursor.getString(4);
                detailPoiCategorySku = cursor.getString(5);
                if (start == index) break;
                ++start;
            }
            AppSettings.getInstance(mtripDatabase.context).putInt("KEY_PUB_ITEM", index);
            return new String[]{itemName, description, pictureUrl, businessName, detailPoiRelationSku, detailPoiCategorySku};
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns {name, sku, id, travel type}. The name is lowercased in the default locale with
     * spaces turned into underscores, so "Rio Grande" becomes "rio_grande". The travel type comes
     * from the main voyage and is null when no voyage is main. Returns null when no guide is
     * selected or on error.
     */
    public static Object[] getSelectedGuideInfo(MtripDatabase mtripDatabase) {
        Cursor cursor = null;
        try {
            cursor = mtripDatabase.rawQuery(" SELECT  zguide.zname  , zguide.ZSKU  ,zguide.zidmtrip , (select ZTRAVELTYPE from zvoyage where zvoyage.zismain=1)  FROM zguide  WHERE zguide.zisselected=1 ", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                Object[] tripInfo = new Object[4];
                tripInfo[0] = cursor.getString(0).toLowerCase(Locale.getDefault()).replace(" ", "_");
                tripInfo[1] = cursor.getString(1);
                tripInfo[2] = cursor.getInt(2);
                tripInfo[3] = cursor.getString(3);
                return tripInfo;
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Reads the name of any guide by sku, translated to the app language in the same way as
     * getSelectedCityNameFormultiLang, with the sku quoted by doubling single quotes. Returns ""
     * when no row exists or the query fails.
     */
    public static String getGuideNameBySku(MtripDatabase mtripDatabase, String guideSku) {
        new Profiler();
        Cursor cursor = null;
        String name = "";
        try {
            String zNameTranslatedAlias = SqlColumns.localizedName("GUIDETRANSLATION.zname", "zguide.zname");
            String guideTranslationLeftJoin = " LEFT JOIN ZTRANSLATION GUIDETRANSLATION ON GUIDETRANSLATION.ZMODELTYPE='guide' AND GUIDETRANSLATION.ZMODELID=ZGUIDE.ZIDMTRIP "
                        + "AND GUIDETRANSLATION.zlanguage = '" + AppSettings.getLanguageCode(mtripDatabase.context) + "'";
            cursor = mtripDatabase.rawQuery(" SELECT " + zNameTranslatedAlias + " FROM zguide " + guideTranslationLeftJoin + " WHERE zguide.zsku='" + String.valueOf(guideSku).replace("'", "''") + "'", (String[])null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return name;
    }

    /**
     * Integer division drops the sub-second part, so 1,234,567 ms is stored as 1234.
     */
    public static void setUserUpdate(long userUpdateMillis, String guideSku, MtripDatabase mtripDatabase) {
        // The sku is quoted with single quotes doubled, as in deleteGuideBySku.
        // Stored in seconds, as getUserUpdateMillis reads it.
        mtripDatabase.execSQL(" update zguide set ZUSERUPDATE=" + userUpdateMillis / 1000 + " WHERE zsku='" + String.valueOf(guideSku).replace("'", "''") + "'");
    }

    /**
     * As in setUserUpdate, any part below a whole second is dropped by the integer division.
     */
    public static void setTravelUpdate(MtripDatabase mtripDatabase, long travelUpdateMillis) {
        // Only the global_travel_app row is updated.
        // Stored in seconds, as the voyage queries read it.
        mtripDatabase.execSQL(" update zguide set ZTRAVELUPDATE=" + travelUpdateMillis / 1000 + " WHERE zsku='global_travel_app'");
    }

    /**
     * Maps each guide sku to its ZDOWNLOADSTATUS, turning 0 and negative statuses into 1. If two
     * rows share a sku, the one read later wins. Errors are logged and the entries read so far are
     * returned.
     */
    public static HashMap<String, Integer> getDownloadStatusMap(MtripDatabase mtripDatabase) {
        new Profiler();
        HashMap<String, Integer> downloadMap = new HashMap<>();
        try (Cursor cursor = mtripDatabase.rawQuery(" select zguide.ZDOWNLOADSTATUS , zguide.zsku  from zguide ", (String[])null);) {
            while (cursor != null && cursor.moveToNext()) {
                int status = cursor.getInt(0);
                String sku = cursor.getString(1);
                if (status <= 0) {
                    status = 1;
                }
                downloadMap.put(sku, status);
            }
        }
        catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return downloadMap;
    }

    /**
     * Lists full guides for the check-in dialog, sorted by sku, with the name translated to the
     * app language when a translation exists. In the LIKE pattern '%_airport' the underscore
     * matches any one character, so every sku ending in "airport" after at least one character is
     * excluded.
     */
    public static ArrayList<CheckInDialogFragment.CheckInItem> getGuideListItems(MtripDatabase mtripDatabase) {
        ArrayList<CheckInDialogFragment.CheckInItem> items = new ArrayList<CheckInDialogFragment.CheckInItem>();
        try (Cursor cursor = mtripDatabase.rawQuery("select   zguide.zsku as ZGUIDE_ZSKU , COALESCE( ZGUIDETRANSLATION.zname,zguide.zname ) as ZGUIDE_ZNAME , zguide.ZDOWNLOADSTATUS as zguide_zdownloadstatus  from zguide  " +
            "LEFT JOIN  ZTRANSLATION ZGUIDETRANSLATION ON ZGUIDETRANSLATION.ZMODELTYPE = 'guide'  AND ZGUIDETRANSLATION.zlanguage = '" + AppSettings.getLanguageCode(mtripDatabase.context) + "' AND ZGUIDETRANSLATION.zmodelid = zguide.zidmtrip " + " where  zguide.zguidetype='full'  " + "and zguide.zsku  not like '%_airport' order by  zguide.zsku asc ", (String[])null);) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(new CheckInDialogFragment.CheckInItem(MtripDatabase.getString(cursor, "ZGUIDE_ZSKU"), MtripDatabase.getString(cursor, "ZGUIDE_ZNAME"), MtripDatabase.getInt(cursor, "zguide_zdownloadstatus")));
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return items;
    }

    // True when the guide has no map package, or no guide row is found
    public static boolean hasNoMapPackage(String guideSku, MtripDatabase mtripDatabase) {
        // Only the first row is read. A guide found without a ZBOUNDINGBOX row, or with an empty
        // zmappackage, counts as having no map package. An exception is logged and gives false.
        try (Cursor cursor = mtripDatabase.rawQuery(" select ZBOUNDINGBOX.zmappackage from zguide  left join ZBOUNDINGBOX on ZBOUNDINGBOX.zmodeltype= 'guide'  and ZBOUNDINGBOX.zmodelid=zguide.zidmtrip  where  zguide.ZSKU= ?  ", new String[]{guideSku});){
            boolean noMapPackage = true;
            if (cursor != null && cursor.moveToNext()) {
                String zmappackage = cursor.getString(0);
                if (!StringUtils2.isEmpty(zmappackage)) {
                    noMapPackage = false;
                }
            }
            return noMapPackage;
        }
        catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return false;
    }

    /**
     * Delegates directly, so it is true whenever hasAdvertisingPicture finds a row.
     */
    public static boolean isPubDue(MtripDatabase mtripDatabase) {
        return hasAdvertisingPicture(mtripDatabase);
    }

    /**
     * Returns getUserUpdateMillis unchanged, including its fallback to the current time.
     */
    public static long getInstallationDate(MtripDatabase mtripDatabase, String guideSku) {
        return getUserUpdateMillis(mtripDatabase, guideSku);
    }

    /**
     * Same result as getUserUpdateMillis for this sku, including the current-time fallback.
     */
    public static long getInstallInfo(MtripDatabase mtripDatabase, String guideSku) {
        return getUserUpdateMillis(mtripDatabase, guideSku);
    }

    /**
     * Gives the same result as isGuideInCategory for this sku.
     */
    public static boolean isGroupTrip(String guideSku, MtripDatabase mtripDatabase) {
        return isGuideInCategory(guideSku, mtripDatabase);
    }

    /** Keys the app shows without guide data of their own: none, the ghost city and the app guide. */
    public static boolean isNativeKey(String guideSku) {
        // Both "ghost_city" and "global_travel_app" are compared ignoring letter case.
        return isEmptyOrGhostCity(guideSku) || "global_travel_app".equalsIgnoreCase(guideSku);
    }
}
