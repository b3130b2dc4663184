/*
 * Reads and updates subject, screen-item, sort-key and map-filter data in the app's SQLite store,
 * and turns the rows into SubjectItem, GuideItem, SubjectListEntry and SubjectInfo objects or
 * returns open cursors. Most queries are scoped to the guide row with zisselected=1 and count only
 * POIs that are active and not hidden. Translated names use the language code from AppSettings,
 * which is spliced into the SQL or passed to the SqlFilters helpers. Methods that return a Cursor
 * hand ownership to the caller, who must close it. Most methods catch failures, log them through
 * ErrorLogger and return an empty list, null, false or -1.
 */
package com.velbevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.globaltravel.app.R;
import com.velbevik.dao.CursorQueries;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.osm.geo.BoundingBox;
import com.velbevik.time.DateUtils;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DefaultStrings;
import com.velbevik.tools.DistanceCalculator;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.SessionCache;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.filter.SubjectListEntry;
import com.velbevik.view.guide.model.GuideItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static com.velbevik.dao.SqlColumns.BASE_COLUMNS;
import static com.velbevik.dao.SqlColumns.SUBJECT_TYPE_COLUMNS;
import static com.velbevik.dao.SqlColumns.joinColumns;
import static com.velbevik.dao.SqlColumns.localizedName;
import static com.velbevik.dao.SqlColumns.withColumns;
import static com.velbevik.dao.SqlDatabase.getInt;
import static com.velbevik.dao.SqlDatabase.getString;
import static com.velbevik.dao.SqlFilters.cityAreaFilter;
import static com.velbevik.dao.SqlFilters.cityFilter;
import static com.velbevik.dao.SqlFilters.descriptionJoin;
import static com.velbevik.dao.SqlFilters.languageFilter;
import static com.velbevik.dao.SqlFilters.languageFilterFor;
import static com.velbevik.dao.SqlFilters.languageJoin;
import static com.velbevik.dao.SqlFilters.poiShareTagJoin;
import static com.velbevik.dao.SqlFilters.poiTagJoin;
import static com.velbevik.dao.SqlFilters.sortKeyTranslationJoin;
import static com.velbevik.dao.SqlFilters.subjectConfigJoin;

/**
 * Instances are plain value holders filled by the static loaders below. Equality and hashing use
 * subjectId alone, so items loaded by different queries for the same subject compare equal and
 * collapse into one entry in sets or as map keys.
 */
public class SubjectItem {

    /**
     * Usually the translated subject name; some loaders put a localized string resource here
     * instead for certain fixed ids.
     */
    public String title;
    public int order;
    public int rank;
    /**
     * Which colour field holds the subject's stored colour depends on the loader. loadSubjects,
     * loadMapSubjects, addPeriodSubjects and loadMapFilters put it here and set color to 0.
     * loadSubjectItem puts it in color and sets this field to white. loadAccommodationSubject puts
     * it in both fields.
     */
    public int accentColor;
    public String symbol;
    /**
     * Row id (zidmtrip) of the subject. It is the only field that equals and hashCode read.
     */
    public int subjectId;
    public int color;
    /**
     * Only loadSubjects sets this, from its has_fav column. Every other loader leaves it false.
     */
    public boolean hasFavorite = false;

    /**
     * Builds one item for each subject that is linked, through the selected guide's period-type
     * configuration, to a period type flagged as accommodation. The items are sorted by the
     * localized name. The list is empty, not null, when the query finds nothing or fails.
     */
    public static ArrayList<SubjectItem> loadSubjects(SqlDatabase db) {
        ArrayList<SubjectItem> result = new ArrayList<SubjectItem>();
        // The join chain runs guide → period-type config item → period type → period-type subject
        // → subject, and languageFilter supplies the translation that localizedName combines with
        // zname for the title. The has_fav subquery never refers to the outer subject row, so it
        // has the same value on each row. That value is the pk of some active, visible favourite
        // POI in one of the selected guide's cities, or null.
        String line = " SELECT " +
                localizedName("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname") + " as zsubject_zname " +
                " , ZSUBJECT.ZCOLOR " +
                " , ZSUBJECT.ZSYMBOL " +
                " , ZSUBJECT.ZIDMTRIP " +
                " , ( SELECT ZPOI.z_pk FROM zguide " +
                " left join zcity city on city.zguide=zguide.zidmtrip " +
                " left join zpoi on zpoi.zcity=city.zidmtrip " +
                " WHERE " +
                " zguide.zisselected=1 " +
                " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 and ZPOI.zfavorite=1 " +
                " LIMIT 1) as has_fav" +
                " from ZGUIDE " +
                " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF " +
                " LEFT JOIN zperiodtype ON zperiodtype.zidmtrip= ZPERIODTYPECONFITEM.zperiodtype " +
                " LEFT JOIN ZPERIODTYPESUBJECT ON zperiodtype.zidmtrip=ZPERIODTYPESUBJECT.zperiodtype" +
                " LEFT JOIN zsubject ON zsubject.zidmtrip=ZPERIODTYPESUBJECT.zsubject " +
                languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                " WHERE " +
                " zguide.zisselected=1 " +
                "   " +
                " AND zperiodtype.zisaccommodation=1 " +
                " order by  zsubject_zname asc ";

        // Columns are read by position. The select list order (name, colour, symbol, id, has_fav)
        // must stay in step with the indexes 0 to 4 below.
        try (Cursor c = db.rawQuery(line, null)) {
            while (c != null && c.moveToNext()) {
                final SubjectItem item = new SubjectItem();
                item.title = c.getString(0);
                item.color = 0;
                item.accentColor = NetworkUtils.parseColor(c.getString(1), Color.TRANSPARENT);
                item.symbol = c.getString(2);
                item.subjectId = c.getInt(3);
                // has_fav holds a POI pk, so any positive pk means true.
                boolean hasFav = c.getInt(4) > 0;
                item.hasFavorite = hasFav;
                result.add(item);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return result;
    }

    /**
     * Answers whether the selected guide's screen configuration references at least one active
     * subject whose type is not 'event'. The return type is a boxed Boolean, but each path yields
     * a non-null value.
     */
    public static Boolean hasSubjectItems(SqlDatabase db) {
        try (Cursor c = db.rawQuery(
                " SELECT ZGUIDESCREENITEM.zidmtrip FROM ZGUIDESCREENITEM " +
                        " LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject " +
                        " left join zguide on zguide.zisselected=1 " +
                        " WHERE " +
                        " ZGUIDESCREENITEM.ZSCREENITEMCONF= zguide.ZSCREENITEMCONF " +
                        " AND (ZSubject.ztype != 'event' " +
                        ") " +
                        " AND zsubject.zisactive=1 " +
                        " LIMIT 1 ", null)) {
            if (c != null && c.moveToFirst()) {
                // The first screen item's id is tested for > 0, so a matching row whose zidmtrip
                // is 0 or negative still counts as no items.
                final boolean result = c.getInt(0) > 0;
                return result;
            }
        } catch (Throwable ex) {
            // Errors are logged and reported as FALSE, the same answer as no match.
            ErrorLogger.log(ex, false);
        }
        // default
        return Boolean.FALSE;
    }

    /**
     * Turns each screen item of the selected guide into zero or one GuideItem. The query works out
     * colour, symbol, type, title and several flags for each row. The loop then decides by the
     * ancillary URL prefix first, then by article category, then by plain subject. Items are
     * chained through GuideItem.addItem, with the returned item fed back as prev, and
     * GuideItem.finishList closes the chain. The method returns null when the query or cursor
     * handling throws outside the per-row guard; otherwise it returns a list that may be empty.
     */
    public static ArrayList<GuideItem> loadGuideScreenItems(SqlDatabase db) {
        final Context context = db.context;
        final String languageCode = AppSettings.getLanguageCode(db.context);

        String hasSubjectExpr = "case " +
                "when  zguidescreenitem.zancillary>0 and zancillary.zurl like 'mtrip://subjects?type=%' " +
                "then (SELECT ZSubject.zidmtrip " +
                "   FROM zsubject" +
                "                       " +
                "       LEFT JOIN" +
                "       ZCITY CITY ON zguide.zidmtrip = CITY.zguide" +
                "       LEFT JOIN" +
                "       zpoi ON zpoi.zcity = city.zidmtrip" +
                "         LEFT JOIN" +
                "       ZTRANSLATION SUBJECTTRANSLATION ON SUBJECTTRANSLATION.ZMODELTYPE = 'subject' AND" +
                "                                           SUBJECTTRANSLATION.zlanguage = '" + languageCode + "' AND" +
                "                                           zsubject.zidmtrip = SUBJECTTRANSLATION.ZMODELID " +
                " WHERE zsubject.zisactive = 1 AND" +
                "        zsubject.ztype =  substr(zancillary.zurl,  23) AND" +
                "          zpoi.zsubject = zsubject.zidmtrip AND" +
                "        ZPOI.ZISACTIVE = 1 AND" +
                "        ifnull(zpoi.ZHIDDEN, 0) != 1" +

                " UNION SELECT ZSubject.zidmtrip " +
                "    FROM zsubject" +
                "               LEFT JOIN" +
                "       ZCITY CITY ON zguide.zidmtrip = CITY.zguide" +
                "       LEFT JOIN" +
                "       ZARTICLE ON zarticle.zguide = zguide.zidmtrip" +
                "         LEFT JOIN" +
                "       ZTRANSLATION SUBJECTTRANSLATION ON SUBJECTTRANSLATION.ZMODELTYPE = 'subject' AND" +
                "                                           SUBJECTTRANSLATION.zlanguage =  '" + languageCode + "' AND" +
                "                                           zsubject.zidmtrip = SUBJECTTRANSLATION.ZMODELID" +
                "       LEFT JOIN" +
                "       ZDESCRIPTION ON zdescription.zarticle = zarticle.zidmtrip AND" +
                "                        zdescription.zlanguage =  '" + languageCode + "'" +
                " WHERE zsubject.zisactive = 1 AND" +
                "        zsubject.ztype = substr(zancillary.zurl,  23) AND" +
                "              ZARTICLE.zsubject = zsubject.zidmtrip AND" +
                "        ( (" +
                "             SELECT ZPOI.z_pk" +
                "               FROM ZPOI" +
                "              WHERE ZPOI.zsubject =   ZSubject.zidmtrip AND" +
                "                     zpoi.zcity = city.zidmtrip AND" +
                "                     ZPOI.ZISACTIVE = 1 AND" +
                "                     ifnull(zpoi.ZHIDDEN, 0) != 1" +
                "              LIMIT 1" +
                "         ) >" +
                "       0 OR" +
                "          (" +
                "             SELECT zdescription.ZTEXTHTML" +
                "               FROM zarticle" +
                "              WHERE zguide.zidmtrip = zarticle.zguide AND" +
                "                     zarticle.zsubject =   ZSubject.zidmtrip AND" +
                "                     ifnull(zdescription.ZTEXTHTML, '') != ''" +
                "              LIMIT 1" +
                "         ) !=" +
                "      '')  limit 1 )  else -2 end";
        // When a positive user id is known, the agency-name subquery also accepts a group-info row
        // tied to that user. With 0 or less, only the group of the main voyage counts. Ordering by
        // ifnull(zuser,-1) ascending puts rows without a user first.
        final int userId= AppSettings.getUserId(db.context);
        // Rows come from the selected guide's screen items, ordered by section and then position.
        // The WHERE clause drops advertising subjects and subjects whose linked ancillary is
        // inactive. A row stays when its subject has an active, visible POI in scope (main city
        // area, else user's main city, else any guide city), or it has a specific code, or an
        // article category configured for the guide, or an active ancillary. Colour, symbol, type
        // and title come from the subject, else the article category, else the ancillary,
        // depending on which key of the screen item is positive.
        final String line = " SELECT  " +
                " CASE " +
                "  WHEN " +
                "  zguidescreenitem.zancillary > 0  AND " +
                " ZANCILLARY.ZURL='mtrip://specific/add_place'" +
                " THEN (  SELECT zsubject.zidmtrip  FROM ZGUIDESCREENITEM" +
                "  LEFT JOIN ZSUBJECT ON zsubject.zidmtrip = zguidescreenitem.zsubject" +
                "  LEFT JOIN ZCITY CITY ON zguide.zidmtrip = CITY.zguide" +
                "  WHERE  zsubject.zisactive = 1  AND" +
                " ( ZSubject.ztype != 'coupon'" +
                " AND ZSubject.ztype != 'advertising'" +
                " AND ZSubject.ztype != 'activity'" +
                " AND ZSubject.ztype != 'tour'" +
                " AND ZSubject.ztype != 'practical_info'" +
                " AND ZSubject.ztype != 'free_text' " +
                ")" +
                " LIMIT 1  )" +
                "  END AS HAS_SUBJECT, " +
                " ZSubject.zidmtrip  AS  ZSUBJECT_ZIDMTRIP,"
        + "CASE WHEN zguidescreenitem.zancillary > 0 AND  " +
                " (                 ZANCILLARY.ZURL = 'mtrip://country_infos/vaccination_health'" +
                "    OR              ZANCILLARY.ZURL = 'mtrip://country_infos/water'" +
                "        OR ZANCILLARY.ZURL = 'mtrip://country_infos/electricity'" +
                "        OR ZANCILLARY.ZURL = 'mtrip://country_infos/phone_emergencies' ) " +
                "  THEN (           " +
                "   coalesce(( SELECT zcountryinfo.zdata" +
                "                  FROM ZCITY" +
                "                        LEFT JOIN                       " +
                "                       zcountryinfo   ON ZCITY.ZPARENTREGION = zcountryinfo.zcity" +
                "                 WHERE   zguide.zidmtrip = ZCITY.zguide  and" +
                " zcountryinfo.zlanguageid=(select ZLANGUAGE.zidmtrip from ZLANGUAGE where ZLANGUAGE.ZUSERLANGUAGE=1" +
                " limit 1)" +
                "                 LIMIT 1) ,(     SELECT zcountryinfo.zdata" +
                "                  FROM ZCITY                                        " +
                "                        LEFT JOIN                       " +
                "                       zcountryinfo   ON ZCITY.ZPARENTREGION = zcountryinfo.zcity" +
                "                 WHERE   zguide.zidmtrip = ZCITY.zguide and " +
                "zcountryinfo.zlanguageid=(select ZLANGUAGE.zidmtrip from ZLANGUAGE where ZLANGUAGE.zcode='en' limit" +
                " 1)" +
                "                 LIMIT 1)))        END AS  ZCOUNTRY_INFO"
        + ", CASE WHEN zguidescreenitem.ZSUBJECT>0  THEN zsubject.zcolor" +
                "  ELSE CASE WHEN zguidescreenitem.zarticlecategory>0  THEN ZARTICLECATEGORY.zcolor" +
                "  ELSE CASE WHEN zguidescreenitem.zancillary>0  THEN zancillary.zcolor END  END  END AS ZA_MAINCOLOR," +
                " CASE WHEN zguidescreenitem.ZSUBJECT>0 THEN ZSubject.zsymbol ELSE" +
                " CASE WHEN zguidescreenitem.zarticlecategory>0 THEN ZARTICLECATEGORY.zsymbol ELSE " +
                "CASE WHEN zguidescreenitem.zancillary>0 THEN zancillary.zsymbol" +
                " END END END AS ZSYMBOL, CASE WHEN zguidescreenitem.ZSUBJECT>0 THEN ZSubject.ZTYPE ELSE CASE WHEN " +
                "zguidescreenitem.zarticlecategory>0 THEN 'Article' ELSE CASE WHEN  zguidescreenitem.zancillary>0 " +
                "THEN 'Ancillary' END  END  END AS ZTYPE,"
                + " CASE WHEN zguidescreenitem.ZSUBJECT>0 THEN " +
                localizedName("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname")
                + " ELSE CASE WHEN zguidescreenitem.zarticlecategory>0 THEN " +
                localizedName("ARTICLECATEGORYTRANSLATION.ZNAME", "ZARTICLECATEGORY.zname")
                + " ELSE CASE WHEN  zguidescreenitem.zancillary>0 THEN " +
                localizedName("ANCILLARYTRANSLATION.ZNAME", "ZANCILLARY.zname") +
                " END  END  END AS ZSUBJECT_TRANSLATION," +
                "ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC," +
                "ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY," +
                "ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY," +
                " CASE WHEN ZGUIDESCREENITEM.ZANCILLARY>0 THEN ZANCILLARY.ZURL  ELSE '' END AS ZGUIDESCREENITEM_URL , " +
                "(select ZPOI.z_pk FROM zsubject" +
                "  left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" +
                " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" +
                " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                " left join zpoi on zpoi.zcity=city.zidmtrip " + " WHERE  " +
                "zguide.zisselected=1  AND zsubject.ztype='tour'" +
                " AND zsubject.zisactive=1" +
                " AND ZPOI.zsubject=zsubject.zidmtrip " +
                " AND ZPOI.ZISACTIVE=1" +
                " AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                "LIMIT 1)" +
                " AS zhastour , ZSUBJECT.ZNAME AS ZNAME,  " +
                "( select ZGROUPINFO.ZNAME from zgroupinfo " +
                " where " +
                " (zgroupinfo.zgroupid>0" +
                " and zgroupinfo.zgroupid=(select zvoyage.ZGROUPID from zvoyage where zismain=1 limit 1))" +
                (userId > 0 ?" or zgroupinfo.zuser=" +
                                userId
                        : "") +
                " order by ifnull(zgroupinfo.zuser,-1) ASC limit 1 ) as ZG_AGENCY_NAME, " +
                "(" + hasSubjectExpr + ") as IS_VALID_SUBJECT_TYPE" +
                ", zGUIDESCREENITEM.zsection as GUIDESCREENITEM_SECTION" +
                " FROM ZGUIDESCREENITEM  LEFT JOIN ZGUIDE ON ZGUIDESCREENITEM.ZSCREENITEMCONF= zguide.ZSCREENITEMCONF " +
                " LEFT JOIN ZSUBJECT ON zsubject.zidmtrip=zguidescreenitem.zsubject" +
                " LEFT JOIN ZTRANSLATION" +
                " ARTICLECATEGORYTRANSLATION ON ARTICLECATEGORYTRANSLATION" +
                ".ZMODELTYPE='article_category" +
                "'  AND ARTICLECATEGORYTRANSLATION.zlanguage= '" +
                languageCode +
                "' AND ZGUIDESCREENITEM.zarticlecategory" +
                "=ARTICLECATEGORYTRANSLATION.ZMODELID " +
                languageFilter("ZSubject.zidmtrip", languageCode) +
                " LEFT JOIN ZTRANSLATION" +
                " ANCILLARYTRANSLATION ON ANCILLARYTRANSLATION.ZMODELTYPE='ancillary" +
                "'  AND ANCILLARYTRANSLATION.zlanguage= '" +
                languageCode +
                "' AND ZGUIDESCREENITEM.ZANCILLARY" +
                "=ANCILLARYTRANSLATION.ZMODELID" +
                " LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=zguidescreenitem.zarticlecategory" +
                " LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.zidmtrip" +
                " LEFT JOIN ZANCILLARY ANCILLARYSUBJECT ON ZSUBJECT.ZANCILLARY=ANCILLARYSUBJECT.zidmtrip " +
                subjectConfigJoin("zsubject.zidmtrip") +
                " AND ZSUBJECTCONFITEM.ZSUBJECTCONF" +
                "=ZGUIDE.ZSUBJECTCONF" +
                " WHERE  " +
                " ZGUIDE.ZISSELECTED=1" +
                " AND (ZSubject.ztype != 'advertising' OR zsubject.ztype is null)" +
                " AND (ANCILLARYSUBJECT.zisactive=1 AND zsubject.zancillary>0  OR zsubject.zancillary is null OR zsubject.zancillary<1) " +
                " AND (" +
                "  ( " +
                "  CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 " +
                "THEN (select ZPOI.z_pk FROM zpoi " +
                "LEFT JOIN zregiontype countryregiontype ON countryregiontype.zsku ='city' " +
                "LEFT JOIN ZCITY CITYGUIDE ON CITYGUIDE.zguide = zguide.zidmtrip   " +
                " AND   countryregiontype.zidmtrip = cityguide.zregiontype " +
                " LEFT JOIN ZCITY CITYAREA ON  CITYAREA.zparentregion=CITYGUIDE.zidmtrip   " +
                " WHERE CITYAREA.zidmtrip = zpoi.zcityarea " +
                " AND ZPOI.zcity = CITYGUIDE.zidmtrip   " +
                " AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND zpoi.zsubject=zsubject.zidmtrip " +
                "AND zsubject.zisactive=1 " +
                " AND (CITYAREA.zismain=1 OR ZPOI.ZCITYAREA<1 OR ZPOI.ZCITYAREA is null) " +
                "LIMIT 1  )>0 ELSE " +
                " CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 " +
                " THEN (  SELECT ZPOI.z_pk" +
                "   FROM zpoi" +
                "  LEFT JOIN" +
                "       ZCITY USERCITY ON USERCITY.zismain = 1 " +
                " WHERE " +
                " USERCITY.zidmtrip>0 " +
                " AND ZPOI.zisactive = 1 " +
                " AND ifnull(zpoi.ZHIDDEN, 0) != 1" +
                " AND  ((" +
                "  ZPOI.zsubject = zsubject.zidmtrip " +
                " AND zsubject.zisactive = 1 " +
                " AND (ZPOI.zcity = USERCITY.zidmtrip  " +
                " OR ZPOI.ZCITY < 1" +
                " OR ZPOI.ZCITY IS NULL ) ) ) " +
                " LIMIT 1  )>0 ELSE (" +
                "select z_pk FROM zpoi  " +
                "LEFT JOIN ZCITY CITYGUIDE ON CITYGUIDE.zguide = zguide.zidmtrip  " +
                " WHERE ZPOI.zcity=CITYGUIDE.zidmtrip  " +
                " AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND ZPOI.zsubject=zsubject.zidmtrip" +
                " AND zsubject.zisactive=1 LIMIT 1 ) >0 " +
                " END  END )" +
                " OR ifnull( ZGUIDESCREENITEM_ZSPECIFIC , '') != ''" +
                " OR ZGUIDESCREENITEM_ZARTICLECATEGORY>0 and (select  " +
                "ZARTICLECATEGORYCONFITEM.zidmtrip from ZARTICLECATEGORYCONFITEM  " +
                "where ZARTICLECATEGORYCONF =zguide.ZARTICLECATEGORYCONF and ZARTICLECATEGORYCONFITEM." +
                "ZARTICLECATEGORY = ZGUIDESCREENITEM.ZARTICLECATEGORY)>0 OR (ZGUIDESCREENITEM_ZANCILLARY>0 AND " +
                "ZANCILLARY.zisactive=1 ) ) " +
                " ORDER BY  zGUIDESCREENITEM.zsection asc,zGUIDESCREENITEM.ZPOSITION asc ";
        // The list is created before the cursor is opened, but the outer catch returns null rather
        // than this list.
        final ArrayList<GuideItem> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(line, null)) {
            // This colour is resolved once per call and used as the fallback for rows whose
            // ZA_MAINCOLOR is empty.
            final int defaultAccentColor = ContextCompat.getColor(context, R.color.guideTextColor);

            // prev holds the last item returned by addItem. It is passed into every addItem call
            // and finally to finishList, so each branch that adds an item must assign the return
            // value back to prev.
            GuideItem prev = null;
            // With no rows the loop is skipped, the list stays empty, and finishList still runs
            // with prev null.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    // This per-row guard means a failure such as a bad colour string or a
                    // non-numeric id in a URL is logged and skips only this row, leaving prev
                    // unchanged.
                    try {
                        // The section is passed to the three-argument addItem. The top-tours,
                        // weather, update-content, currency and country-info branches use the
                        // two-argument form and drop it.
                        int section = getInt(c, "GUIDESCREENITEM_SECTION");
                        // ZA_MAINCOLOR holds the colour of the subject, article category or
                        // ancillary, whichever the screen item points at.
                        final String accentOfSubject = getString(c, "ZA_MAINCOLOR");
                        // ZCOUNTRY_INFO is non-null only for the four country-info URLs. It holds
                        // the user-language country data, or the 'en' data through coalesce when
                        // the user-language data is missing.
                        final String country_info = getString(c, "ZCOUNTRY_INFO");
                        // Stored colours may lack the leading '#', so 'ff8800' becomes '#ff8800'
                        // before Color.parseColor. parseColor throws IllegalArgumentException on
                        // text it cannot parse, which sends the row to the per-row catch. An empty
                        // value gives 0, which the code below treats as no colour.
                        final int accentColor = StringUtils2.isEmpty(accentOfSubject) ? 0 :
                                Color.parseColor(accentOfSubject.startsWith("#") ? accentOfSubject : ("#" + accentOfSubject));
                        final String subjectSymbol = getString(c, "ZSYMBOL");
                        final int subjectId = getInt(c, "ZSUBJECT_ZIDMTRIP");
                        final String type = getString(c, "ZTYPE");
                        final String special = getString(c, "ZGUIDESCREENITEM_ZSPECIFIC");
                        final int articlecategoryId = getInt(c, "ZGUIDESCREENITEM_ZARTICLECATEGORY");
                        final int ancillaryId = getInt(c, "ZGUIDESCREENITEM_ZANCILLARY");
                        final String ancillaryUrl = getString(c, "ZGUIDESCREENITEM_URL");
                        final String title = getString(c, "ZSUBJECT_TRANSLATION");
                        // Because 0 marks no colour, such rows get the guide text colour as their
                        // accent instead.
                        final int accentMainColor = (accentColor == 0) ? defaultAccentColor : accentColor;
                        GuideItem item;
                        // A row with a non-empty ancillary URL is handled entirely in this block.
                        // Each branch ends with continue, so ancillary rows never reach the
                        // article-category or subject code further down.
                        if (!StringUtils2.isEmpty(ancillaryUrl)) {
                            // A null agency name becomes '' so it can be tested with isEmpty and
                            // substituted into titles.
                            String agencyName = StringUtils2.nullToEmpty(getString(c, "ZG_AGENCY_NAME"));
                            if (ancillaryUrl.startsWith("mtrip://article_category")) {
                                try {
                                    final String subdata = ancillaryUrl.substring(25);
                                    if (!StringUtils2.isEmpty(subdata)) {
                                        // Integer.valueOf throws NumberFormatException on
                                        // non-digits. The catch below logs it and moves to the
                                        // next row.
                                        final Integer articlecategoryId_from_ancillary = Integer.valueOf(subdata);

                                        // Three checks run in order: the category row exists; the
                                        // category has an article in the guide's city or PoiFinder
                                        // finds at least one POI for it; and the ancillary row
                                        // loads. If any check fails, nothing is added.
                                        if (hasArticleCategory(articlecategoryId_from_ancillary, db)) {
                                            if (findArticleId(articlecategoryId_from_ancillary, db) > 0
                                                    || PoiFinder.findPois(db, String.valueOf(articlecategoryId_from_ancillary), true, false).size() > 0) {
                                                AncillaryInfo ai = AncillaryInfo.load(ancillaryId, db);
                                                if (ai != null) {
                                                    item = new GuideItem();
                                                    item.title = ai.title;
                                                    item.color = ai.color;
                                                    item.accentColor = (ai.color == 0) ? defaultAccentColor : ai.color;
                                                    item.symbol = ai.symbol;
                                                    item.viewType = 17;
                                                    item.type = "ancillary_article_category";
                                                    // The item id is the category id parsed from the
                                                    // URL, not the ancillary id. Title, colour and
                                                    // symbol come from the ancillary row, and an
                                                    // ancillary colour of 0 falls back to the default
                                                    // accent.
                                                    item.id = articlecategoryId_from_ancillary;
                                                    prev = item.addItem(result, prev, section);
                                                }
                                            }
                                        }
                                    }
                                    // This is reached whether or not an item was added, so the row
                                    // never falls through to the web-ancillary check.
                                    continue;
                                } catch (Exception e) {
                                    ErrorLogger.log(e, false);
                                    continue;
                                }
                            } else if (ancillaryUrl.startsWith("mtrip://article")) {
                                final String subdata = ancillaryUrl.substring(16);
                                if (!StringUtils2.isEmpty(subdata)) {
                                    final int articleId = Integer.parseInt(subdata);
                                    final ArticleInfo ai = ArticleInfo.load(articleId, db);
                                    // The row is skipped when the article does not load, or when
                                    // it is not a list and has an empty title. List articles are
                                    // kept even without a title.
                                    if (ai != null && !(StringUtils2.isEmpty(ai.title) && !ai.isList)) {
                                        item = new GuideItem();
                                        item.title = title;
                                        item.color = accentColor;
                                        item.id = ancillaryId;
                                        // List articles use the accent with the fallback applied.
                                        // Single articles keep the raw colour, which may be 0.
                                        item.accentColor = (ai.isList) ? accentMainColor : accentColor;
                                        item.symbol = subjectSymbol;
                                        item.viewType = 17;
                                        // targetId carries the article id and id carries the
                                        // ancillary id. The type string distinguishes the list
                                        // case from the single-article case.
                                        item.targetId = ai.id;
                                        item.type = ai.isList ? "ancillary_article_list" : "ancillary_article";
                                        prev = item.addItem(result, prev, section);
                                    }
                                }

                                continue;

                            } else if (ancillaryUrl.startsWith("mtrip://specific/top_tours")) {
                                // zhastour is the pk of an active, visible POI of an active tour
                                // subject in the selected guide's cities, or null. The top-tours
                                // item is shown only when such a POI exists, and it carries no
                                // title, colour or symbol.
                                if (getInt(c, "zhastour") > 0) {
                                    item = new GuideItem();
                                    item.viewType = 26;
                                    prev = item.addItem(result, prev);
                                }

                                continue;

                            } else if (ancillaryUrl.startsWith("mtrip://specific/weather_forecast")) {
                                item = new GuideItem();
                                item.title = title;
                                item.viewType = 25;
                                prev = item.addItem(result, prev);
                                continue;

                            } else if (ancillaryUrl.startsWith("mtrip://specific/update_content")) {
                                item = new GuideItem();
                                // The title is text computed by TripUtils, not the row's
                                // translated title.
                                item.title = TripUtils.getLastUpdateText(db).toString();
                                item.viewType = 12;
                                item.accentColor = accentMainColor;
                                item.symbol = subjectSymbol;
                                prev = item.addItem(result, prev);
                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://specific/add_place")) {
                                // HAS_SUBJECT is computed only for this URL. It holds the id of an
                                // active subject whose type is outside coupon, advertising,
                                // activity, tour, practical_info and free_text, or null. The item
                                // appears only when such a subject is found.
                                if (getInt(c, "HAS_SUBJECT") > 0) {
                                    item = new GuideItem();
                                    item.title = title;
                                    item.viewType = 16;
                                    item.extraCode = 900006;
                                    item.accentColor = defaultAccentColor;
                                    item.symbol = subjectSymbol;
                                    prev = item.addItem(result, prev, section);
                                }

                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://specific/more_guides")) {
                                // The item is shown only when no agency group name was found. When
                                // an agency name is present, the item is left out.
                                if (StringUtils2.isEmpty(agencyName)) {
                                    item = new GuideItem();
                                    item.title = context.getString(R.string.My_trip);
                                    // An empty stored colour gives a transparent item colour,
                                    // while the accent still falls back to the guide text colour.
                                    item.color = (StringUtils2.isEmpty(accentOfSubject)) ? Color.TRANSPARENT : accentColor;
                                    item.viewType = 16;
                                    item.extraCode = 900007;
                                    item.accentColor = (accentColor == 0) ? defaultAccentColor : accentColor;
                                    item.symbol = subjectSymbol;
                                    prev = item.addItem(result, prev, section);
                                }

                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://specific/currency_converter")) {
                                try {
                                    // The converter is shown only when both a selected and a
                                    // current currency exist and Currency2.equals reports them as
                                    // different.
                                    final Currency2 currency_s = Currency2.getSelected(db);
                                    final Currency2 currency_c = Currency2.getCurrent(db);
                                    if (currency_s != null && currency_c != null && !currency_c.equals(currency_s)) {

                                        item = new GuideItem();
                                        item.title = title;
                                        item.viewType = 24;
                                        item.accentColor = defaultAccentColor;
                                        // The symbol is a fixed literal rather than the row's
                                        // symbol. info carries the country-info JSON, which may be
                                        // null here.
                                        item.symbol = "\ue600";
                                        item.info = country_info;
                                        prev = item.addItem(result, prev);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log(e, false);
                                    continue;
                                }

                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://country_infos")) {
                                // Country-info rows need the JSON from ZCOUNTRY_INFO. Without it,
                                // nothing is added.
                                if (StringUtils2.isEmpty(country_info)) continue;

                                final int viewType;
                                switch (ancillaryUrl) {
                                    case "mtrip://country_infos/vaccination_health":
                                        viewType = 23;
                                        break;
                                    case "mtrip://country_infos/water":
                                        viewType = 21;
                                        break;
                                    case "mtrip://country_infos/electricity":
                                        viewType = 20;
                                        break;
                                    case "mtrip://country_infos/phone_emergencies":
                                        viewType = 22;
                                        break;
                                    default:
                                        // url must match one of the above to be considered valid
                                        continue;
                                }

                                // hasCountryInfoData parses the JSON and checks that the section
                                // for this view type has content. For example, water (21) needs a
                                // 'water' object with a non-empty 'short' field.
                                if (!hasCountryInfoData(viewType, country_info)) continue;

                                item = new GuideItem();
                                item.title = title;
                                item.accentColor = accentMainColor;
                                item.symbol = subjectSymbol;
                                item.info = country_info;
                                item.viewType = viewType;
                                prev = item.addItem(result, prev);
                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://poi_tracker")) {
                                item = new GuideItem();
                                item.title = title;
                                item.color = accentColor;
                                item.viewType = 10;
                                item.accentColor = accentMainColor;
                                item.symbol = subjectSymbol;
                                // targetId takes the ancillary id directly, so no URL parsing is
                                // needed for the tracker.
                                item.targetId = ancillaryId;
                                prev = item.addItem(result, prev, section);
                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://specific/qr_code_scanner")) {
                                item = new GuideItem();
                                item.title = title;
                                item.color = accentColor;
                                item.viewType = 16;
                                item.extraCode = 900018;

                                item.accentColor = accentMainColor;
                                item.symbol = subjectSymbol;

                                prev = item.addItem(result, prev, section);

                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://safety_scores")) {
                                // The row is skipped unless the voyage reports safety scores and
                                // at least one score lies inside the bounding box chosen by the
                                // guide's filter mode.
                                if (!hasSafetyScores(db)) continue;

                                item = new GuideItem();
                                item.title = title;
                                item.color = accentColor;
                                item.viewType = 16;
                                item.extraCode = 900008;

                                item.accentColor = accentMainColor;
                                item.symbol = subjectSymbol;

                                prev = item.addItem(result, prev, section);
                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://guide_documents") || ancillaryUrl.startsWith("mtrip://and_doc/")
                                    || ancillaryUrl.startsWith("mtrip://specific/current_guide") || ancillaryUrl.startsWith("mtrip://specific/premium_guide")) {
                                // The voyage documents (18), a voyage document by its id (19), the
                                // current guide (27) and the premium guide (11).
                                item = new GuideItem();
                                item.title = title;
                                item.color = accentColor;
                                item.viewType = ancillaryUrl.startsWith("mtrip://guide_documents") ? 18 : ancillaryUrl.startsWith("mtrip://and_doc/") ? 19
                                        : ancillaryUrl.startsWith("mtrip://specific/current_guide") ? 27 : 11;
                                item.targetId = item.viewType == 19 ? Integer.parseInt(ancillaryUrl.substring(16)) : 0;
                                item.accentColor = accentMainColor;
                                item.symbol = subjectSymbol;
                                prev = item.addItem(result, prev, section);
                                continue;
                            }

                            // Ancillary URLs that none of the branches above matched become a
                            // web-style item only when this flag is set. Unknown schemes are
                            // dropped.
                            boolean showAsWebAncillary;
                            if (ancillaryUrl.startsWith("mtrip://tag/")) {
                                final int tag_id = Integer.parseInt(ancillaryUrl.substring(12));
                                showAsWebAncillary = getTaggedSubjectId(tag_id, db) > 0;
                            } else if (ancillaryUrl.startsWith("mtrip://subjects?type=")) {
                                // This reads the precomputed IS_VALID_SUBJECT_TYPE column. Values
                                // of -2, null or 0 mean the item is not shown.
                                showAsWebAncillary = getInt(c, "IS_VALID_SUBJECT_TYPE") > 0;
                            } else showAsWebAncillary = ancillaryUrl.startsWith("http")
                                    || ancillaryUrl.startsWith("mtrip://suggested_itineraries")
                                    || ancillaryUrl.startsWith("luxeguides://")
                                    || ancillaryUrl.startsWith("mtrip://market_place_article_buenos_aires");

                            if (showAsWebAncillary) {
                                item = new GuideItem();
                                // The literal placeholder '---agency_name---' in the title is
                                // replaced by the agency name, or removed when the name is empty.
                                item.title = title.replace("---agency_name---", agencyName);
                                item.color = accentColor;
                                item.viewType = 13;
                                item.accentColor = accentMainColor;
                                item.symbol = subjectSymbol;
                                // Web items carry the ancillary id in ancillaryId rather than in
                                // id or targetId.
                                item.ancillaryId = ancillaryId;
                                prev = item.addItem(result, prev, section);
                            }

                            continue;
                        }

                        // A row with a positive ancillary id but an empty URL is skipped, rather
                        // than treated as an article category or a subject.
                        if (ancillaryId > 0) continue;

                        // An article-category row is shown only when the category has an article
                        // in the guide's city or PoiFinder finds some POI for it.
                        if (articlecategoryId > 0) {
                            if (findArticleId(articlecategoryId, db) > 0
                                    || PoiFinder.findPois(db, String.valueOf(articlecategoryId), true, false).size() > 0) {

                                // A row that has its own symbol becomes view type 15 with the
                                // guide text accent. A row without one becomes view type 14, with
                                // a symbol chosen by category id and an accent that falls back
                                // only when the colour is 0.
                                if (!StringUtils2.isEmpty(subjectSymbol)) {
                                    item = new GuideItem();
                                    item.title = title;
                                    item.color = accentColor;
                                    item.viewType = 15;
                                    item.accentColor = defaultAccentColor;
                                    item.symbol = subjectSymbol;
                                    item.targetId = articlecategoryId;
                                    prev = item.addItem(result, prev, section);

                                } else {
                                    String symbol;
                                    // A few category ids get fixed symbols when the row has none.
                                    // Any other id keeps the empty subjectSymbol.
                                    switch (articlecategoryId) {
                                        case 20:
                                            symbol = "ä";
                                            break;
                                        case 1:
                                            symbol = "r";
                                            break;
                                        case 24:
                                        case 4:
                                            symbol = "u";
                                            break;
                                        default:
                                            symbol = subjectSymbol;
                                            break;
                                    }

                                    item = new GuideItem();
                                    item.title = title;
                                    item.color = accentColor;
                                    item.viewType = 14;
                                    item.accentColor = (accentColor == 0) ? defaultAccentColor : accentColor;
                                    item.symbol = symbol;
                                    item.targetId = articlecategoryId;
                                    prev = item.addItem(result, prev, section);
                                }
                            }
                        } else {
                            // Coupon subjects need a POI whose operation hours have not ended
                            // before today. Non-coupon items whose specific code is 'upgrade',
                            // compared without regard to case, are never shown. All other subjects
                            // pass straight through.
                            if ("coupon".equalsIgnoreCase(type)) {
                                if (!hasOpenPoiForSubject(subjectId, db)) continue;
                            } else if ("upgrade".equalsIgnoreCase(special)) {
                                continue;
                            }
                            // accent is a constant, so the isEmpty test always takes the parse
                            // path and every plain subject item gets a white accent.
                            final String accent = "#ffffff";
                            item = new GuideItem();
                            item.title = title;
                            // The item colour is 0 when the stored colour is empty, otherwise the
                            // parsed subject colour.
                            item.color = (StringUtils2.isEmpty(accentOfSubject)) ? 0 : accentColor;
                            item.id = subjectId;
                            item.accentColor = (StringUtils2.isEmpty(accent)) ? defaultAccentColor : Color.parseColor
                                    (accent);
                            // Subjects without a stored symbol get DefaultStrings.defaultSymbol.
                            item.symbol = (StringUtils2.isEmpty(subjectSymbol)) ? DefaultStrings.defaultSymbol :
                                    subjectSymbol;
                            item.type = type;
                            // name holds the raw ZSUBJECT.ZNAME, while title holds the translated
                            // name chosen by the query.
                            item.name = getString(c, "ZNAME");
                            prev = item.addItem(result, prev, section);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e, false);
                    }
                }
            }

            // This is called once after all rows, with the last item returned by addItem, or with
            // null when nothing was added.
            GuideItem.finishList(prev, result);

        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            // A failure outside the per-row guard discards any items collected so far and returns
            // null. An empty result gives an empty list instead.
            return null;
        }
        return result;
    }

    /**
     * Returns true when the category id has a row in ZARTICLECATEGORY. The name, colour and symbol
     * columns are selected but never read; only whether a row exists matters. Query errors give
     * false.
     */
    private static boolean hasArticleCategory(final int articlecategoryId, SqlDatabase db) {
        try {
            String languageCode = AppSettings.getLanguageCode(db.context);
            String sql =
                    " SELECT " + localizedName("ARTICLECATEGORYTRANSLATION.zname", "ZARTICLECATEGORY.zname") +
                            ",ZARTICLECATEGORY.zcolor,ZARTICLECATEGORY.zsymbol FROM ZARTICLECATEGORY " +
                            " left join zguide on zguide.zisselected=1 " +
                            languageFilterFor("zarticlecategory.zidmtrip", languageCode) +
                            " WHERE  " +
                            " ZARTICLECATEGORY.zidmtrip=" + articlecategoryId;
            try (Cursor c = db.rawQuery(sql, (String[]) null)) {
                return c != null && c.moveToFirst();
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /**
     * Looks for an article of the category in the selected guide's first 'city'-type region. Only
     * top-level articles qualify, or articles whose parent article has no city. Ids of 0 or less
     * return -1 without querying, and no match or an error also gives -1.
     */
    private static int findArticleId(final int articlecategoryId, SqlDatabase db) {
        if (articlecategoryId <= 0) return -1;
        try {
            String sql = "SELECT ARTICLE.zidmtrip FROM ZARTICLE ARTICLE" +
                    " LEFT JOIN ZARTICLE ARTICLEPARENT ON ARTICLE.ZSUPERARTICLE = ARTICLEPARENT" +
                    ".zidmtrip WHERE  ( ARTICLE.ZARTICLECATEGORY = " + articlecategoryId +
                    " AND ARTICLE.ZCITY = ( select zcity.zidmtrip FROM zguide " +
                    " LEFT JOIN zregiontype ON zregiontype.zsku='city' " +
                    "LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip AND zregiontype.zidmtrip=zcity.zregiontype " +
                    " WHERE zisselected=1" +
                    " LIMIT 1 )" +
                    " AND (  ARTICLE.ZSUPERARTICLE IS NULL OR " +
                    "         ARTICLEPARENT.ZCITY IS NULL OR ARTICLEPARENT.ZCITY<1 " +
                    " )) LIMIT 1";
            try (Cursor c = db.rawQuery(sql, (String[]) null)) {
                // The article id is returned as found. The callers in this class only test it for
                // > 0.
                final int id = (c != null && c.moveToFirst()) ? c.getInt(0) : -1;
                return id;
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            return -1;
        }
    }


    /**
     * Decides whether the country-info JSON has content for a view type. Type 23 needs a non-empty
     * 'vaccinations' array, 21 a 'water' object with 'short', 20 an 'electricity' object with
     * voltage, frequency or plugs, and 22 a 'telephone' object with a calling code or a police,
     * ambulance or fire number. Any other view type, empty text or an empty object gives false.
     */
    private static boolean hasCountryInfoData(int viewType, String info) {
        try {
            if (StringUtils2.isEmpty(info)) {
                return false;
            }
            // new JSONObject throws JSONException on malformed text. The catch logs it and the
            // method returns false.
            JSONObject json = new JSONObject(info);
            if (json.length() <= 0) {
                return false;
            }
            JSONObject sub;
            JSONArray plugs;
            switch (viewType) {
                case 20: {
                    sub = json.optJSONObject("electricity");
                    if (sub != null) {
                        // optString returns '' for a missing key, so an electricity object with
                        // none of the keys and no plugs gives false. For example,
                        // {"electricity":{"plugs":["A"]}} is enough on its own.
                        return !StringUtils2.isEmpty(sub.optString("voltage"))
                                || !StringUtils2.isEmpty(sub.optString("frequency"))
                                || ((plugs = sub.optJSONArray("plugs")) != null && plugs.length() > 0);
                    }
                    // without electricity data the telephone data below decides
                    break;
                }
                case 21: {
                    sub = json.optJSONObject("water");
                    return sub != null && !StringUtils2.isEmpty(sub.optString("short"));
                }
                // Type 22 goes straight to the telephone check after the switch, the same check
                // type 20 uses when the electricity object is missing.
                case 22:
                    break;
                case 23: {
                    JSONArray vaccinations = json.optJSONArray("vaccinations");
                    return vaccinations != null && vaccinations.length() > 0;
                }
                default:
                    return false;
            }
            sub = json.optJSONObject("telephone");
            return sub != null &&
                    (!StringUtils2.isEmpty(sub.optString("calling_code"))
                            || !StringUtils2.isEmpty(sub.optString("police"))
                            || !StringUtils2.isEmpty(sub.optString("ambulance"))
                            || !StringUtils2.isEmpty(sub.optString("fire")));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return false;
    }

    /**
     * VoyageQueries.hasSafetyScores is checked first, so the bounding-box query runs only when
     * that check passes. The result is true when the first row holds a ZSAFETYSCORE rowid greater
     * than 0. Errors give false.
     */
    public static boolean hasSafetyScores(SqlDatabase db) {
        if (!VoyageQueries.hasSafetyScores(db)) return false;
        try {
            final String queryString = buildSafetyScoreQuery();
            try (Cursor cursor = db.rawQuery(queryString, null)) {
                return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        return false;
    }

    /**
     * Returns true when the subject has an active, visible POI in the guide's scope that has a
     * picture name and either no operation-hours end date or one not before the start of today.
     */
    private static boolean hasOpenPoiForSubject(int subjectId, SqlDatabase db) {
        // zendDate is compared with the start of today in seconds since the epoch (milliseconds
        // divided by 1000). An end date earlier today still passes, while one from yesterday does
        // not.
        Date startOfDay = DateUtils.startOfDay(Calendar.getInstance().getTime());
        long startOfDaySeconds = startOfDay.getTime() / 1000;

        String languageCode = AppSettings.getLanguageCode(db.context);

        String join = " left join zguide on zguide.zisselected=1 " +
                "  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +
                " LEFT JOIN zsubject ON zcategory.zsubject=zsubject.zidmtrip " +
                "LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip" +

                languageJoin(languageCode) +
                " LEFT JOIN zpicture ZPICTUREDEFAULT ON ZPOI.zpicture = ZPICTUREDEFAULT.zidmtrip " +
                "  " +
                cityFilter("ZPOI.zcity") + cityAreaFilter("ZPOI.ZCITYAREA");

        // The picture-name expression is built from four picture columns through localizedName.
        // The filter requires it to be non-empty.
        String select = localizedName("PICTUREMTRIP.zimagefilename", "PICTURELOCAL.zimagefilename",
                "PICTURESHARE.zimagefilename", "ZPICTUREDEFAULT.zimagefilename");

        // The CASE narrows rows by the guide's filter mode. With the city-area filter, the POI's
        // area must be the main one or absent. With the city filter, its city must be the main one
        // or absent. Otherwise no extra condition applies.
        String filter = "  (zguide.zidmtrip = city.zguide  or  zpoi.zcity<1  or zpoi.zcity is null )" +
                "   " +
                "  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND (ZOPERATIONHOURS.zendDate >=" + startOfDaySeconds + " OR ZOPERATIONHOURS.zendDate is null)" +
                " AND zsubject.zidmtrip=" + subjectId +
                " AND " + select + "  != '' " +
                " AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN" +
                " (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1) " +
                " else  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN" +
                " (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1) " +
                " else 1==1  END  END) " +
                " LIMIT 1";

        // Only one column is selected and the filter text ends in LIMIT 1, so only the presence of
        // any row matters.
        try (Cursor c = db.query("ZPOI", join,
                new String[]{" zcategory.zidmtrip "},
                filter, null, null, false)) {
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /**
     * Builds SQL whose single column is the rowid of some safety score inside a bounding box. The
     * box is chosen by the guide's filter mode: the main city area's box when the city-area filter
     * is on, the main city's box when the city filter is on, and otherwise the guide's own box.
     * hasSafetyScores reads only the first row.
     */
    public static String buildSafetyScoreQuery() {
        return " SELECT  ( select  ZSAFETYSCORE.rowid  from ZSAFETYSCORE   where  ZSAFETYSCORE.ZLATITUDE BETWEEN ZBOUNDINGBOX.ZMINLATITUDE    AND ZBOUNDINGBOX.ZMAXLATITUDE   AND ZSAFETYSCORE.zlongitude BETWEEN   ZBOUNDINGBOX.ZMINLONGITUDE AND ZBOUNDINGBOX.ZMAXLONGITUDE limit 1  ) " +
                " FROM ZBOUNDINGBOX  " +
                " left join zguide on zguide.zisselected=1 " +

                cityFilter("ZBOUNDINGBOX.ZMODELID") +
                cityAreaFilter("ZBOUNDINGBOX.ZMODELID") +
                " LEFT JOIN ZCITY CITYPARENT ON CITYAREA.zparentregion=CITYPARENT.zidmtrip " +
                " WHERE  ZBOUNDINGBOX.ZMODELID>0 " +
                " AND ( " +
                " CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN" +
                " CITYAREA.zismain=1" +
                " AND ZBOUNDINGBOX.zmodeltype='city_area' AND CITYPARENT.zguide=zguide.zidmtrip  ELSE " +
                " CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN " +
                " CITY.zismain=1" +
                " AND ZBOUNDINGBOX.zmodeltype='city' " +
                " ELSE " +
                " zguide.zidmtrip=ZBOUNDINGBOX.zmodelid AND ZBOUNDINGBOX.zmodeltype='guide'" +
                " END " +
                " end) ";
    }

    /**
     * Finds the subject of a POI that carries the tag for the app's destination. The tag can match
     * the POI by mtrip id or by share id, and the POI must be in one of the selected guide's
     * cities. The mtrip POI's subject is used when it is positive, otherwise the shared POI's.
     * Returns -1 when nothing matches or the query fails.
     */
    public static int getTaggedSubjectId(int tagId, SqlDatabase db) {
        try {
            String line = " SELECT CASE WHEN POIMTRIP.zsubject>0 THEN POIMTRIP.zsubject ELSE POISHARE.zsubject END FROM ZMODELTRAVELTAG" +
                    " " +
                    " left join zguide on zguide.zisselected=1 " +
                    " left join zcity city on city.zguide=zguide.zidmtrip " +
                    " left join zpoi POIMTRIP on ZMODELTRAVELTAG.zmodelid=POIMTRIP.zidmtrip and ZMODELTRAVELTAG" +
                    ".zmodeltype='poi' " +
                    " left join zpoi POISHARE on ZMODELTRAVELTAG.ZMODELIDSHARE=POISHARE.zidshare and ZMODELTRAVELTAG" +
                    ".zmodeltype='poi' " +

                    " WHERE  " +
                    " ZMODELTRAVELTAG.ztag=" + tagId +
                    "  and zmodeltraveltag.zdestinationid= " + AppConfig.getDestinationId(db.context) +
                    " AND (POISHARE.zisactive=1 OR POIMTRIP.zisactive=1) AND (POISHARE.ZHIDDEN!=1 OR POIMTRIP.ZHIDDEN!=1) " +
                    " " +

                    " AND ( city.zidmtrip=POIMTRIP.zcity OR city.zidmtrip=POISHARE.zcity ) " +
                    " LIMIT 1";

            try (Cursor c = db.rawQuery(line, null)) {
                if (c != null && c.moveToFirst()) {
                    // The value can be 0 when neither joined POI has a subject, which callers
                    // testing > 0 treat like no match.
                    final int result = c.getInt(0);
                    return result;
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return -1;
    }

    /**
     * This returns null when the subject has no row or a colour cannot be parsed. A colour stored
     * without its leading '#' gets one, as in loadGuideScreenItems.
     */
    public static SubjectItem loadSubjectItem(int subjectId, SqlDatabase db) {
        try {
            final String languageCode = AppSettings.getLanguageCode(db.context);
            final String join = " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join " +
                    "zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" +
                    languageFilter("zsubject.zidmtrip", languageCode);
            // BASE_COLUMNS must supply the aliases ZA_MAINCOLOR, ZSYMBOL and ZSUBJECT_TRANSLATION
            // that are read below. The subject id is concatenated directly into the selection.
            try (Cursor c = db.query("ZSubject", join, BASE_COLUMNS, "ZSubject.Zidmtrip = " +
                    subjectId, null, null)) {
                if (c != null && c.moveToFirst()) {
                    final Context context = db.context;
                    final SubjectItem item = new SubjectItem();

                    final String mainColorRaw = getString(c, "ZA_MAINCOLOR");
                    final String symbolRaw = getString(c, "ZSYMBOL");
                    // A missing symbol falls back to DefaultStrings.defaultSymbol.
                    item.symbol = StringUtils2.isEmpty(symbolRaw) ? DefaultStrings.defaultSymbol : symbolRaw;
                    item.color = StringUtils2.isEmpty(mainColorRaw) ? 0
                            : Color.parseColor(mainColorRaw.startsWith("#") ? mainColorRaw : "#" + mainColorRaw);
                    // Unlike the list loaders, this method puts the stored colour in color and
                    // fixes the accent to white.
                    item.accentColor = Color.WHITE;

                    item.subjectId = subjectId;
                    // This id gets the localized Accommodation string as its title instead of the
                    // translated subject name.
                    if (subjectId == 900000) {
                        item.title = context.getString(R.string.Accommodation);
                    } else {
                        item.title = getString(c, "ZSUBJECT_TRANSLATION");
                    }
                    return item;
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return null;
    }

	/**
	 * Wraps each row of CursorQueries.subjectCursor in a SubjectListEntry, with the show-on-map
	 * flag set from ZSHOW_ON_MAP == 1. The cursor must provide ZA_MAINCOLOR, ZSYMBOL,
	 * ZSUBJECT_TRANSLATION, ZSUBJECT_ZIDMTRIP and ZSHOW_ON_MAP. An error in one row skips only
	 * that row, and the list is never null.
	 */
	public static ArrayList<SubjectListEntry> loadMapSubjects(SqlDatabase db) {
        final ArrayList<SubjectListEntry> result = new ArrayList<>();
        try (Cursor c = CursorQueries.subjectCursor(db)) {
            while (c != null && c.moveToNext()) {
                try {
                    final String mainColorRaw = getString(c, "ZA_MAINCOLOR");
                    final String symbolRaw = getString(c, "ZSYMBOL");
                    final SubjectItem subjectItem = new SubjectItem();

                    subjectItem.symbol = StringUtils2.isEmpty(symbolRaw) ? DefaultStrings.defaultSymbol : symbolRaw;
                    subjectItem.title = getString(c, "ZSUBJECT_TRANSLATION");
                    subjectItem.subjectId = getInt(c, "ZSUBJECT_ZIDMTRIP");
                    subjectItem.color = 0;
                    // A colour that is missing or fails to parse is logged and leaves accentColor
                    // at 0, but the entry is still added.
                    try {
                        subjectItem.accentColor = Color.parseColor(mainColorRaw.startsWith("#") ? mainColorRaw : "#" + mainColorRaw);
                    } catch (Exception e) {
                        ErrorLogger.log(e, false);
                    }
                    final boolean showOnMap = getInt(c, "ZSHOW_ON_MAP") == 1;
                    result.add(new SubjectListEntry(subjectItem, showOnMap));
                } catch (Exception ex) {
                    ErrorLogger.log(ex, false);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        return result;
	}

    /**
     * Returns an open cursor that the caller must close, or null on error. Rows are active
     * subjects on the selected guide's screen, other than advertising and free_text, that have an
     * active, visible POI inside the map-radius box around the position. Rows are ordered by
     * configured position. When no box can be computed, the position test is dropped and any
     * active POI counts.
     */
    public static Cursor querySubjectsInBounds(org.mapsforge.a.a.a_2 position, SqlDatabase db) {
        try {
            final BoundingBox box = DistanceCalculator.getBoundingBox(position,
                    SessionCache.getInstance(db.context).mapRadius);
            // The box bounds are concatenated as numbers into the BETWEEN clauses. For example,
            // minLatitude 48.8 and maxLatitude 48.9 produce 'BETWEEN 48.8 AND 48.9'.
            final String hasPoiInBox = " (select z_pk FROM ZPOI WHERE " +
                    " ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND zsubject.zisactive=1" +
                    (box != null
                            ? " AND (  (ZPOI.ZLATITUDE BETWEEN " + box.minLatitude + " AND " + box.maxLatitude +
                            " AND ZPOI.zlongitude BETWEEN " + box.minLongitude + " AND " + box.maxLongitude + ") )"
                            : "") +
                    " LIMIT 1 ) >0 ";
            // ZCATEGORY_COUNT counts distinct categories over all of the subject's active, visible
            // POIs, not only those inside the box.
            return db.rawQuery(" SELECT " + joinColumns(BASE_COLUMNS) +
                    ",  (select count( distinct zcategory.zidmtrip) FROM ZPOI" +
                    " LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY" +
                    " WHERE  ZPOI.zsubject= zsubject.zidmtrip AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1) AS ZCATEGORY_COUNT" +
                    " FROM ZGUIDESCREENITEM  LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject " +
                    " left join zguide on zguide.zisselected=1 " +
                    languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                    subjectConfigJoin("zsubject.zidmtrip") +
                    " WHERE  ZGUIDESCREENITEM.ZSCREENITEMCONF= zguide.ZSCREENITEMCONF AND zsubject.zisactive=1" +
                    " AND (zsubject.ztype != 'advertising' AND zsubject.ztype != 'free_text' ) AND " +
                    hasPoiInBox + " order by ZSUBJECTCONFITEM.ZPOSITION asc ", null);
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * Works like querySubjectsInBounds, but starts from the subjects configured for the guide,
     * requires the box, and ignores the POI whose pk is poiPk. A subject therefore counts only if
     * another of its POIs lies nearby in a guide city. Returns null when the box cannot be
     * computed or on error; otherwise the caller owns and must close the cursor.
     */
    public static Cursor querySubjectsNearPoi(org.mapsforge.a.a.a_2 position, int poiPk, SqlDatabase db) {
        try {
            final BoundingBox box = DistanceCalculator.getBoundingBox(position,
                    SessionCache.getInstance(db.context).mapRadius);
            if (box == null) {
                return null;
            }
            final String inBox = " (ZPOI.ZLATITUDE BETWEEN " + box.minLatitude + " AND " + box.maxLatitude +
                    " AND ZPOI.zlongitude BETWEEN " + box.minLongitude + " AND " + box.maxLongitude + ")";
            final String hasOtherPoiInBox = " (select z_pk FROM ZPOI WHERE  zpoi.zcity=city.zidmtrip AND ZPOI.z_pk!=" + poiPk +
                    " AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND zsubject=zsubject.zidmtrip AND zsubject.zisactive=1" +
                    " AND ( " + inBox + " ) LIMIT 1 ) >0 ";
            // The category count here includes only POIs in the joined guide city. GROUP BY
            // collapses the rows that several guide cities produce into one row per subject.
            return db.rawQuery(" SELECT " + joinColumns(BASE_COLUMNS) +
                    ",  (select count( distinct zcategory.zidmtrip) FROM ZPOI" +
                    " LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY" +
                    " WHERE  zpoi.zcity=city.zidmtrip AND ZPOI.zsubject= zsubject.zidmtrip AND ZPOI.ZISACTIVE=1" +
                    " AND ifnull(zpoi.ZHIDDEN,0) !=1 ) AS ZCATEGORY_COUNT" +
                    " FROM ZSubject  left join zguide on zguide.zisselected=1 " +
                    " left join zcity city on city.zguide=zguide.zidmtrip " +
                    languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                    subjectConfigJoin("zsubject.zidmtrip") +
                    " WHERE  ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  AND zsubject.zisactive=1" +
                    " AND (zsubject.ztype != 'advertising' AND zsubject.ztype != 'free_text' ) AND " +
                    hasOtherPoiInBox + " group by ZSubject.zidmtrip order by ZSUBJECTCONFITEM.ZPOSITION asc", null);
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * Returns a cursor of the selected guide's screen items whose subject is of type general, tour
     * or accommodation. Each item must also have a specific code, an article category, an active
     * ancillary, or a POI in the guide's scope with a positive geofence position. The caller
     * closes the cursor; null on error.
     */
    public static Cursor queryGeofenceSubjects(SqlDatabase db) {
        try {
            return db.query("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1 " +
                            " LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject " +
                            languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                            subjectConfigJoin("zsubject.zidmtrip") +
                            " LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.ZIDMTRIP " +
                            " left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip ",
                    withColumns(BASE_COLUMNS, "ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY",
                            "ZSUBJECT.ZISSELECTEDBYUSER AS ZIS_SELECTED_BY_USER"),
                    "ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF" +
                            " AND (ZSubject.ztype = 'general' OR ZSubject.ztype = 'tour' OR ZSubject.ztype = 'accommodation' )" +
                            " AND (  zguidescreenitem.zspecific not null" +
                            " OR ZGUIDESCREENITEM.zarticlecategory>0" +
                            " OR ( ZGUIDESCREENITEM.ZANCILLARY>0 AND zancillary.zisactive=1 )" +
                            " OR (  ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN " +
                            " (select ZPOI.z_pk FROM ZPOI LEFT JOIN ZCITY CITYAREA ON CITYAREA.zidmtrip=ZPOI.zcityarea" +
                            " WHERE  CITYAREA.zparentregion=CITYGUIDE.zidmtrip " +
                            " AND zsubject.zisactive=1 AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.zcity=CITYGUIDE.zidmtrip " +
                            " AND ZPOI.ZGEOFENCE_POSITION>0 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                            " AND (  CITYAREA.zismain=1 OR ZPOI.ZCITYAREA<1 OR ZPOI.ZCITYAREA is null) LIMIT 1  )>0 " +
                            " ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN " +
                            " (select ZPOI.z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip " +
                            " AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZGEOFENCE_POSITION>0 AND ZPOI.zisactive=1" +
                            " AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zisactive=1" +
                            " AND (CITYGUIDE.zismain=1 OR ZPOI.ZCITY<1 OR ZPOI.ZCITY is null) LIMIT 1 )>0 " +
                            " ELSE  (select z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip " +
                            " AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZGEOFENCE_POSITION>0 AND ZPOI.zisactive=1" +
                            " AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1 ) >0 " +
                            " END  END)  ) )",
                    null, " ZGUIDESCREENITEM.ZPOSITION asc ");
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * Returns a cursor of the selected guide's active screen subjects, excluding the event,
     * accommodation and practical_info types, and keeping subjects whose linked ancillary is
     * active or that have none. Sorting on 'ZPOSITION IS NULL' first puts unpositioned rows last;
     * ties are ordered by position and then name. Null on error.
     */
    public static Cursor queryScreenSubjects(SqlDatabase db) {
        try {
            return db.query("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1 " +
                            " LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject" +
                            " LEFT JOIN ZANCILLARY ANCILLARYSUBJECT ON ZSUBJECT.ZANCILLARY=ANCILLARYSUBJECT.zidmtrip " +
                            languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                            subjectConfigJoin("zsubject.zidmtrip"),
                    withColumns(BASE_COLUMNS, "ZSUBJECT.ZAGEOFENCEACTIVE AS ZAGEOFENCEACTIVE"),
                    "ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF" +
                            " AND zsubject.ztype not in ('event','accommodation','practical_info') " +
                            " AND zsubject.zisactive=1 " +
                            " AND ( ANCILLARYSUBJECT.zisactive=1 AND zsubject.zancillary>0 OR zsubject.zancillary is null OR zsubject.zancillary<1) ",
                    null, "ZSUBJECTCONFITEM.ZPOSITION IS NULL, ZSUBJECTCONFITEM.ZPOSITION asc , ZSubject.ZNAME asc ");
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * Returns a cursor of active subjects of the given type in the selected guide that have an
     * active, visible POI in a guide city. These are united with subjects that have an article in
     * the guide together with either such a POI or a non-empty localized description. The type is
     * bound to the ? placeholder in each UNION half, so the argument array repeats it. Null on
     * error.
     */
    public static Cursor querySubjectsOfType(String type, SqlDatabase db) {
        try {
            final String languageCode = AppSettings.getLanguageCode(db.context);
            return db.rawQuery(" SELECT " + joinColumns(SUBJECT_TYPE_COLUMNS) +
                    " ,ZSUBJECTCONFITEM.ZPOSITION AS ZPOSITION FROM zsubject" +
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" +
                    " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" +
                    " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip " +
                    languageFilter("zsubject.zidmtrip", languageCode) +
                    " WHERE  zsubject.zisactive=1  AND zsubject.ztype=?" +
                    "  AND zguide.zisselected=1  AND zpoi.zsubject=zsubject.zidmtrip " +
                    " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                    " UNION  SELECT " + joinColumns(SUBJECT_TYPE_COLUMNS) +
                    " ,ZSUBJECTCONFITEM.ZPOSITION AS ZPOSITION FROM zsubject" +
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" +
                    " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" +
                    " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                    " left join ZARTICLE on zarticle.zguide=zguide.zidmtrip " +
                    languageFilter("zsubject.zidmtrip", languageCode) + descriptionJoin(languageCode) +
                    " WHERE  zsubject.zisactive=1  AND zsubject.ztype=?" +
                    " AND zguide.zisselected=1  AND ZARTICLE.zsubject=zsubject.zidmtrip " +
                    " and ((SELECT ZPOI.z_pk FROM ZPOI WHERE ZPOI.zsubject= ZSUBJECT_ZIDMTRIP AND zpoi.zcity=city.zidmtrip " +
                    " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1)>0" +
                    " or ( SELECT zdescription.ZTEXTHTML FROM zarticle " +
                    " WHERE zguide.zidmtrip=zarticle.zguide AND zarticle.zsubject=ZSUBJECT_ZIDMTRIP" +
                    " AND ifnull( zdescription.ZTEXTHTML , '') != '' LIMIT 1 ) != '' ) " +
                    " GROUP BY zsubject.zidmtrip order by ZSUBJECTCONFITEM.ZPOSITION asc ",
                    new String[]{type, type});
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * Returns a cursor of active subjects configured for the selected guide with ZSHOW_ON_MAP = 1.
     * The columns use the same aliases that loadMapSubjects reads. Null on error.
     */
    public static Cursor queryMapSubjects(SqlDatabase db) {
        try {
            return db.query("ZSubject",
                    " left join zguide on zguide.zisselected=1 " +
                            languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                            subjectConfigJoin("zsubject.zidmtrip"),
                    new String[]{"ZSubject.zidmtrip AS ZSUBJECT_ZIDMTRIP",
                            localizedName("SUBJECTTRANSLATION.ZNAME", "zsubject.zname") + " AS ZSUBJECT_TRANSLATION",
                            "ZSubject.ZCOLOR AS ZA_MAINCOLOR", "ZSubject.ZSYMBOL AS ZSYMBOL",
                            "ZSUBJECTCONFITEM.ZSHOW_ON_MAP AS ZSHOW_ON_MAP"},
                    "zsubject.zisactive=1 and ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF AND ZSUBJECTCONFITEM.ZSHOW_ON_MAP=1 ",
                    null, null);
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * Updates the show-on-map flag on the subject's configuration row for the selected guide and
     * reports whether any row changed. Negative ids return false without writing, and failures are
     * logged and also give false.
     */
    public static boolean setShowOnMap(SqlDatabase db, int subjectId, boolean show) {
        boolean updated = false;
        if (subjectId < 0) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            // The flag is stored as the text '1' or '0'; the readers in this class compare the
            // column with 1.
            values.put("ZSHOW_ON_MAP", show ? "1" : "0");
            // The configuration row is matched through the selected guide's zsubjectconf, so
            // settings for the same subject in other configurations are left untouched.
            if (db.update("ZSUBJECTCONFITEM",
                    "ZSUBJECT=" + subjectId +
                            " AND zsubjectconf=(select zsubjectconf from zguide WHERE  zisselected=1 limit 1) ", values) > 0) {
                updated = true;
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return updated;
    }

    /**
     * Builds the map filter list. Three fixed entries come from one summary query (on my way,
     * favourites, near my accommodation), followed by the current period's subjects from
     * addPeriodSubjects. The fixed entries appear only when the summary query returns a row, while
     * the period subjects are appended even when it returns none. If the summary query itself
     * throws, the error is logged and the list may be empty.
     */
    public static ArrayList<SubjectListEntry> loadMapFilters(SqlDatabase db) {
        final ArrayList<SubjectListEntry> result = new ArrayList<>();
        new Profiler();
        // %s is replaced by the comparison of the trip period positions
        final String nearbyPoiQuery = " SELECT ZPOI.z_pk FROM ZPOI" +
                " LEFT JOIN ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.zsubject=ZPOI.zsubject" +
                " LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=ZPERIODTYPESUBJECT.zperiodtype" +
                " INNER JOIN (  SELECT (ZPOI.zlatitude- 0.005) AS latmin ,(ZPOI.zlatitude+0.005) AS latmax," +
                "(ZPOI.zlongitude- 0.005) AS lonmin ,(ZPOI.zlongitude+0.005) AS lonmax" +
                " FROM zvisit  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype " +
                " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip" +
                " LEFT JOIN ZPOI ON ZPOI.zidmtrip=ZVISIT.zpoi " +
                " WHERE  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND ZPOI.zisactive=1 " +
                " AND zvisit.ztrip=ztrip.z_pk  AND zpoi.zcity=CITY.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) " +
                " AND zperiodtype.ZISACCOMMODATION!=1 AND ZPERIODTYPECONFITEM.zposition %s ZPERIODTYPECONFITEM_MT.zposition" +
                " UNION  SELECT (ZPOI.zlatitude- 0.005) AS latmin ,(ZPOI.zlatitude+0.005) AS latmax," +
                "(ZPOI.zlongitude- 0.005) AS lonmin ,(ZPOI.zlongitude+0.005) AS lonmax" +
                " FROM zvisit  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype " +
                " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip" +
                " LEFT JOIN ZPOI ON ZPOI.zidshare=ZVISIT.zpoiidshare " +
                " WHERE  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND ZPOI.zisactive=1 " +
                " AND zvisit.ztrip=ztrip.z_pk  AND zpoi.zcity=CITY.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) " +
                " AND zperiodtype.ZISACCOMMODATION!=1 AND ZPERIODTYPECONFITEM.zposition %s ZPERIODTYPECONFITEM_MT.zposition " +
                " UNION  SELECT (ZPOI.zlatitude- 0.005) AS latmin ,(ZPOI.zlatitude+0.005) AS latmax," +
                "(ZPOI.zlongitude- 0.005) AS lonmin ,(ZPOI.zlongitude+0.005) AS lonmax" +
                " FROM zvisit  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype " +
                " LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip" +
                " LEFT JOIN ZPOI ON ZPOI.zidlocal=ZVISIT.zpoiidlocal " +
                " WHERE  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND ZPOI.zisactive=1 " +
                " AND zvisit.ztrip=ztrip.z_pk  AND zpoi.zcity=CITY.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) " +
                " AND zperiodtype.ZISACCOMMODATION!=1 AND ZPERIODTYPECONFITEM.zposition %s ZPERIODTYPECONFITEM_MT.zposition )" +
                " WHERE  ZPOI.zisactive=1 AND zpoi.zcity=city.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) " +
                " AND (  ZPOI.ZLATITUDE BETWEEN latmin AND latmax  AND ZPOI.zlongitude BETWEEN lonmin AND lonmax )";
        try {
            // TOP_POI_PK formats the template with '>' and BOTTOM_POI_PK with '<'. Each looks for
            // a POI in the guide's 'city' region within 0.005 degrees of a POI visited today in a
            // later or earlier non-accommodation period, by config position against the trip's
            // current period. A visited POI at latitude 48.850 gives a band from 48.845 to 48.855.
            // Each format call passes three operators, one for each UNION arm, and the arms match
            // the visit's POI by mtrip id, share id and local id.
            final String line = " SELECT ( SELECT ZPOI.z_pk FROM ZPOI " +
                    " WHERE  zpoi.zcity=city.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                    " AND ZPOI.zfavorite=1 LIMIT 1 ) AS FAV_COUNT, (" +
                    String.format(nearbyPoiQuery, ">", ">", ">") + " LIMIT 1 ) AS TOP_POI_PK , (" +
                    String.format(nearbyPoiQuery, "<", "<", "<") + " LIMIT 1 ) AS BOTTOM_POI_PK , " +
                    "( SELECT zvisit.z_pk FROM zvisit " +
                    " LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype" +
                    " LEFT JOIN ZPOI ON  ZVISIT.ztrip = ztrip.z_pk " +
                    "   AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                    " and  case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
                    " else  case when ZVISIT.zpoiidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare " +
                    " else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end  end " +
                    " WHERE  zvisit.ztrip=ztrip.z_pk  AND zperiodtype.ZISACCOMMODATION=1 " +
                    " AND zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER " +
                    " AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) ORDER BY zvisit.zdaynumber ) AS HAS_STARTING_POINT" +
                    " from zguide left join ztrip on ztrip.zismain=1" +
                    " AND (ztrip.zistemplate!=1 or ifnull(ztrip.zistemplate,'')='') " +
                    " LEFT JOIN ZPERIODTYPECONFITEM ZPERIODTYPECONFITEM_MT ON ZPERIODTYPECONFITEM_MT.ZPERIODTYPE=ZTRIP.ZCURRENTPERIOD" +
                    " AND zguide.ZPERIODTYPECONF=ZPERIODTYPECONFITEM_MT.ZPERIODTYPECONF " +
                    " left join zregiontype CITYREGIONTYPE on CITYREGIONTYPE.zsku='city'" +
                    " left join zcity city on city.zguide=zguide.zidmtrip" +
                    " where  zguide.zisselected=1  AND CITY.ZREGIONTYPE = CITYREGIONTYPE.ZIDMTRIP ";
            // HAS_STARTING_POINT is the pk of a visit today in an accommodation period. Its POI is
            // resolved by mtrip id, else share id, else local id, and must have non-zero
            // coordinates. The outer query uses the main trip only when it is not a template, and
            // the selected guide's 'city'-type region.
            try (Cursor c = db.rawQuery(line, null)) {
                if (c != null && c.moveToFirst()) {
                    // On my way is enabled only when both a later and an earlier nearby POI exist.
                    result.add(new SubjectListEntry(12111111, "5", db.context.getString(R.string.on_my_way),
                            getInt(c, "TOP_POI_PK") > 0 && getInt(c, "BOTTOM_POI_PK") > 0));
                    // FAV_COUNT holds a favourite POI pk rather than a count, so any positive pk
                    // enables the favourites entry.
                    result.add(new SubjectListEntry(12111113, "9", db.context.getString(R.string.Favorites),
                            getInt(c, "FAV_COUNT") > 0));
                    // The near-my-accommodation entry is built in code with a fixed colour, symbol
                    // and id. It is enabled only when the session's accommodationEnabled flag is
                    // set and a starting point exists today.
                    final SubjectItem accommodation = new SubjectItem();
                    accommodation.color = 0;
                    accommodation.accentColor = NetworkUtils.parseColor("#454545", 0);
                    accommodation.symbol = "J";
                    accommodation.subjectId = 904320;
                    accommodation.title = db.context.getString(R.string.near_my_accommodation);
                    result.add(new SubjectListEntry(false, accommodation,
                            SessionCache.getInstance(db.context).accommodationEnabled
                                    && getInt(c, "HAS_STARTING_POINT") > 0));
                }
                // The period subjects are always appended after the fixed entries, within the same
                // try.
                addPeriodSubjects(db, result);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return result;
    }

    /**
     * Appends, in configured position order, each subject of the selected guide that is linked to
     * the main trip's current period type and has an active, visible POI in one of the guide's
     * cities. Every entry is created with true as its flag. An error stops the loop and is logged,
     * and entries already added stay in the list.
     */
    private static void addPeriodSubjects(SqlDatabase db, ArrayList<SubjectListEntry> result) {
        new Profiler();
        final String line = " SELECT zsubject.zidmtrip,ZSUBJECTCONFITEM.zposition  ,( " +
                localizedName("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname") +
                " ) AS ZSUBJECT_TRANSLATION  ,zsubject.zcolor AS ZA_MAINCOLOR ,ZSUBJECT.ZSYMBOL AS ZSYMBOL" +
                " ,ZSUBJECT.zidmtrip AS ZSUBJECT_ZIDMTRIP FROM zguide " +
                " LEFT JOIN ztrip on ztrip.zismain=1 " +
                " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF " +
                " LEFT JOIN zsubject ON zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                " LEFT JOIN ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.ZSUBJECT=zsubject.zidmtrip " +
                " LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=ZPERIODTYPESUBJECT.ZPERIODTYpe " +
                languageFilter("ZSubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                " WHERE  ZGUIDE.ZISSELECTED=1  AND ZPERIODTYPE.zidmtrip=ztrip.zcurrentperiod " +
                " AND ( select zpoi.z_pk  FROM zpoi  LEFT JOIN zcity ON zcity.zidmtrip=zpoi.zcity " +
                " WHERE  zsubject.zisactive=1 AND zcity.zguide=zguide.zidmtrip " +
                " AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " LIMIT 1 ) >0  order by  ZSUBJECTCONFITEM.zposition asc ";
        try (Cursor c = db.rawQuery(line, null)) {
            while (c != null && c.moveToNext()) {
                final SubjectItem item = new SubjectItem();
                item.color = 0;
                item.accentColor = NetworkUtils.parseColor(getString(c, "ZA_MAINCOLOR"), 0);
                item.symbol = getString(c, "ZSYMBOL");
                item.subjectId = getInt(c, "ZSUBJECT_ZIDMTRIP");
                item.title = getString(c, "ZSUBJECT_TRANSLATION");
                result.add(new SubjectListEntry(item, true));
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
    }

    /**
     * Mode 1 queries ZSubject directly and excludes the advertising and free_text types. Other
     * modes start from the screen items and apply typeFilter. In each mode a row needs an active,
     * visible POI in a guide city, limited to the main city when the guide's city filter is on.
     * The caller closes the cursor; null on error.
     */
    public static Cursor querySubjectsForMode(int mode, SqlDatabase db) {
        try {
            if (mode == 1) {
                return db.query("ZSubject",
                        " left join zguide on zguide.zisselected=1 " +
                                " left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip " +
                                " and case when zguide.ZHASCITYFILTER=1 then CITYGUIDE.zismain=1 else 1==1 end " +
                                subjectConfigJoin("zsubject.zidmtrip"),
                        new String[]{"ZSubject.zidmtrip as ZSUBJECT_ZIDMTRIP", "ZSubject.ZCOLOR as ZA_MAINCOLOR",
                                "ZSubject.ZSYMBOL as ZSYMBOL", "ZSubject.ZTYPE as ZTYPE"},
                        "zsubject.zisactive=1 and (ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'free_text' )" +
                                " AND " +
                                " ( select z_pk  FROM ZPOI  WHERE ZPOI.zcity=CITYGUIDE.zidmtrip " +
                                " AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.zisactive=1 " +
                                " AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1) >0",
                        null, " ZSUBJECTCONFITEM.ZPOSITION asc ");
            }
            // Mode 2 excludes coupon, advertising, activity, tour, practical_info and free_text.
            // Mode 3 excludes advertising, coupon and free_text. Only these two modes have a
            // filter defined here.
            final String typeFilter = mode == 2
                    ? "( ZSubject.ztype != 'coupon' AND ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'activity'" +
                    " AND ZSubject.ztype != 'tour' AND ZSubject.ztype != 'practical_info' AND ZSubject.ztype != 'free_text' )"
                    : mode == 3
                    ? "(ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'coupon' AND ZSubject.ztype != 'free_text' )"
                    : null;
            // The subject is joined with zisactive=1 in the ON clause. An inactive subject
            // therefore leaves null subject columns, the POI subquery then finds no match, and the
            // row is dropped.
            return db.query("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1 " +
                            " left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip " +
                            " and case when zguide.ZHASCITYFILTER=1 then CITYGUIDE.zismain=1 else 1==1 end " +
                            " LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject AND zsubject.zisactive=1 " +
                            languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                            " LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.ZIDMTRIP " +
                            subjectConfigJoin("zsubject.zidmtrip") +
                            " AND ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF ",
                    withColumns(BASE_COLUMNS, "ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY"),
                    " ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF AND " + typeFilter +
                            " AND  ( select z_pk  FROM ZPOI  WHERE ZPOI.zcity=CITYGUIDE.zidmtrip " +
                            " AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.zisactive=1 " +
                            " AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1) >0",
                    null, " ZGUIDESCREENITEM.ZPOSITION asc ");
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * This uses the limited form of queryFavoriteSubjects, whose filter ends in 'limit 2', so true
     * means more than one screen subject has a favourite POI in scope. A null cursor or an error
     * gives false.
     */
    public static boolean hasSeveralFavoriteSubjects(SqlDatabase db) {
        try (Cursor c = queryFavoriteSubjects(true, db)) {
            return c != null && c.getCount() > 1;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /**
     * Returns a cursor of the selected guide's active screen subjects that have a favourite POI in
     * scope: the main city area when that filter is on, else the main city, else any guide city.
     * limitToTwo appends 'limit 2' to the filter in place of the position ordering, as
     * hasSeveralFavoriteSubjects uses it. Null on error.
     */
    public static Cursor queryFavoriteSubjects(boolean limitToTwo, SqlDatabase db) {
        try {
            return db.query("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1 " +
                            " LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject" +
                            " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.zsubject=zsubject.zidmtrip " +
                            languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                            " LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.ZIDMTRIP " +
                            " left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip ",
                    withColumns(BASE_COLUMNS, "ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY",
                            "ZSUBJECT.ZISSELECTEDBYUSER AS ZIS_SELECTED_BY_USER"),
                    "ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF AND zsubject.zisactive=1 AND " +
                            " ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN " +
                            " (select ZPOI.z_pk FROM ZPOI LEFT JOIN ZCITY CITYAREA ON CITYAREA.zidmtrip=ZPOI.zcityarea" +
                            " WHERE  CITYAREA.zparentregion=CITYGUIDE.zidmtrip " +
                            " AND zsubject.zisactive=1 AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.zcity=CITYGUIDE.zidmtrip " +
                            " AND ZPOI.ZFAVORITE=1 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                            " AND (  CITYAREA.zismain=1 OR ZPOI.ZCITYAREA<1 OR ZPOI.ZCITYAREA is null) LIMIT 1  )>0 " +
                            " ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN " +
                            " (select ZPOI.z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip " +
                            " AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZFAVORITE=1 AND ZPOI.zisactive=1" +
                            " AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zisactive=1" +
                            " AND (CITYGUIDE.zismain=1 OR ZPOI.ZCITY<1 OR ZPOI.ZCITY is null) LIMIT 1 )>0 " +
                            " ELSE  (select z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip " +
                            " AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZFAVORITE=1 AND ZPOI.zisactive=1" +
                            " AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1 ) >0 " +
                            " END  END) " +
                            (limitToTwo ? " limit 2 " : " order by ZGUIDESCREENITEM.ZPOSITION asc "),
                    null, null);
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return null;
        }
    }

    /**
     * Resolves the default sort key for the subject. It uses the default item of the subject's own
     * sort-key configuration when that item has a positive id, and otherwise the default item of
     * the selected guide's configuration. It returns the first row's key; a row whose key is null
     * returns null. With no row or on failure the result is 'popularityRank'.
     */
    public static String getDefaultSortKey(SqlDatabase db, int subjectId) {
        try {
            final String line = " SELECT distinct zsortkey.zsortkey FROM ZSORTKEYCONFITEM " +
                    " LEFT JOIN zguide ON zguide.zisselected=1 " +
                    " LEFT JOIN ZSORTKEYCONFITEM SORTKEYCONFITEMDEFAULT ON SORTKEYCONFITEMDEFAULT.ZSORTKEYCONF=zguide.ZSORTKEYCONF" +
                    " AND SORTKEYCONFITEMDEFAULT.ZDEFAULTKEY=1 " +
                    " LEFT JOIN zsubject ON zsubject.zidmtrip=" + subjectId +
                    " LEFT JOIN ZSORTKEYCONFITEM SUBJECTSORTKEYCONFITEM ON SUBJECTSORTKEYCONFITEM.ZSORTKEYCONF=zsubject.ZSORTKEYCONF" +
                    " AND SUBJECTSORTKEYCONFITEM.ZDEFAULTKEY=1 " +
                    " LEFT JOIN zsortkey ON CASE WHEN SUBJECTSORTKEYCONFITEM.ZIDMTRIP<1" +
                    " OR ifnull( SUBJECTSORTKEYCONFITEM.ZIDMTRIP , '') = ''" +
                    " THEN zsortkey.zidmtrip=SORTKEYCONFITEMDEFAULT.ZSORTKEY" +
                    " ELSE zsortkey.zidmtrip=SUBJECTSORTKEYCONFITEM.ZSORTKEY END ";
            try (Cursor c = db.rawQuery(line, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return "popularityRank";
    }

    /**
     * Returns a cursor with each sort key's id, translated name, key, has_cityarea and ascending
     * flag, or null when there are none or on error. The 'cityArea.name' key is kept only when a
     * suitable POI with a city area exists; other keys need no such check.
     */
    public static Cursor querySortKeys(SqlDatabase db, int subjectId) {
        try {
            final String languageCode = AppSettings.getLanguageCode(db.context);
            Cursor cursor;
            // Ids of 0 or less use the selected guide's sort-key configuration, and has_cityarea
            // looks at any POI in a guide city that has a city area.
            if (subjectId <= 0) {
                cursor = db.rawQuery(" SELECT zsortkey.zidmtrip, " +
                        localizedName("SORTKEYTRANSLATION.zname", "zsortkey.zname") +
                        "ZCATEGORY_ZNAME,zsortkey.zsortkey  ,  ( " +
                        "           SELECT zpoi.z_pk " +
                        "             FROM zpoi " +
                        "        LEFT JOIN " +
                        "       zcity city ON city.zguide = zguide.zidmtrip " +
                        "                   LEFT JOIN " +
                        "                  zregiontype CITYAREAregiontype ON CITYAREAregiontype.zsku = 'city_area' " +
                        "                  LEFT JOIN " +
                        "                  ZCITY CITYAREA ON CITYAREA.zidmtrip = zpoi.zcityarea AND " +
                        "                                     CITYAREA.ZREGIONTYPE = CITYAREAregiontype.ZIDMTRIP " +
                        "            WHERE city.zidmtrip = zpoi.zcity AND " +
                        "                   zpoi.zcityarea > 0 AND " +
                        "                   CITYAREA.zidmtrip > 0 " +
                        "            LIMIT 1 " +
                        "       ) " +
                        "       AS has_cityarea  ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND " +
                        "  from zguide LEFT JOIN " +
                        "       ZSORTKEYCONFITEM ON  ZSORTKEYCONFITEM.ZSORTKEYCONF = zguide.ZSORTKEYCONF " +
                        "    LEFT JOIN " +
                        "       zsortkey ON zsortkey.zidmtrip = ZSORTKEYCONFITEM.zsortkey " +
                        "  LEFT JOIN " +
                        "       ZTRANSLATION SORTKEYTRANSLATION ON SORTKEYTRANSLATION.ZMODELTYPE = 'sort_key' AND " +
                        "                                           ZSORTKEY.zidmtrip = SORTKEYTRANSLATION.ZMODELID AND " +
                        "                                           SORTKEYTRANSLATION.zlanguage =  '" + languageCode +
                        "' where zguide.zisselected = 1 " +
                        " AND  CASE WHEN zsortkey.zsortkey='cityArea.name' THEN has_cityarea>0 else 1==1 END " +
                        " order by ZCATEGORY_ZNAME", null);
            } else if (subjectId == 900001) {
                // Id 900001 uses the same guide-wide query, except that has_cityarea considers
                // favourite POIs only.
                cursor = db.rawQuery(" SELECT zsortkey.zidmtrip, " +
                        localizedName("SORTKEYTRANSLATION.zname", "zsortkey.zname") +
                        "ZCATEGORY_ZNAME,zsortkey.zsortkey  ,  ( " +
                        "           SELECT zpoi.z_pk " +
                        "             FROM zpoi " +
                        "        LEFT JOIN " +
                        "       zcity city ON city.zguide = zguide.zidmtrip " +
                        "                   LEFT JOIN " +
                        "                  zregiontype CITYAREAregiontype ON CITYAREAregiontype.zsku = 'city_area' " +
                        "                  LEFT JOIN " +
                        "                  ZCITY CITYAREA ON CITYAREA.zidmtrip = zpoi.zcityarea AND " +
                        "                                     CITYAREA.ZREGIONTYPE = CITYAREAregiontype.ZIDMTRIP " +
                        "            WHERE city.zidmtrip = zpoi.zcity AND " +
                        "                   zpoi.zfavorite=1 AND " +
                        "                   zpoi.zcityarea > 0 AND " +
                        "                   CITYAREA.zidmtrip > 0 " +
                        "            LIMIT 1 " +
                        "       ) " +
                        "       AS has_cityarea  ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND " +
                        "  from zguide LEFT JOIN " +
                        "       ZSORTKEYCONFITEM ON  ZSORTKEYCONFITEM.ZSORTKEYCONF = zguide.ZSORTKEYCONF " +
                        "    LEFT JOIN " +
                        "       zsortkey ON zsortkey.zidmtrip = ZSORTKEYCONFITEM.zsortkey " +
                        "  LEFT JOIN " +
                        "       ZTRANSLATION SORTKEYTRANSLATION ON SORTKEYTRANSLATION.ZMODELTYPE = 'sort_key' AND " +
                        "                                           ZSORTKEY.zidmtrip = SORTKEYTRANSLATION.ZMODELID AND " +
                        "                                           SORTKEYTRANSLATION.zlanguage = '" + languageCode +
                        "' where zguide.zisselected = 1 " +
                        " AND  CASE WHEN zsortkey.zsortkey='cityArea.name' THEN has_cityarea>0 else 1==1 END " +
                        " order by ZCATEGORY_ZNAME", null);
            } else {
                // Other ids use the subject's own sort-key configuration, falling back to the
                // guide's when the subject's value is below 1 or null. 'cityArea.name'
                // additionally needs the guide's city-area filter to be off. The id is bound to
                // both ? placeholders of the CASE.
                cursor = db.rawQuery(" SELECT zsortkey.zidmtrip, " +
                        localizedName("SORTKEYTRANSLATION.zname", "zsortkey.zname") +
                        "ZCATEGORY_ZNAME,zsortkey.zsortkey , (select zpoi.z_pk FROM zpoi" +
                        cityAreaFilter("zpoi.zcityarea") +
                        " WHERE  city.zidmtrip=zpoi.zcity AND zpoi.ZSUBJECT=ZSUBJECT.zidmtrip AND zpoi.zcityarea>0" +
                        " AND CITYAREA.zidmtrip >0 LIMIT 1 ) AS has_cityarea" +
                        " ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND " +
                        " FROM zsubject  left join zguide on zguide.zisselected=1 " +
                        " LEFT JOIN zcity city ON city.zguide = zguide.zidmtrip" +
                        " and   case when zguide.ZHASCITYFILTER=1 then city.zismain=1 else  1==1 end " +
                        " LEFT JOIN ZSORTKEYCONFITEM on CASE WHEN ZSUBJECT.ZSORTKEYCONF <1" +
                        " OR ifnull( ZSUBJECT.ZSORTKEYCONF , '') = ''" +
                        " THEN ZSORTKEYCONFITEM.ZSORTKEYCONF=zguide.ZSORTKEYCONF" +
                        " ELSE ZSUBJECT.ZSORTKEYCONF=ZSORTKEYCONFITEM.ZSORTKEYCONF END " +
                        " LEFT JOIN zsortkey ON zsortkey.zidmtrip=ZSORTKEYCONFITEM.zsortkey " +
                        sortKeyTranslationJoin(languageCode) +
                        " WHERE  CASE WHEN zsortkey.zsortkey='cityArea.name'" +
                        " THEN has_cityarea>0 AND ZGUIDE.ZHASCITYAREAFILTER !=1  AND ZSUBJECT.zidmtrip= ?" +
                        " ELSE ZSUBJECT.zidmtrip= ? END  order by ZCATEGORY_ZNAME",
                        new String[]{String.valueOf(subjectId), String.valueOf(subjectId)});
            }
            // An empty cursor is closed here and null is returned, so a non-null result always has
            // at least one row.
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            NetworkUtils.closeQuietly(cursor);
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return null;
    }

    /**
     * Returns the sort keys for active subjects of the type in the selected guide's configuration.
     * Each subject uses its own sort-key configuration, or the guide's when it has none. The
     * contract for empty results and errors matches querySortKeys, but there is no city-area
     * check.
     */
    public static Cursor querySortKeysForType(SqlDatabase db, String type) {
        try {
            final String languageCode = AppSettings.getLanguageCode(db.context);
            final Cursor cursor = db.rawQuery(" SELECT zsortkey.zidmtrip, " +
                    localizedName("SORTKEYTRANSLATION.zname", "zsortkey.zname") +
                    "ZCATEGORY_ZNAME,zsortkey.zsortkey ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND " +
                    " FROM zsubject  left join zguide on zguide.zisselected=1 " +
                    subjectConfigJoin("zsubject.zidmtrip") +
                    " LEFT JOIN ZSORTKEYCONFITEM on CASE WHEN ZSUBJECT.ZSORTKEYCONF <1" +
                    " OR ifnull( ZSUBJECT.ZSORTKEYCONF , '') = ''" +
                    " THEN ZSORTKEYCONFITEM.ZSORTKEYCONF=zguide.ZSORTKEYCONF" +
                    " ELSE ZSUBJECT.ZSORTKEYCONF=ZSORTKEYCONFITEM.ZSORTKEYCONF END " +
                    " LEFT JOIN zsortkey ON zsortkey.zidmtrip=ZSORTKEYCONFITEM.zsortkey " +
                    sortKeyTranslationJoin(languageCode) +
                    " WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf AND zsubject.zisactive=1 " +
                    " AND ZSUBJECT.ztype= ? order by ZCATEGORY_ZNAME",
                    new String[]{type});
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            NetworkUtils.closeQuietly(cursor);
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return null;
    }

    /**
     * Writes the flag on every subject row, not only on those of the selected guide. Errors are
     * logged.
     */
    public static void setAllSelectedByUser(boolean selected, SqlDatabase db) {
        try {
            db.execSQL(" update zsubject set ZISSELECTEDBYUSER=" + (selected ? 1 : 0));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Single-subject form of the update; an id with no row changes nothing.
     */
    public static void setSelectedByUser(boolean selected, int subjectId, SqlDatabase db) {
        try {
            db.execSQL("update zsubject set ZISSELECTEDBYUSER=" + (selected ? 1 : 0) +
                    " where zidmtrip=" + subjectId);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Returns true when the subject, configured in the selected guide, has an active, visible POI
     * in one of the guide's cities. No match or an error gives false.
     */
    public static boolean hasPois(SqlDatabase db, int subjectId) {
        try {
            final String line = " SELECT ZPOI.z_pk FROM zsubject" +
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                    " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " +
                    " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip " +
                    " WHERE zguide.zisselected=1 AND zsubject.zidmtrip=" + subjectId +
                    " AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 LIMIT 1";
            try (Cursor c = db.rawQuery(line, null)) {
                return c != null && c.moveToFirst();
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
            return false;
        }
    }

    /**
     * Runs the same update as setAllSelectedByUser(true) but has no catch, so a failure propagates
     * to the caller.
     */
    public static void selectAllByUser(SqlDatabase db) {
        db.execSQL("update zsubject set ZISSELECTEDBYUSER=1");
    }

    /**
     * Returns the first active subject of the type in the selected guide's configuration, in
     * whatever order the database returns rows. The type is bound as a parameter. Returns -1 when
     * there is none or on error.
     */
    public static int getSubjectIdOfType(SqlDatabase db, String type) {
        try {
            final String line = " SELECT zsubject.zidmtrip  FROM zsubject " +
                    " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.zsubject=zsubject.zidmtrip" +
                    " LEFT JOIN zguide ON zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" +
                    " WHERE  zguide.zisselected=1  AND zsubject.zisactive=1 AND zsubject.ztype=?";
            try (Cursor c = db.rawQuery(line, new String[]{type})) {
                if (c != null && c.moveToFirst()) {
                    return c.getInt(0);
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return -1;
    }

    /**
     * Loads the accommodation-type subject configured for the selected guide, reading columns by
     * position (name, colour, symbol, id). Returns null when there is none or on error.
     */
    public static SubjectItem loadAccommodationSubject(SqlDatabase db) {
        try {
            final String line = "SELECT " + localizedName("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname") +
                    ", zsubject.ZCOLOR, ZSUBJECT.ZSYMBOL,ZSUBJECT.zidmtrip FROM ZSUBJECT " +
                    " left join zguide on zguide.zisselected=1 " +
                    languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context)) +
                    subjectConfigJoin("zsubject.zidmtrip") +
                    " WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf AND zsubject.ztype=='accommodation'" +
                    " order by ztype desc";
            try (Cursor c = db.rawQuery(line, null)) {
                if (c != null && c.moveToFirst()) {
                    final SubjectItem item = new SubjectItem();
                    item.symbol = c.getString(2);
                    final int subjectId = c.getInt(3);
                    // Id 900000 takes the app's main colour with a white accent. Any other id uses
                    // its stored colour for both fields, through NetworkUtils.parseColor with 0 as
                    // the second argument.
                    if (subjectId == 900000) {
                        item.color = ContextCompat.getColor(db.context, R.color.mainColor);
                        item.accentColor = Color.WHITE;
                    } else {
                        item.color = NetworkUtils.parseColor(c.getString(1), 0);
                        item.accentColor = NetworkUtils.parseColor(c.getString(1), 0);
                    }
                    item.subjectId = subjectId;
                    // Id 900001 gets the Favorites string and 900000 the Accommodation string.
                    // Other ids use the translated name from column 0.
                    if (subjectId == 900001) {
                        item.title = db.context.getString(R.string.Favorites);
                    } else if (subjectId == 900000) {
                        item.title = db.context.getString(R.string.Accommodation);
                    } else {
                        item.title = c.getString(0);
                    }
                    return item;
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return null;
    }

    /**
     * Picks the most popular active, visible POI of a tour subject in the selected guide that has
     * a picture and carries the tag chosen as TAG_ID. The POI must also be related to an active,
     * visible POI of the given subject in the same city. Returns null for ids of 0 or less, when
     * nothing matches, or on error.
     */
    public static Object[] findTourPoiPicture(SqlDatabase db, int subjectId) {
        if (subjectId <= 0) {
            return null;
        }
        try {
            // TAG_ID is a fixed tag id chosen by which of ancillaries 4 and 55 is active. With
            // neither active it is null, and the tag comparison then matches no row.
            final String line = " SELECT ZPOI.z_pk  ,ZPOI.zidmtrip  ,PICTUREMTRIP.zimagefilename  ,PICTURELOCAL.zimagefilename " +
                    " , PICTURESHARE.zimagefilename , " +
                    " ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END" +
                    " FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) " +
                    " as TAG_ID  FROM zsubject " +
                    subjectConfigJoin("zsubject.zidmtrip") +
                    " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " +
                    " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                    " left join ZPOI on zpoi.zcity= city.zidmtrip " +
                    " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " +
                    " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " +
                    " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE " +
                    poiTagJoin("zpoi.zidmtrip") + poiShareTagJoin("zpoi.zidshare") +
                    " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip " +
                    " LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi " +
                    " WHERE  zguide.zisselected=1  AND zsubject.ztype='tour'  AND zsubject.zisactive=1 " +
                    " AND zpoi.zsubject=zsubject.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zisactive=1" +
                    " AND ( ifnull(PICTUREMTRIP.zimagefilename,'')!='' " +
                    " OR ifnull(PICTURELOCAL.zimagefilename,'')!='' " +
                    " OR ifnull(PICTURESHARE.zimagefilename,'')!='') " +
                    " AND ZPOIRELATION.ztopoi not null" +
                    " AND (TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject= " + subjectId +
                    " AND TOPOIRELATION.ZISACTIVE=1 AND ifnull(TOPOIRELATION.ZHIDDEN,0)!=1 )" +
                    " AND (modeltagpoimtrip.ztag =TAG_ID  OR modeltagpoishare.ztag =TAG_ID )" +
                    " order by  ZPOI.zpopularityrank desc LIMIT 1 ";
            try (Cursor c = db.rawQuery(line, null)) {
                if (c != null && c.moveToFirst()) {
                    String picture = c.getString(2);
                    final String localPicture = c.getString(3);
                    final String sharedPicture = c.getString(4);
                    // result[0] is a Boolean for pk > 0, result[1] is the picture file name, and
                    // result[2] is the POI's zidmtrip as an Integer.
                    final Object[] result = new Object[3];
                    result[0] = c.getInt(0) > 0;
                    // The mtrip picture takes precedence, then the shared picture, then the local
                    // one. For example, mtrip null, local 'l.jpg' and shared 's.jpg' give 's.jpg'.
                    if (StringUtils2.isEmpty(picture)) {
                        picture = !StringUtils2.isEmpty(sharedPicture) ? sharedPicture : localPicture;
                    }
                    result[1] = picture;
                    result[2] = c.getInt(1);
                    return result;
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return null;
    }

    /**
     * Returns a SubjectInfo for the subject, using SessionCache for repeated ids. Id 900001 gets a
     * synthetic info that is sortable and shows pictures. Other positive ids are queried, and the
     * result is passed to putSubjectInfo even when the query finds no row or fails. The return
     * value is whatever putSubjectInfo returns.
     */
    public static SubjectInfo loadSubjectInfo(SqlDatabase db, int subjectId) {
        new Profiler();
        final SubjectInfo info = new SubjectInfo();
        // Ids of 0 or less return a fresh empty info without reading or writing the cache.
        if (subjectId <= 0) {
            return info;
        }
        // A cached entry short-circuits both the query and the special case for 900001.
        final SubjectInfo cached = SessionCache.getInstance(db.context).subjectInfos.get(subjectId);
        if (cached != null) {
            return cached;
        }
        if (subjectId == 900001) {
            info.id = subjectId;
            info.canSort = true;
            info.showPicture = true;
            return SessionCache.getInstance(db.context).putSubjectInfo(info);
        }
        final String languageCode = AppSettings.getLanguageCode(db.context);
        // ZSORT_COUNT is the number of keys in the subject's own sort-key configuration, or the
        // guide's count when that is zero; for example, 0 own keys and 3 guide keys give 3.
        // ZCATEGORY_TAG adds distinct tags matched by mtrip id to those matched by share id, so a
        // tag reached both ways counts twice. ZDESCRIPTION_PK is set only for a non-empty
        // description in the current language.
        final String line = " SELECT  ZSubject.zidmtrip AS ZSUBJECT_ZIDMTRIP ,zsubject.zcolor AS ZA_MAINCOLOR, " +
                " ZSubject.ZSYMBOL AS ZSYMBOL,  ZSubject.ZTYPE AS ZTYPE, " +
                " ZSUBJECTCONFITEM.ZSHOW_RATING AS ZSHOW_RATING," +
                " (select count( distinct zcategory.zidmtrip) FROM ZPOI " +
                " LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=zpoi.ZCATEGORY " +
                " WHERE  city.zidmtrip=zpoi.zcity  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                " AND zpoi.zsubject=ZSUBJECT.zidmtrip)  AS ZCATEGORY_COUNT ," +
                " (select count(distinct modeltagparent.ztag)+count(distinct modeltagparentbyidshare.ztag) FROM ZPOI " +
                " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip " +
                " LEFT JOIN zmodeltag modeltagparent ON modeltagparent.zmodelid=zpoi.zidmtrip " +
                " AND modeltagparent.zmodeltype='poi' " +
                " LEFT JOIN zmodeltag modeltagparentbyidshare ON modeltagparentbyidshare.ZMODELIDSHARE=zpoi.zidshare " +
                " AND modeltagparentbyidshare.zmodeltype='poi' " +
                " WHERE  city.zidmtrip=zpoi.zcity  AND zpoi.zsubject=ZSUBJECT.zidmtrip  AND ZPOI.ZISACTIVE=1 " +
                " AND ifnull(zpoi.ZHIDDEN,0) !=1  ) AS ZCATEGORY_TAG , " +
                localizedName("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname") +
                " AS ZSUBJECT_TRANSLATION , zsubject.zcolor AS ZA_MAINCOLOR ," +
                " (  SELECT CASE WHEN SORTKEYCOUNT>0 THEN SORTKEYCOUNT ELSE (" +
                "  SELECT count(ZSORTKEYCONFITEM.ZSORTKEY) AS SORTKEYCOUNT  FROM zguide " +
                " left join ZSORTKEYCONFITEM ON ZSORTKEYCONFITEM.ZSORTKEYCONF=zguide.ZSORTKEYCONF " +
                " WHERE zguide.zisselected=1  ) END FROM (" +
                "  SELECT count(ZSORTKEYCONFITEM.ZSORTKEY) AS SORTKEYCOUNT FROM ZSORTKEYCONFITEM " +
                " WHERE ZSORTKEYCONFITEM.ZSORTKEYCONF=zsubject.ZSORTKEYCONF ) ) AS ZSORT_COUNT ," +
                " ZSUBJECTCONFITEM.ZSHOW_PICTURE AS ZSHOW_PICTURE,zdescription.z_pk AS ZDESCRIPTION_PK" +
                " FROM zsubject  left join zguide on zguide.zisselected=1 " +
                " left join zcity city on city.zguide=zguide.zidmtrip " +
                languageFilter("ZSUBJECT.ZIDMTRIP", languageCode) + subjectConfigJoin("zsubject.zidmtrip") +
                " left join zarticle on zarticle.zsubject=ZSUBJECT.ZIDMTRIP AND zarticle.zcity=city.zidmtrip " +
                " left join ZDESCRIPTION on zdescription.zarticle=zarticle.zidmtrip " +
                " AND zdescription.zlanguage= '" + languageCode + "' AND ifnull(zdescription.ZTEXTHTML, '') != '' " +
                " WHERE ZSUBJECT.zidmtrip=" + subjectId;
        try (Cursor c = db.rawQuery(line, null)) {
            if (c != null && c.moveToFirst()) {
                info.id = getInt(c, "ZSUBJECT_ZIDMTRIP");
                info.categoryCount = getInt(c, "ZCATEGORY_COUNT");
                info.tagCount = getInt(c, "ZCATEGORY_TAG");
                info.type = getString(c, "ZTYPE");
                info.showPicture = getInt(c, "ZSHOW_PICTURE") == 1;
                // Sorting is offered when there is more than one sort key or when
                // hasCategoryFilters returns true. A single key alone is not enough.
                info.canSort = getInt(c, "ZSORT_COUNT") > 1 || info.hasCategoryFilters();
                info.showRating = getInt(c, "ZSHOW_RATING") == 1;
                info.title = getString(c, "ZSUBJECT_TRANSLATION");
                info.hasDescription = getInt(c, "ZDESCRIPTION_PK") > 0;
                info.symbol = getString(c, "ZSYMBOL");
                info.color = NetworkUtils.parseColor(getString(c, "ZA_MAINCOLOR"), 0);
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        // The info reaches the cache with default fields when no row was found or the query threw.
        return SessionCache.getInstance(db.context).putSubjectInfo(info);
    }

    @Override
    public boolean equals(Object o) {
        // Any object that is not a SubjectItem, including null, is unequal. Otherwise only
        // subjectId is compared, which matches hashCode.
        if (!(o instanceof SubjectItem)) {
            return false;
        }
        return subjectId == ((SubjectItem) o).subjectId;
    }

    @Override
    public int hashCode() {
        return subjectId;
    }

    /**
     * Delegates to getSubjectIdOfType, returning the same -1 when there is no match or an error.
     */
    public static int getFirstId(SqlDatabase db, String type) {
        return getSubjectIdOfType(db, type);
    }

    /** True when an active subject has the id. */
    public static boolean exists(SqlDatabase db, int subjectId) {
        return db.hasRows("ZSUBJECT", "ZIDMTRIP=? AND ZISACTIVE=1", new String[]{String.valueOf(subjectId)});
    }
}
