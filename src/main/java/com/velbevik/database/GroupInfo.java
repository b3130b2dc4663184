/*
 * Reads, stores and clears the travel group record kept in ZGROUPINFO. loadForUser prefers the
 * group of the main voyage and otherwise one owned by the user, and loadCurrent and hasShare build
 * on it. saveFromJson parses the first object of a server array, saves it through DaoManager and
 * may download its picture into the media folder. clearCustomData and deletePictures remove the
 * rows and the downloaded files. Picture files sit at the media path plus FileUtils.getFileName of
 * the URL, which lets the saving and the deleting code reach the same file.
 */
package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.DaoManager;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.group.BaseGroupInfo;
import com.velbevik.api.Downloader;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.AnalyticsTracker;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public final class GroupInfo extends BaseGroupInfo {

    public GroupInfo(int groupId) {
        this.groupId = groupId;
    }

    /**
     * True only when a current group loads with a positive shareId; any exception is swallowed
     * without logging and counts as false.
     */
    public static boolean hasShare(SqlDatabase db) {
        try {
            GroupInfo info = loadCurrent(db);
            if (info != null && info.shareId > 0) {
                return true;
            }
        } catch (Exception e) { }
        return false;
    }

    public static GroupInfo loadCurrent(SqlDatabase db) {
        // The user id from AppSettings decides whether the user-owned fallback clause is added.
        return loadForUser(AppSettings.getUserId(db.context), db);
    }

    public static GroupInfo loadForUser(int userId, SqlDatabase db) {
        // CURRENT_TRAVEL_GROUP_ID is the ZGROUPID of the zvoyage row with zismain=1. A row matches
        // when it is that group or, for a positive userId, belongs to the user, since AND binds
        // tighter than OR. The ORDER BY ranks the main-voyage group 1 and others 10, so
        // moveToFirst prefers it; with userId 0 the OR clause is left out and only the main-voyage
        // group can match.
        try (Cursor cursor = db.rawQuery(
                "SELECT ZGROUPINFO.ZGROUPID as ZGROUPINFO_ZGROUPID," +
                        " ZGROUPINFO.ZNAME as ZGROUPINFO_ZNAME," +
                        " ZGROUPINFO.zphone as ZGROUPINFO_zphone," +
                        " ZGROUPINFO.zemail as ZGROUPINFO_zemail," +
                        " ZGROUPINFO.zwebsite as ZGROUPINFO_zwebsite," +
                        " ZGROUPINFO.zdescription as ZGROUPINFO_zdescription," +
                        " ZGROUPINFO.zfb_page as ZGROUPINFO_zfb_page," +
                        " ZGROUPINFO.zpictureurl as ZGROUPINFO_zpictureurl," +
                        " ZGROUPINFO.zidshare as ZGROUPINFO_zidshare," +
                        " ZGROUPINFO.zaddress1 as ZGROUPINFO_zaddress1," +
                        " ZGROUPINFO.zaddress2 as ZGROUPINFO_zaddress2," +
                        " ZGROUPINFO.ztwpage as ZGROUPINFO_ztwpage," +
                        " ZGROUPINFO.zcity as ZGROUPINFO_zcity," +
                        " ZGROUPINFO.zcountry as ZGROUPINFO_zcountry," +
                        " ZGROUPINFO.zzip  as ZGROUPINFO_zzip," +
                        " ZGROUPINFO.zforward_email  as ZGROUPINFO_zforward_email," +
                        " ZGROUPINFO.ZHAS_REVIEW_ACTIVITIES  as ZGROUPINFO_ZHAS_REVIEW_ACTIVITIES," +
                        " ZGROUPINFO.ZGROUPCONTACTS  as ZGROUPINFO_ZGROUPCONTACTS," +
                        " ZGROUPINFO.ZOFFICEID  as ZGROUPINFO_ZOFFICEID," +
                        " ZGROUPINFO.ZCORPORATEID  as ZGROUPINFO_ZCORPORATEID" +
                        ", (  SELECT zvoyage.ZGROUPID              FROM zvoyage             WHERE zismain = 1 ) as CURRENT_TRAVEL_GROUP_ID " +
                        " FROM ZGROUPINFO" +
                        " WHERE  CURRENT_TRAVEL_GROUP_ID>0 and zgroupinfo.zgroupid=CURRENT_TRAVEL_GROUP_ID " +
                        (userId>0? " or zgroupinfo.zuser="+userId : "") +
                        " order by  case when CURRENT_TRAVEL_GROUP_ID>0" +
                        "  AND zgroupinfo.zgroupid = CURRENT_TRAVEL_GROUP_ID" +
                        "  then 1 else 10 end asc ",
                null)) {
            // Only the first row is read; no match or an error returns null.
            if (cursor != null && cursor.moveToFirst()) {
                GroupInfo gi = new GroupInfo(SqlDatabase.getInt(cursor, "ZGROUPINFO_ZGROUPID"));
                gi.name = SqlDatabase.getString(cursor, "ZGROUPINFO_ZNAME");
                gi.phone = SqlDatabase.getString(cursor, "ZGROUPINFO_zphone");
                gi.email = SqlDatabase.getString(cursor, "ZGROUPINFO_zemail");
                gi.website = SqlDatabase.getString(cursor, "ZGROUPINFO_zwebsite");
                gi.description = SqlDatabase.getString(cursor, "ZGROUPINFO_zdescription");
                gi.fbPage = SqlDatabase.getString(cursor, "ZGROUPINFO_zfb_page");
                gi.pictureUrl = SqlDatabase.getString(cursor, "ZGROUPINFO_zpictureurl");
                gi.shareId = SqlDatabase.getInt(cursor, "ZGROUPINFO_zidshare");
                gi.address1 = SqlDatabase.getString(cursor, "ZGROUPINFO_zaddress1");
                gi.address2 = SqlDatabase.getString(cursor, "ZGROUPINFO_zaddress2");
                gi.twPage = SqlDatabase.getString(cursor, "ZGROUPINFO_ztwpage");
                gi.city = SqlDatabase.getString(cursor, "ZGROUPINFO_zcity");
                gi.country = SqlDatabase.getString(cursor, "ZGROUPINFO_zcountry");
                gi.zip = SqlDatabase.getString(cursor, "ZGROUPINFO_zzip");
                gi.forwardEmail = SqlDatabase.getString(cursor, "ZGROUPINFO_zforward_email");
                // Stored as an integer flag; only the value 1 counts as true.
                gi.canReviewActivities = SqlDatabase.getInt(cursor, "ZGROUPINFO_ZHAS_REVIEW_ACTIVITIES")==1;
                gi.corporateId = SqlDatabase.getString(cursor, "ZGROUPINFO_ZCORPORATEID");
                gi.officeId = SqlDatabase.getString(cursor, "ZGROUPINFO_ZOFFICEID");
                gi.groupContacts = SqlDatabase.getString(cursor, "ZGROUPINFO_ZGROUPCONTACTS");
                return gi;
            }
        } catch (Throwable e) { ErrorLogger.log(e, false); }
        return null;
    }

    /**
     * Only the first element of groups is used; a null array or a first element that is not a
     * JSONObject returns without saving anything.
     */
    public static void saveFromJson(SqlDatabase db, JSONArray groups, int userId, boolean needToSync, boolean setActive) {
        if (groups == null)
            return;
        try
        {
            boolean isTablet = AppSettings.getInstance(db.context).isTablet;
            JSONObject json = groups.optJSONObject(0);
            if (json == null)
                return;
            BaseGroupInfo gi = parseJson(json, userId, isTablet);
            // setActive also tags analytics with the group's id and name before the save.
            if (setActive) {
                AnalyticsTracker.setGroupId(db.context, gi.groupId);
                AnalyticsTracker.setGroupName(db.context, gi.name);
            }

            DaoManager.getInstance(db.context).saveGroupInfo(gi, needToSync);

            if (!StringUtils2.isEmpty(gi.pictureUrl))  {
                String folder = FileStorage.getInstance(db.context).getMediaPath();
                // The file path is the storage directory + "/" + getFileName(url). deletePictures
                // rebuilds this same path, so the two must stay in step.
                String filePath = folder + "/" + FileUtils.getFileName(gi.pictureUrl);
                File f = new File(filePath);
                // Downloads only when needToSync is set and the file is not already there, so
                // repeated saves skip existing pictures and a save without sync never downloads.
                if (!f.exists() && needToSync) {
                    Downloader.download(gi.pictureUrl, filePath, db.context);
                }
            }

        } catch (Throwable e) { ErrorLogger.log(e, false); }
    }

    /**
     * Missing keys become empty strings, 0 or false through the opt getters; language_code goes
     * through StringUtils2.orDefault with "en" as the fallback.
     */
    private static BaseGroupInfo parseJson(JSONObject json, int userId, boolean isTablet){
        BaseGroupInfo gi = new BaseGroupInfo();
        gi.groupContacts=json.optString("group_contacts");
        gi.userId=userId;
        gi.address1 = json.optString("address1");
        gi.address2 = json.optString("address2");


        gi.groupId = json.optInt("group_id");
        // The JSON id field becomes shareId, separate from group_id, and hasShare tests it.
        gi.shareId = json.optInt("id");
        gi.city = json.optString("city");
        gi.country = json.optString("country");
        gi.description = json.optString("description");
        gi.email = json.optString("email");
        gi.fbPage = json.optString("fb_page");
        gi.website = json.optString("website");
        gi.forwardEmail = json.optString("forward_email");
        gi.zip = json.optString("zip");
        gi.name = json.optString("name");
        gi.phone = json.optString("phone");
        gi.twPage = json.optString("tw_page");
        gi.officeId = json.optString("office_id");
        gi.corporateId = json.optString("corporate_id");
        gi.canReviewActivities= json.optBoolean("can_review_activities");
        gi.languageCode = StringUtils2.orDefault(json.optString("language_code"), "en");
        // A tablet uses picture_big_x2 when it is non-empty; otherwise picture_big is used, so a
        // phone always gets picture_big.
        gi.pictureUrl = isTablet && !StringUtils2.isEmpty(json.optString("picture_big_x2")) ? json.optString("picture_big_x2") : json.optString("picture_big");

        return gi;
    }

    /**
     * Deletes every ZGROUPINFO row and the ZANCILLARY rows with ZISCUSTOM=1; returns true even
     * when a delete throws, after logging it.
     */
    public static boolean clearCustomData(SqlDatabase db) {
        try {
            db.delete("ZGROUPINFO", null);
            db.delete("ZANCILLARY", "ZISCUSTOM=1");
        } catch (Throwable e) { ErrorLogger.log(e, false); }
        return true;
    }

    /**
     * Rebuilds each picture path from the ZGROUPINFO URLs, so after clearCustomData has emptied
     * that table it finds nothing to delete; the results of File.delete are ignored and it always
     * returns true.
     */
    public static boolean deletePictures(SqlDatabase db) {
        try (Cursor cursor = db.rawQuery("select zpictureurl from ZGROUPINFO ", null))
        {
            String folder = FileStorage.getInstance(db.context).getMediaPath();
            String filePath;
            while (cursor != null && cursor.moveToNext())
            {
                filePath=cursor.getString(0);
                filePath=folder + "/" + FileUtils.getFileName(filePath);
                new File(filePath).delete();
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return true;
    }

    /**
     * True when groupContacts parses as a JSON object holding any of website, email, phone,
     * zendesk_chat or zendesk_chat_account; empty text returns false, and malformed text is logged
     * and also returns false.
     */
    public final boolean hasContactInfo() {
        if(StringUtils2.isEmpty(groupContacts))
            return false;
        try
        {
            JSONObject jobject = new JSONObject(groupContacts);
            return jobject.has("website") || jobject.has("email") || jobject.has("phone") || jobject.has("zendesk_chat") || jobject.has("zendesk_chat_account");
        } catch (JSONException e){
            ErrorLogger.log(e, false);
        }
        return false;
    }
}
