/*
 * Static helpers for the trip and guide app. They check for offline map data in guide folders and
 * in the map SDK, show toasts built from a shared custom layout, fill URL templates with device,
 * user and group values, build date ranges and user-portal paths, and format prices with optional
 * currency conversion. Every toast entry point ends in inflateToast. The download checks combine
 * CityReadiness, the SKU cursor from CityQueries and hasAllMetroFiles over the metroMapFiles
 * table. The price formatters share NumberFormat instances cached on the DebugLog singleton. Many
 * methods catch Exception, log it through ErrorLogger and return "", false or an empty array
 * instead of throwing.
 */
package com.velbevik.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.CacheCleaner;
import com.velbevik.database.CityQueries;
import com.velbevik.database.CityReadiness;
import com.velbevik.database.Currency2;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.PictureQueries;
import com.velbevik.database.PoiDao;
import com.velbevik.database.TripSession;
import com.velbevik.database.UserInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.view.fragment.detail.price.PriceConversion;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.packages.SKPackage;
import com.skobbler.ngx.packages.SKPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * The only state is the two file-name tables below, and every method is static, so callers pass in
 * the Context or SqlDatabase each helper needs.
 */
public class TripUtils {

    /**
     * Names of files that must all be in a guide's folder for hasAllMetroFiles to pass, while
     * hasAnyMetroFile needs just one of them. areAllItemsDownloaded and getItemAvailability also
     * depend on this table through hasAllMetroFiles.
     */
    private static final String[] metroMapFiles = {
            "station_lines_dat.PNG",
            "tile_index_metro_dat.PNG",
            "metro_tile_def_dat.PNG",
            "adj_metro_node_dat.PNG",
            "metro_tile_def.plist",
            "metro_way_name_dat.PNG",
            "metro_way_direction_dat.PNG",
            "metro_num_to_line.plist",
            "coord_metro_node_dat.PNG"};

    /**
     * Read only by hasAnyStreetFile, which reports true as soon as one of these names exists in
     * the guide folder.
     */
    private static final String[] streetMapFiles = {
            "streets_name_dat.PNG",
            "tile_index_streets_dat.PNG",
            "streets_tile_def_dat.PNG",
            "streets_tile_def.plist",
            "name_to_nodes_dat.PNG",
            "coord_streets_node_dat.PNG",
            "adj_streets_node_dat.PNG"};

    /**
     * Gives false for a null database and true for any other.
     */
    public static boolean releaseDataQuietly(SqlDatabase sd) {
        new Profiler();
        if (sd == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            return true;
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
    }

    /**
     * An empty name counts as installed and returns true. Any other name is compared, ignoring
     * case, with each installed package the SDK reports, so "Paris" matches an installed "paris".
     */
    public static boolean isOfflinePackageInstalled(String name,
                                                    Context c) {
        if (StringUtils2.isEmpty(name)) {
            return true;
        }
        // The map SDK has to be ready before its package manager is queried
        SKMaps.getInstance();
        final SKPackageManager pm = SKPackageManager.getInstance();
        final SKPackage[] installedPackages = pm.getInstalledPackages();
        for (final SKPackage skPackage : installedPackages) {
            if (skPackage.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Puts the selected guide SKU into the path of two HTML anchor tags and passes them as the two
     * arguments of the localized download sentence. A failure anywhere, including the SKU lookup,
     * is logged and gives "".
     */
    public static String getDownloadGuideText(SqlDatabase sqlDatabase) {
        try {
            String sku = GuideQueries.getSelectedSku(sqlDatabase);
            String iphoneLink = String.format("<a href=\"https://www.guide-links.example/itunes-link/%s\" style=\"color:#7da955;\">iPhone</a>", sku);
            String androidLink = String.format("<a href=\"https://www.guide-links.example/google-play-link/%s\" style=\"color:#7da955;\">Android</a>", sku);
            return sqlDatabase.context.getString(R.string.Download_the_travel_guide_for_STRING_and_STRING, iphoneLink, androidLink);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return "";
    }

    /**
     * Resolves msgId against the given context before building the toast, so an unknown resource
     * id is caught and logged here and no toast is shown.
     */
    public static void showResourceToast(final int msgId, final String glyph,
                                         final int duration, final ViewGroup parent, Context context) {
        try {
            String message = context.getString(msgId);
            TripUtils.inflateToast(glyph, message, duration, parent, context);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }


    }

    /**
     * Inflates against rootLayout with attachToRoot false, so the parent supplies layout params
     * but the view is never added to it. An empty glyph or message sets its TextView to INVISIBLE,
     * which keeps its space in the layout rather than collapsing it. The toast is centred with no
     * offset and built on the application context. Any failure is logged and swallowed.
     */
    private static void inflateToast(String glyph, String message, final int duration, final ViewGroup rootLayout, Context context) {
        try {
            Context appContext = context.getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = R.layout.mtrip_toast;
            final View layout = inflater.inflate(resId,
                    rootLayout,
                    false);
            TextView iconTextView = (TextView) layout.findViewById(R.id.iconIV);
            if (!StringUtils2.isEmpty(glyph)) {
                iconTextView.setText(glyph);
            } else {
                iconTextView.setVisibility(View.INVISIBLE);
            }

            TextView messageTextView = (TextView) layout
                    .findViewById(R.id.messageTV);
            if (!StringUtils2.isEmpty(message)) {
                messageTextView.setText(message);
            } else {
                messageTextView.setVisibility(View.INVISIBLE);
            }
            final Toast toast = new Toast(context.getApplicationContext());
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Lowercases the name in the default locale and looks it up as a drawable in the app's own
     * package. A null name gives -1, but getIdentifier gives 0 for a name with no resource, so
     * callers must treat both values as not found.
     */
    public static int getDrawableId(final String s, Context context) {
        if (s != null) {
            final String lowercase =
                    s.toLowerCase(Locale.getDefault());
            final int id = context.getResources()
                    .getIdentifier(lowercase,
                            "drawable",
                            context.getPackageName());
            return id;
        }
        return -1;
    }

    /**
     * Narrows each int of the salt array resource to a byte, keeping only its low 8 bits: 200
     * becomes -56 and 256 becomes 0. The byte array always has the same length as the resource
     * array.
     */
    public static byte[] getSaltBytes(Resources resources) {
        int salt[] = resources.getIntArray(R.array.salt);
        byte[] bytes = new byte[salt.length];
        for (int i = 0; i < salt.length; i++) {
            bytes[i] = (byte) salt[i];
        }
        return bytes;
    }

    /**
     * Uses the activity's content view as the parent for inflation. A null activity makes this a
     * silent no-op.
     */
    private static void showActivityToast(String message, final int duration,
                                          String icon, Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            ViewGroup root =
                    (ViewGroup) activity
                            .findViewById(android.R.id.content);
            inflateToast(icon, message, duration, root, activity);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }

    }

    /**
     * Same as showActivityToast, but the text comes from a string resource, resolved later in
     * showResourceToast.
     */
    private static void showActivityResToast(int messageResId,
                                             final int duration, String glyph, Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            ViewGroup root =
                    (ViewGroup) activity
                            .findViewById(android.R.id.content);
            showResourceToast(messageResId, glyph, duration, root, activity);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * When CityReadiness says the item is not ready, this returns true without looking at any
     * file. Otherwise it walks every SKU from the city query and returns false at the first one
     * missing a metro file. A null or empty cursor leaves the result true, and any exception gives
     * false. The finally block closes the cursor on every return path, including the early ones.
     */
    public static boolean areAllItemsDownloaded(String itemId, SqlDatabase sd) {
        new Profiler();
        if (sd == null) {
            return false;
        }
        boolean all = true;
        Cursor cursor = null;
        try {
            boolean allcitiesReady = CityReadiness.isCityReady(
                    itemId,
                    sd);
            if (allcitiesReady) {
                cursor = CityQueries.queryCitySkus(sd, itemId);
                while (cursor != null && cursor.moveToNext()) {
                    String sku = cursor.getString(0);
                    // Because the loop returns as soon as all turns false, all is still true
                    // whenever the loop runs again.
                    all &= hasAllMetroFiles(sku, sd.context);
                    if (!all) {
                        return false;
                    }
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return all;
    }

    /**
     * A null SKU gives false. Otherwise the files are checked in table order under the SKU's guide
     * folder, and the loop stops at the first one missing, so if the third file is absent the last
     * six are never checked.
     */
    public static boolean hasAllMetroFiles(final String guideSKU,
                                           Context context) {
        if (guideSKU == null) {
            return false;
        }
        boolean isAllAvailable = true;
        final String guideDir = FileStorage.getInstance(context).getGuideDir(guideSKU);
        for (final String fileName : TripUtils.metroMapFiles) {
            isAllAvailable &= new File(guideDir + "/" + fileName).exists();
            if (!isAllAvailable) {
                break;
            }
        }
        return isAllAvailable;
    }


    /**
     * Returns true at the first street file that exists. If none exist, the last exists() call has
     * left the flag false, which is what the method returns.
     */
    public static boolean hasAnyStreetFile(final String guideSKU, Context context) {
        if (guideSKU == null) {
            return false;
        }
        boolean isAtleastOneAvailable = true;
        final String guideDir = FileStorage.getInstance(context).getGuideDir(guideSKU);
        for (final String fileName : TripUtils.streetMapFiles) {
            isAtleastOneAvailable = new File(guideDir + "/" + fileName).exists();
            if (isAtleastOneAvailable) {
                return true;
            }
        }
        return isAtleastOneAvailable;
    }

    /**
     * Same scan as hasAnyStreetFile, but over the metro table. A null SKU gives false.
     */
    public static boolean hasAnyMetroFile(final String guideSKU, Context context) {
        if (guideSKU == null) {
            return false;
        }
        boolean isAtleastOneAvailable = true;
        final String guideDir = FileStorage.getInstance(context).getGuideDir(guideSKU);
        for (final String fileName : TripUtils.metroMapFiles) {
            isAtleastOneAvailable = new File(guideDir + "/" + fileName).exists();
            if (isAtleastOneAvailable) {
                return true;
            }
        }
        return isAtleastOneAvailable;
    }

    // SQL expression for the cosine of the angular distance between the given point and a POI
    public static String buildPoiProjectionExpression(double lat, double lon) {
        // The string is sin(lat)·ZSINLAT + cos(lat)·ZCOSLAT·(cos(lon)·ZCOSLON + sin(lon)·ZSINLON),
        // built from per-POI precomputed columns, so a larger value means a smaller angle. A POI
        // at exactly the given point scores 1. The numbers are joined with Double.toString, which
        // ignores locale, so the decimal point is always '.'. Tiny values such as 8.7E-6 come out
        // in E notation, which SQLite reads as a real literal.
        double cosLat = Math.cos(Math.toRadians(lat));
        return "(" + Math.sin(Math.toRadians(lat)) +
                "*ZPOI.ZSINLAT+" +
                cosLat +
                "*ZPOI.ZCOSLAT*(" +
                Math.cos(Math.toRadians(lon)) +
                "*ZPOI.ZCOSLON+" +
                Math.sin(Math.toRadians(lon)) +
                "*ZPOI.ZSINLON))";
    }

    /**
     * System.gc only asks the VM to collect, and the VM is free to ignore the request.
     */
    public static void requestGarbageCollection() {
        System.gc();
    }

    /**
     * Takes the picture file name stored in the database and checks whether it exists under the
     * data directory. An empty name or any exception gives false.
     */
    public static boolean isItemFilePresent(SqlDatabase db) {
        try {
            String filePath = PictureQueries.getPictureFileName(db);
            if (!StringUtils2.isEmpty(filePath)) {
                final String basePath = FileStorage.getInstance(db.context).getDataDir();
                File targetFile = new File(basePath + "/" + filePath);
                boolean exists = targetFile.exists();
                return exists;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return false;
    }

    /**
     * Replaces tokens in a fixed order: device locale, language and currency, then user fields,
     * the given currency and SKU, the app language and last the group ids. Each replace is literal
     * and hits every occurrence. With a device locale of en_US, the three device tokens become
     * "en_US", "en" and "USD". The language token stays unreplaced when the app locale is null,
     * and both group tokens stay unreplaced when there is no current group.
     */
    public static String fillTemplatePlaceholders(final String url, final String currency, String sku, final Context context) {
        String result = url;
        if (StringUtils2.isEmpty(result)) {
            return url;
        }
        Locale locale = Locale.getDefault();
        result = result.replace("---device_locale---", locale.toString());
        result = result.replace("---device_language---", locale.getLanguage());
        result = result.replace("---device_currency---", TripUtils.toCurrencyOrDefault(locale).getCurrencyCode());
        result =
                TripUtils.fillUserPlaceholders(context, result);
        result = result.replace("---currency---", StringUtils2.nullToEmpty(currency));
        result = result.replace("---guide_identifier---", StringUtils2.nullToEmpty(sku));
        Locale appLocale = AppSettings.getInstance(context).locale;
        if (appLocale != null) {
            String language = appLocale.getLanguage();
            // An app locale with an empty language code still fills the token, falling back to
            // "en".
            language = StringUtils2.isEmpty(language) ? "en" : language;
            result = result.replace("---language---", language);
        }
        final DatabaseHelper sd = DatabaseHelper.getInstance(context);
        if (!StringUtils2.isEmpty(result)) {
            final GroupInfo group = GroupInfo.loadCurrent(sd);
            if (group != null) {
                result = result.replace("---acid---", StringUtils2.nullToEmpty(group.corporateId));
                result = result.replace("---aoid---", StringUtils2.nullToEmpty(group.officeId));
            }
        }
        return result;
    }

    /**
     * Currency.getInstance(Locale) throws for a locale with no supported country, such as plain
     * "en". Such locales are logged and fall back to US dollars. A null locale also falls back to
     * US dollars, but without a log entry.
     */
    public static Currency toCurrencyOrDefault(Locale curLocale) {
        Currency cur = null;
        try {
            cur = Currency.getInstance(curLocale);
        } catch (Exception e) {
            if (curLocale != null) {
                AppLog.logWarning(curLocale.toString());
            }
            cur = Currency.getInstance(Locale.US);
        }
        return cur;
    }

    /**
     * An empty URL is returned unchanged. Otherwise the four user tokens are filled from the
     * current UserInfo, and null fields become "" so no literal "null" ends up in the URL.
     */
    public static String fillUserPlaceholders(final Context context, String url) {
        if (StringUtils2.isEmpty(url)) {
            return url;
        }
        final UserInfo current = AppSettings.getInstance(context).getUserInfo(context);

        url = url.replace("---user_email---", StringUtils2.nullToEmpty(current.getEmail(context)));
        url = url.replace("---user_firstname---", StringUtils2.nullToEmpty(current.getFirstName(context)));
        url = url.replace("---user_lastname---", StringUtils2.nullToEmpty(current.getLastName(context)));
        url = url.replace("---phone---", StringUtils2.nullToEmpty(current.getPhone(context)));
        return url;
    }

    /**
     * Picks one of three branches. If either bound is -1 and the session has dates, the range runs
     * from the session start to the end of that same calendar day, and the session's own end is
     * not used. Both bounds are used as given only when each is set and endDate is at least 60 ms
     * after startDate. In every other case the range is the session's own start and end or, with
     * no session range, now until the end of today. With start 1000 and end 1030, the 30 ms gap
     * fails the second test and falls through to the third branch, and so does a start later than
     * the end.
     */
    public static Date[] getDateRange(final long startDate, final long endDate, TripSession currentSession) {
        Date startDay;
        final Date endDay;
        if ((startDate == -1 || endDate == -1) && currentSession != null && currentSession.hasDateRange()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentSession.startMillis);
            startDay = cal.getTime();
            // The calendar maximums are 23, 59, 59 and 999, so endDay lands on 23:59:59.999 of the
            // start day in the default time zone.
            cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
            cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
            endDay = cal.getTime();
        } else if (endDate != -1 && startDate != -1 && startDate != endDate && endDate - startDate >= 60L) {
            startDay = new Date(startDate);
            endDay = new Date(endDate);
        } else {
            if (currentSession != null && currentSession.hasDateRange()) {
                startDay = new Date(currentSession.startMillis);
                endDay = new Date(currentSession.endMillis);
            } else {
                Calendar cal = Calendar.getInstance();
                startDay = cal.getTime();
                cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
                cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
                endDay = cal.getTime();
            }
        }
        return new Date[]{startDay, endDay};
    }

    /**
     * Each calendar minimum is 0, so the range runs from local midnight to 23:59:59.999 of the
     * current day.
     */
    public static Date[] getTodayRange() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
        final Date startDay = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
        final Date endDay = cal.getTime();
        return new Date[]{startDay, endDay};
    }

    /**
     * Each group's items are cleared before it is removed, so any other list that holds the same
     * PoiDao instance also sees it empty. ArrayList.remove uses equals and drops only the first
     * match.
     */
    public static void removeListItems(ArrayList<PoiDao> poiList, ArrayList<PoiDao> removeFromSearch) {
        if (removeFromSearch.isEmpty()) {
            return;
        }
        for (PoiDao dateGroup : removeFromSearch) {
            dateGroup.items.clear();
            poiList.remove(dateGroup);
        }
    }

    /**
     * Uses the first string as the format and the other two as its arguments. A missing resource
     * or a bad format is logged with the flag set to true, and the method returns "".
     */
    public static String getCombinedText(int firstResId, int secondResId, int thirdResId, Context context) {
        try {
            return String.format(context.getString(firstResId), context.getString(secondResId),
                    context.getString(thirdResId));
        } catch (Exception e) {
            ErrorLogger.log(e, true);
        }
        return "";
    }

    public static int getImportTitleRes() {
        return R.string.Import_a_trip;
    }

    public static int getCancellationTitleRes() {
        return R.string.Cancellation_conditions;
    }

    public static int getVisitsButtonRes() {
        return R.string.button_text_visits;
    }

    /**
     * Long toasts pass one icon glyph and short toasts another. The glyph is shown as text in the
     * toast's icon view.
     */
    public static void showLongResToast(final int msgId, final Activity c) {
        showActivityResToast(msgId, Toast.LENGTH_LONG, "}", c);
    }

    public static void showLongToast(String message, final Activity c) {
        showActivityToast(message, Toast.LENGTH_LONG, "}", c);
    }

    public static void showShortToast(String message, final Activity c) {
        showActivityToast(message, Toast.LENGTH_SHORT, "{", c);
    }

    public static void showShortResToast(final int msgId, final Activity c) {
        showActivityResToast(msgId, Toast.LENGTH_SHORT, "{", c);
    }

    /**
     * The trip id comes from CacheCleaner and is then turned into the same path format
     * getJournalPath builds.
     */
    public static String getTripRootPath(SqlDatabase sd) {
        final int tripId = CacheCleaner.getTripId(sd);
        return getJournalPath(tripId, sd);
    }

    /**
     * Appends "/journal/<id>" only for a positive id, so 42 gives "<users path>/journal/42" while
     * 0 or a negative id gives the bare users path. If getUsersUrl failed, the journal path is
     * built on "".
     */
    public static String getJournalPath(final int journalSegmentId, SqlDatabase sd) {
        try {
            String usersUrl = getUsersUrl(sd.context);
            String itinPath = usersUrl;
            if (journalSegmentId > 0) {
                itinPath = itinPath + "/journal/" + journalSegmentId;
            }
            return itinPath;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return "";
    }

    /**
     * Joins the fixed portal users path, which has no scheme, with the current user's id as text.
     * Any exception during the user lookup gives "".
     */
    public static String getUsersUrl(final Context context) {
        try {
            return "portal.agency-site.example/users/".concat(String.valueOf(
                    AppSettings.getInstance(context).getUserInfo(context).getUserId(context)));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return "";
    }

    /**
     * A null database or context gives "". A positive itinerary id from the current session adds
     * "/itinerary/<id>". A failure during the session lookup is logged and also gives "".
     */
    public static String getItineraryPath(final SqlDatabase sd) {
        try {
            if (sd == null || sd.context == null) {
                return "";
            }
            final TripSession currentSession = TripSession.getCurrentSession(sd);
            final int itineraryId = currentSession.itineraryId;
            String usersUrl = getUsersUrl(sd.context);
            String itinPath = usersUrl;
            if (itineraryId > 0) {
                itinPath += "/itinerary/" + itineraryId;
            }
            return itinPath;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return "";
    }

    /**
     * Swaps every space for an underscore and then lowercases in the default locale, so "New York"
     * becomes "new_york". An empty value is returned as it came in.
     */
    public static String toFileKey(String name) {
        if (!StringUtils2.isEmpty(name)) {
            return name.replace(" ", "_").toLowerCase();
        }
        return name;
    }

    /**
     * A null name gives false. Otherwise the root folder is created if it is missing, and the
     * result is whether the package file named by FileStorage exists in it.
     */
    public static boolean hasPackageFile(String name, Context c) {
        if (name == null) {
            return false;
        }
        final String basePath = FileStorage.getInstance(c).rootPath;
        File folder = new File(basePath + "/");
        folder.mkdirs();
        final String packageName = FileStorage.getPackageFileName(c);
        File src = new File(basePath + "/" + packageName);
        return src.exists();
    }

    /**
     * Runs the same root-folder creation and package-file check as hasPackageFile.
     */
    public static boolean hasDownloadedFile(String name, Context c) {
        if (name == null) {
            return false;
        }
        final String basePath = FileStorage.getInstance(c).rootPath;
        File folder = new File(basePath + "/");
        folder.mkdirs();
        final String packageName = FileStorage.getPackageFileName(c);
        File src = new File(basePath + "/" + packageName);
        return src.exists();
    }

    /**
     * The global guide needs only its own readiness. Any other guide must be ready and the global
     * guide must be ready too, the second query passing isGlobal true and its last flag true. So a
     * ready "paris" guide still gives false while the global guide is not ready. A null name or an
     * exception gives false.
     */
    public static boolean isGuideDownloaded(String name, SqlDatabase sqlDatabase) {
        if (name == null) {
            return false;
        }
        try {
            boolean isGlobal = name.equalsIgnoreCase("global_travel_app");
            boolean isReady = GuideQueries.isGuideReady(sqlDatabase, name, isGlobal, false, false);
            if (isGlobal) {
                return isReady;
            }
            return isReady && GuideQueries.isGuideReady(sqlDatabase, "global_travel_app", true, false, true);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return false;
    }

    /**
     * The package file must exist first. Only then is the picture table asked whether it has an
     * entry for this name.
     */
    public static boolean isTripOnDevice(String name, Context c) {
        if (name == null) {
            return false;
        }
        final String basePath = FileStorage.getInstance(c).rootPath;
        File folder = new File(basePath + "/");
        folder.mkdirs();
        final String packageName = FileStorage.getPackageFileName(c);
        File src = new File(basePath + "/" + packageName);
        if (src.exists()) {
            return PictureQueries.hasPicture(DatabaseHelper.getInstance(c), name);
        }
        return false;
    }

    /**
     * Returns {every SKU is non-null, every SKU has all metro files}. A null database or an
     * exception gives {false, false}, and an item whose cities are not ready gives {true, true}.
     * Because hasAllMetroFiles rejects null, a null SKU clears both flags at once. SKUs "a" with
     * its files present followed by null end with {false, false}, and the loop stops there.
     */
    public static boolean[] getItemAvailability(String itemId, SqlDatabase sd) {
        new Profiler();
        if (sd == null) {
            return new boolean[]{false, false};
        }

        Cursor cursor = null;
        boolean includesSku = true;
        boolean includesMetro = true;
        try {
            boolean allcitiesReady = CityReadiness.isCityReady(
                    itemId,
                    sd);
            if (allcitiesReady) {
                cursor = CityQueries.queryCitySkus(sd, itemId);
                while (cursor != null && cursor.moveToNext()) {
                    String sku = cursor.getString(0);
                    if (includesSku) {
                        includesSku &= sku != null;
                    }
                    if (includesMetro && allcitiesReady) {
                        includesMetro &= hasAllMetroFiles(sku, sd.context);
                    }
                    // Once both flags are false no later row can change the result, so the scan
                    // stops early.
                    if (!includesMetro && !includesSku) {
                        break;
                    }
                }
            } else {
                return new boolean[]{true, true};
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return new boolean[]{false, false};
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return new boolean[]{includesSku, includesMetro};
    }

    /**
     * With the flag false, this reads the OSM info for the SKU and asks the map SDK whether that
     * package is installed, and empty info counts as installed there. With the flag true, it
     * checks only that the local file for the SKU exists and is not zero bytes.
     */
    public static boolean isPackageAvailable(String sku,
                                             boolean onlySKPackageInstallCheck, Context c) {
        if (!onlySKPackageInstallCheck) {
            String fileData =
                    OfflineDownloader.fetchOsmInfo(sku, c);
            return isOfflinePackageInstalled(fileData, c);
        }
        File target = new File(FileStorage.getInstance(c).getFilePath(sku));
        return (target.exists() && target.length() > 0);
    }

    public static boolean isNotNull(String city) {
        return city != null;
    }

    /**
     * Writes the text from NetworkUtils.getPicMarkerContent into a fixed file name in the data
     * directory.
     */
    public static void writePicMarkerFile(Context c) {
        String picmarkerFileName = "/pic.v1.do.not.delete.file";
        String picmarkerPath = FileStorage.getInstance(c).getDataDir() +
                picmarkerFileName;
        String encPicMarkerText =
                NetworkUtils.getPicMarkerContent(c);
        FileUtils.writeText(picmarkerPath, encPicMarkerText);
    }

    /**
     * Matches a type name to an icon glyph, ignoring case. The list also covers non-transport
     * kinds such as accommodation, restaurant, meeting and activity. Plane and Private Flight
     * share one glyph, and so do Limo and Private car. A null or unknown type gets the default
     * glyph, which is the same character getStatusGlyph uses for cancelled.
     */
    public static String getTransportIconGlyph(String transportType) {
        String iconGlyph = "Ë";
        if ("Tram".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ã";
        } else if ("Plane".equalsIgnoreCase(transportType) || "Private Flight".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ā";
        } else if ("Boat".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ă";
        } else if ("Ferry".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ȧ";
        } else if ("Bus".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ä";
        } else if ("shuttle".equalsIgnoreCase(transportType)) {
            iconGlyph = "\ue601";
        } else if ("Car".equalsIgnoreCase(transportType)) {
            iconGlyph = "É";
        } else if ("Limo".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ả";
        } else if ("Private car".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ả";
        } else if ("Taxi".equalsIgnoreCase(transportType)) {
            iconGlyph = "Å";
        } else if ("Train".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ǎ";
        } else if ("accommodation".equalsIgnoreCase(transportType)) {
            iconGlyph = "J";
        } else if ("restaurant".equalsIgnoreCase(transportType)) {
            iconGlyph = "ờ";
        } else if ("meeting".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ǿ";
        } else if ("activity".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ṕ";
        } else if ("Helicopter".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ḿ";
        } else if ("Tender".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ō";
        } else if ("Sea Plane".equalsIgnoreCase(transportType)) {
            iconGlyph = "Ṇ";
        } else if ("Yacht".equalsIgnoreCase(transportType)) {
            iconGlyph = "Õ";
        }
        return iconGlyph;
    }

    /**
     * Only confirmed, pending and cancelled map to a glyph. An empty or unknown status gives "".
     */
    public static String getStatusGlyph(String status) {
        String statusText = "";
        if (StringUtils2.isEmpty(status)) {
            return statusText;
        }
        if ("confirmed".equalsIgnoreCase(status)) {
            statusText = "|";
        } else if ("pending".equalsIgnoreCase(status)) {
            statusText = "&";
        } else if ("cancelled".equalsIgnoreCase(status)) {
            statusText = "Ë";
        }

        return statusText;
    }

    /**
     * Only "Plane" gets the localized terminal word plus a space, so a "Private Flight" gets "".
     */
    public static String getTerminalPrefix(String transportType, Context context) {
        String terminalPrefix = "";
        if ("Plane".equalsIgnoreCase(transportType)) {
            terminalPrefix = context.getString(R.string.Terminal) + " ";
        }
        return terminalPrefix;
    }

    /**
     * A null or unknown type falls back to the large taxi drawable. Tram uses the plain train
     * image while Train uses the large one, and Boat and Ferry share the ferry image.
     */
    public static int getTransportDrawable(String transportType) {
        int imageId = R.drawable.taxi_large;
        if ("Tram".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.train;
        } else if ("Plane".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.air;
        } else if ("Private Flight".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.private_jet;
        } else if ("Boat".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.ferry;
        } else if ("Ferry".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.ferry;
        } else if ("Bus".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.bus;
        } else if ("shuttle".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.shuttle_large;
        } else if ("Car".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.car_rental;
        } else if ("Private car".equalsIgnoreCase(transportType) || "Limo".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.car_large;
        } else if ("Taxi".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.taxi_large;
        } else if ("Train".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.train_large;
        } else if ("Helicopter".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.helicopter;
        } else if ("Sea Plane".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.seaplane;
        } else if ("Yacht".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.yacht;
        } else if ("Tender".equalsIgnoreCase(transportType)) {
            imageId = R.drawable.tender;
        }

        return imageId;
    }

    /**
     * Gives 0, which is a fully transparent ARGB value, for an empty or unknown status or a null
     * context. The three known statuses map to green, orange and red.
     */
    public static int getStatusColor(String status, Context context) {
        int color = 0;
        if (StringUtils2.isEmpty(status) || context == null) {
            return color;
        }
        if ("confirmed".equalsIgnoreCase(status)) {
            color = ContextCompat.getColor(context, R.color.risk_alert_green);
        } else if ("pending".equalsIgnoreCase(status)) {
            color = ContextCompat.getColor(context, R.color.risk_alert_orange);
        } else if ("cancelled".equalsIgnoreCase(status)) {
            color = ContextCompat.getColor(context, R.color.risk_alert_red);
        }

        return color;
    }

    /**
     * Gives "" for an empty or unknown status or a null context. Otherwise the label is localized
     * through the matching string resource.
     */
    public static String getStatusLabel(String status, Context context) {
        String label = "";
        if (StringUtils2.isEmpty(status) || context == null) {
            return label;
        }
        if ("confirmed".equalsIgnoreCase(status)) {
            label = context.getString(R.string.Confirmed);
        } else if ("pending".equalsIgnoreCase(status)) {
            label = context.getString(R.string.Pending);
        } else if ("cancelled".equalsIgnoreCase(status)) {
            label = context.getString(R.string.Cancelled);
        }

        return label;
    }

    /**
     * Formats the stored update time with the app's date format inside the localized sentence. Any
     * failure is logged and gives "".
     */
    public static CharSequence getLastUpdateText(final SqlDatabase sqlDatabase) {
        String lastUpdateText = "";
        try {
            final Context context = sqlDatabase.context;
            long time = GuideQueries.getUserUpdateMillis(sqlDatabase, null);
            lastUpdateText = context.getString(R.string.Last_update_tow_points__STRING,
                    DistanceFormatter.getDateFormat(context).format(Long.valueOf(time)));
            return lastUpdateText;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return lastUpdateText;
    }

    /**
     * Truncates the price to an int before formatting, so 19.99 shows as 19. When the user's
     * currency differs, it also adds a converted amount, price × userRate / sourceRate truncated.
     * For example, 100 at rate 1.0 with a user rate of 1.1 gives 110, shown after the price in
     * parentheses with an approximately-equal sign.
     */
    public static String formatPriceWithConversion(double price, Currency2 currency, SqlDatabase sd) {
        NumberFormat format = getCachedCurrencyFormat(currency.name, sd.context);
        int priceInt = (int) price;
        String formattedPrice = format.format(priceInt);
        Currency2 usersCurrency = Currency2.getCurrent(sd);
        if (usersCurrency != null && !usersCurrency.equals(currency)) {
            NumberFormat userFormat = buildNumberFormat(usersCurrency.name, false, sd.context);
            priceInt = (int) (price * usersCurrency.rate / currency.rate);
            formattedPrice +=
                    " (" + "\u2248" + userFormat.format(priceInt) + ") ";
        }
        return formattedPrice;
    }

    /**
     * Passes force false, so it returns the same cached price format that
     * formatPriceWithConversion uses for the user's currency.
     */
    public static NumberFormat getPriceFormat(String currencyName, Context c) {
        String currencyCode = currencyName;
        return buildNumberFormat(currencyCode, false, c);
    }

    /**
     * Once a format is stored in DebugLog.currencyFormat, later calls return it regardless of the
     * currency code passed. A fresh format uses the app locale, and its zero minimum fraction
     * digits let 12 print as 12 rather than 12.00.
     */
    public static NumberFormat getCachedCurrencyFormat(
            String currencyCode, Context c) {
        NumberFormat numberFormat = DebugLog.getInstance(c).currencyFormat;
        if (numberFormat != null) {
            return numberFormat;
        }
        numberFormat = NumberFormat.getCurrencyInstance(AppSettings.getInstance(c).locale);
        numberFormat.setCurrency(TripUtils.toCurrency(currencyCode));
        numberFormat.setMinimumIntegerDigits(0);
        numberFormat.setMinimumFractionDigits(0);
        DebugLog.getInstance(c).currencyFormat = numberFormat;
        return numberFormat;
    }

    /**
     * With force true, this always builds a new format and leaves the cache alone. With force
     * false, it returns DebugLog.priceFormat if set, or builds one and stores it there. This cache
     * is kept apart from currencyFormat.
     */
    public static NumberFormat buildNumberFormat(String currencyCode, boolean force, Context ctx) {
        if (!force) {
            NumberFormat cachedFormat = DebugLog.getInstance(ctx).priceFormat;
            if (cachedFormat != null) {
                return cachedFormat;
            }
        }
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(AppSettings.getInstance(ctx).locale);
        numberFormat.setCurrency(TripUtils.toCurrency(currencyCode));
        numberFormat.setMinimumIntegerDigits(0);
        numberFormat.setMinimumFractionDigits(0);
        if (!force) {
            DebugLog.getInstance(ctx).priceFormat = numberFormat;
        }
        return numberFormat;
    }

    /**
     * An unknown code such as "XYZ", or a null code, is logged and falls back to US dollars.
     */
    public static Currency toCurrency(String currencyCode) {
        Currency cur = null;
        try {
            cur = Currency.getInstance(currencyCode);
        } catch (Exception e) {
            cur = Currency.getInstance(Locale.US);
            AppLog.logWarning(currencyCode);
        }
        return cur;
    }

    /**
     * Prices below 1 give "". If the user's currency differs, the price is converted like in
     * formatPriceWithConversion and formatted with the conversion's userFormat. Otherwise a
     * trailing ".0" is removed, so 25.0 becomes "25" while 25.5 stays "25.5". A space then
     * follows, and after it the currency symbol, or the plain code when supportsMinorUnits rejects
     * the currency.
     */
    public static String formatPriceAmount(double price, PriceConversion conversion) {
        if (price < 1) {
            return "";
        }
        String priceAmount = String.valueOf(price);
        try {
            if (conversion.userCurrency != null && !conversion.userCurrency.equals(conversion.currency)) {
                int priceInt = (int) (price * conversion.userCurrency.rate / conversion.currency.rate);
                String convertedPrice = conversion.userFormat.format(priceInt);
                return convertedPrice;
            }
            int pos = priceAmount.length();
            if (priceAmount.charAt(pos - 2) == '.' && priceAmount.charAt(pos - 1) == '0') {
                priceAmount = priceAmount.substring(0, pos - 2);
            }
            final String currencyStr = conversion.currency.name;
            priceAmount += " ";
            if (supportsMinorUnits(conversion.currency)) {
                final Currency2 cur = conversion.currency;
                priceAmount += cur.symbol;
            } else {
                priceAmount += currencyStr;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return priceAmount;
    }

    /**
     * Gives false for a null code and for AED or KRW, and true for every other code.
     * formatPriceAmount uses this to choose between the symbol and the code.
     */
    public static boolean supportsMinorUnits(Currency2 currency) {
        String code = currency.name;
        if (code == null) {
            return false;
        }

        if (code.equalsIgnoreCase("AED")
                || code.equalsIgnoreCase("KRW")) {
            return false;
        } else {
            return true;
        }
    }

    public static String getDefaultSortKey() {
        return "popularityRank";
    }

    /**
     * Without dates, the default popularity key is used. With dates, all-flight lists sort by
     * "trip_dates" and others by "ac_date".
     */
    public static String getSortKey(boolean isAllFlights, boolean isThereAreDates) {
        String sortKey = TripUtils.getDefaultSortKey();
        if (isThereAreDates) {
            sortKey = isAllFlights ? "trip_dates" : "ac_date";
        }
        return sortKey;
    }

    /**
     * Only year, day and month are replaced, so the cutoff keeps the current time of day. after()
     * is strict, so being exactly at the cutoff gives false.
     */
    public static boolean isAfterDec28Cutoff2019() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2019);
        calendar.set(Calendar.DATE, 28);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        Date targetDate = calendar.getTime();
        Date currentTime = Calendar.getInstance().getTime();
        if (currentTime.after(targetDate)) {
            return true;
        }
        return false;
    }

    /**
     * Works like the check above, with a later year and the same day and month, also keeping the
     * current time of day.
     */
    public static boolean isAfterDec28Cutoff2020() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2020);
        calendar.set(Calendar.DATE, 28);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        Date targetDate = calendar.getTime();
        Date currentTime = Calendar.getInstance().getTime();
        if (currentTime.after(targetDate)) {
            return true;
        }
        return false;
    }

    /**
     * Works like the two checks above, but with its own fixed day and month.
     */
    public static boolean isAfterMay10Cutoff2020() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2020);
        calendar.set(Calendar.DATE, 10);
        calendar.set(Calendar.MONTH, Calendar.MAY);
        Date targetDate = calendar.getTime();
        Date currentTime = Calendar.getInstance().getTime();
        if (currentTime.after(targetDate)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole file, turns it into plain text through AppSettings.getPlainValue and parses
     * that as a JSON array. A missing file, a null plain value or a read or parse failure all give
     * an empty array, so callers never get null.
     */
    public static org.json.JSONArray loadJsonFromFile(File file, Context c) {
        try {
            if (file.exists()) {
                String fileContent = FileUtils.readStream(new FileInputStream(file));
                String plainJSON = AppSettings.getInstance(c).getPlainValue(fileContent);
                if (plainJSON != null) {
                    final org.json.JSONArray json = new org.json.JSONArray(plainJSON);
                    return json;
                } else {
                    final org.json.JSONArray json = new org.json.JSONArray();
                    return json;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return new org.json.JSONArray();
    }
}
