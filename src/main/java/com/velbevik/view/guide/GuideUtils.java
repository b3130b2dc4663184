/*
 * Static helpers that guide screens call when the user acts. handleMenuClick dispatches on a view
 * id, and the AR entry goes through launchAugmentedReality, which checks hardware and permission
 * in order. loadLanguageFile, showArticleList and openArticle each read the database in a
 * BackgroundTask run by TaskRunner and then act on the UI side, first checking that the fragment
 * or activity is still alive. showArticleList and openArticle show progress key 145 before the
 * read and hide it afterwards. appendBookingDates adds the current trip's dates to booking search
 * URLs and returns any other URL unchanged.
 */
package com.velbevik.view.guide;

import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.model.TripAction;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.ArticleInfo;
import com.velbevik.database.PoiFinder;
import com.velbevik.database.SubjectItem;
import com.velbevik.database.TripSession;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.PdfOpener;
import com.velbevik.permissions.PermissionDialogs;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.GrantUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseParseActivity;
import com.velbevik.view.fragment.BaseFragment;

import java.util.Calendar;

/**
 * Static helpers for guide actions: menu clicks, articles and booking links.
 */
public final class GuideUtils {

    /**
     * Handles click on the top menu item.
     *
     * @param fragment fragment on which click is handled.
     * @param id       id of the view that is clicked.
     */
    public static void handleMenuClick(BaseFragment fragment, int id) {
        switch (id) {
            case R.id.searchBtn:
                NavigationHelper.openMoreSearch(fragment.getActivity());
                break;

            case R.id.augmentedRealityBtn:
                launchAugmentedReality(fragment);
                break;

            case R.id.nearByBtn:
                fragment.startRequest(798, true, true);
                break;

            case R.id.upgradeBtn:
                Context context = fragment.getContext();
                // The config is loaded first so that upgradeKey and getUpgradeUrl read the stored
                // values rather than stale ones.
                AppConfig.load(context);
                fragment.openUrl(AppConfig.getUpgradeUrl(AppConfig.upgradeKey, context));
                break;

            case R.id.favoriteBtn:
                PdfOpener.openFavorites(fragment.getActivity());
                break;

            // Any other id is ignored.
            default:
        }
    }

    /**
     * Checks camera, location sensors and camera permission before starting
     * the AR view.
     *
     * @param fragment fragment on which click is handled.
     */
    public static void launchAugmentedReality(BaseFragment fragment) {
        // The checks run in order: camera hardware, then location sensors, then camera permission.
        // Only when all three pass does startRequest run. A missing permission opens the camera
        // dialog with the same 797 code that the final startRequest uses.
        if (!NetworkUtils.hasCamera(fragment.getContext())) {
            NavigationHelper.showOkDialogId(fragment.getString(R.string.No_camera_available),
                    fragment.getActivity());
        } else if (!NetworkUtils.hasLocationSensors(fragment.getContext())) {
            NavigationHelper
                    .showOkDialogId(
                            fragment.getString(R.string.We_re_sorry_but_the_Augmented_Reality_feature_is_not_available_as_your_device_does_not_have_GPS_and_or_a_Compass__),
                            fragment.getActivity());
        } else if (!GrantUtils.hasPermission(fragment.getActivity(), "android.permission.CAMERA")) {
            PermissionDialogs.showCameraDialog(797,
                    fragment.getChildFragmentManager(), fragment.getContext());
        } else {
            fragment.startRequest(797, true, true);
        }
    }


    /**
     * Loads the language text of the item and shows it in a detail view.
     *
     * @param id       id of the item.
     * @param fragment fragment on which the detail is shown.
     */
    public static void loadLanguageFile(final int id, final BaseFragment fragment) {
        BackgroundTask<String> task = new BackgroundTask<String>() {
            @Override
            public final String doInBackground() {
                try {
                    DatabaseHelper database = DatabaseHelper.getInstance(fragment.getContext());
                    // The item's text is read from the LANGUAGE.zcode column for this id.
                    String text = PoiFinder.readZcode(database, id, "LANGUAGE.zcode");

                    // An empty text falls through to "", while an exception returns null. Both
                    // values still reach showDetailFragment, because onPostExecute does not check
                    // the text.
                    if (!StringUtils2.isEmpty(text)) {
                        return text;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return null;
                }

                return "";
            }

            @Override
            public final void onPostExecute(String text) {
                super.onPostExecute(text);

                // If the fragment is no longer active, nothing is shown, because its child
                // fragment manager can no longer be used.
                if (fragment.isInactive()) {
                    return;
                }

                // The numeric id becomes the detail's string key, for example 42 becomes "42".
                NavigationHelper.showDetailFragment(text, "" + id, true, 100, false, fragment.getChildFragmentManager());
            }
        };

        TaskRunner.execute(task);
    }

    static void showArticleList(final int tagId, final int defaultId, final BaseParseActivity parseActivity) {
        BackgroundTask<Integer> task = new BackgroundTask<Integer>() {

            @Override
            public final void onPreExecute() {
                super.onPreExecute();
                // Progress key 145 is shown before the read. onPostExecute hides it, unless the
                // activity is finishing.
                parseActivity.showProgress(145);
            }

            @Override
            public final Integer doInBackground() throws Exception {
                if (parseActivity != null) {
                    Context context = parseActivity.getApplicationContext();
                    DatabaseHelper database = DatabaseHelper.getInstance(context);
                    return SubjectItem.getTaggedSubjectId(tagId, database);
                } else {
                    return null;
                }
            }

            @Override
            public final void onPostExecute(Integer subjectId) {
                super.onPostExecute(subjectId);

                if (parseActivity.isFinishing()) {
                    return;
                }

                parseActivity.hideProgress(145);
                int newId = defaultId;
                // When getTaggedSubjectId returns -1, the caller's defaultId is used instead. For
                // example, -1 with defaultId 7 opens 7, while a result of 12 opens 12.
                if (subjectId != -1) {
                    newId = subjectId;
                }
                NavigationHelper.openBrowserList(newId, tagId, TripAction.GUIDE, true, parseActivity);
            }
        };
        TaskRunner.execute(task);
    }

    static void openArticle(final int id, final BaseParseActivity parseActivity) {
        BackgroundTask<ArticleInfo> task = new BackgroundTask<ArticleInfo>() {

            @Override
            public final ArticleInfo doInBackground() {
                try {
                    Context context = parseActivity.getApplicationContext();
                    DatabaseHelper database = DatabaseHelper.getInstance(context);

                    // The ZARTICLE value for this id is read, then parsed with the same database
                    // into heading and body.
                    return ArticleInfo.parse(DatabaseHelper.queryZcode(id, "ZARTICLE", database), database);
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return null;
                }
            }

            @Override
            public final void onPostExecute(ArticleInfo article) {
                super.onPostExecute(article);

                if (parseActivity.isFinishing()) {
                    return;
                }

                parseActivity.hideProgress(145);

                // The dialog opens only for a parsed article with a non-empty body. A failed read
                // (null) or an empty body only hides the progress.
                if (article != null && !StringUtils2.isEmpty(article.body)) {
                    Context context = parseActivity.getApplicationContext();
                    FileStorage fileStorage = FileStorage.getInstance(context);
                    String rootPath = fileStorage.rootPath;

                    NavigationHelper.showInfoWebDialog(article.heading, article.body,
                            "file://" + rootPath, parseActivity);
                }
            }

            @Override
            public final void onPreExecute() {
                super.onPreExecute();
                parseActivity.showProgress(145);
            }
        };

        TaskRunner.execute(task);
    }


    /**
     * Adds the trip's check-in and check-out dates to a Booking.com search URL.
     */
    public static String appendBookingDates(String url, SqlDatabase database) {
        // Only URLs with this search-results prefix are changed; every other URL is returned
        // exactly as given.
        if (url.startsWith("https://m.booking.com/searchresults")) {

            TripSession session = TripSession.load(database);
            String checkIn;
            String checkInDate;
            String checkOut;
            String checkOutDate;

            // One Calendar in the default time zone is reused, first for the trip's start and then
            // for its end.
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(session.startMillis);
            // For a start falling on day 5 of month index 2, checkin_monthday is "5" and
            // checkin_year_month is the year followed by "-3".
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            checkInDate = day + "";

            day = calendar.get(Calendar.YEAR);
            // Calendar months start at 0
            int month = calendar.get(Calendar.MONTH) + 1;
            checkIn = day + "-" + month;

            calendar.setTimeInMillis(session.endMillis);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            checkOutDate = day + "";

            day = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            checkOut = day + "-" + month;
            // Once all four parts are set, the dates are appended together with an availability
            // check and popularity order.
            if (!StringUtils2.isEmpty(checkInDate)
                    && !StringUtils2.isEmpty(checkIn)
                    && !StringUtils2.isEmpty(checkOutDate)
                    && !StringUtils2.isEmpty(checkOut)) {
                url += "&checkin_monthday=" + checkInDate;
                url += "&checkin_year_month=" + checkIn;
                url += "&checkout_monthday=" + checkOutDate;
                url += "&checkout_year_month=" + checkOut;
                url += "&do_availability_check=1&order=popularity";
            }
        }
        return url;
    }
}
