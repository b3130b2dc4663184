/*
 * Static entry points that move the user between the app's screens: they build intents with extras
 * and start activities, show dialog and list fragments through a FragmentManager, and hand off to
 * outside apps such as the browser, camera, document picker, PDF viewer and mail. Many activity
 * launches go through startIntent, which sets no-animation and clear-top flags, casts the context
 * to an Activity, finishes it when asked and suppresses the transition. Several methods first
 * write values to AppSettings under keys built from a screen's class name and
 * AppConfig.currentGuide, so the screen they open can read them back. Work on the database,
 * network or settings runs in a BackgroundTask given to TaskRunner, and most of those
 * onPostExecute steps act only if the activity is not finishing.
 */
package com.velbevik;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.widget.EditText;

import android.app.AlertDialog;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.globaltravel.app.R;
import com.velbevik.api.EmptyCompleteListener;
import com.velbevik.api.FirebaseSessionHelper;
import com.velbevik.api.TripApi;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.dao.CursorQueries;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.DownloadIntentService;
import com.velbevik.dao.services.location.FragmentFinder;
import com.velbevik.database.GroupSync;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.TripSession;
import com.velbevik.database.VoyageQueries;
import com.velbevik.model.LocateMode;
import com.velbevik.model.MapMode;
import com.velbevik.dao.model.PoiItem;
import com.velbevik.model.TripAction;
import com.velbevik.config.ApiConfig2;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.offline.ActivityLauncher;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.permissions.PermissionDialogs;
import com.velbevik.osm.geo.BoundingBox;
import com.velbevik.tools.AppState;
import com.velbevik.time.DateUtils;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.GrantUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.SuggestedItineraryActivity;
import com.velbevik.view.account.AccountCallback;
import com.velbevik.view.account.TravelLoginActivity;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.deeplink.DeepLinkRouter;
import com.velbevik.view.fragment.detail.DetailFragment;
import com.velbevik.view.fragment.detail.ItemFragment;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.BookingFragment;
import com.velbevik.view.fragment.dialog.ChildFragmentHost;
import com.velbevik.view.fragment.dialog.ChooserFragment;
import com.velbevik.view.fragment.dialog.DownloadFragment;
import com.velbevik.view.fragment.dialog.InfoDialogFragment;
import com.velbevik.view.fragment.dialog.ListDialogFragment;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.dialog.ParamFragment;
import com.velbevik.view.fragment.dialog.PoiDialogFragment;
import com.velbevik.view.fragment.dialog.PoiListFragment;
import com.velbevik.view.fragment.dialog.SearchDialogFragment;
import com.velbevik.view.fragment.journal.JournalVideoActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.fragment.list.child.FragmentLauncher;
import com.velbevik.view.fragment.map.MapFragmentLauncher;
import com.velbevik.view.fragment.search.SearchFragment;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.journal.GuideTripJournalTravelActivity;
import com.velbevik.view.map.CruiseItineraryMapActivity;
import com.velbevik.view.map.CruiseRouteMapActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.more.MoreSearchPoiListActivity;
import com.velbevik.view.postcard.PostCardActivity;
import com.velbevik.view.settings.TransportMapActivity;
import com.velbevik.view.travel.GuideLoadVoyageActivity;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.travel.GuideYourAgencyActivity;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;
import com.velbevik.view.trip.LoadTripActivity;
import com.velbevik.view.trip.MyTripActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripGeniusActivity;
import com.velbevik.view.web.InfoTabWebViewActivity;
import com.velbevik.view.web.InternalWebViewActivity;
import com.velbevik.view.web.NoBrowserDialog;
import com.velbevik.view.web.WebDialogFragment;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.mapsforge.a.a.a_2;

/**
 * No fields are held; every method is static and works only on the context, activity or fragment
 * manager it is given.
 */
public final class NavigationHelper {

    /**
     * SearchFragment replaces whatever is in searchContentVG, tagged with its class name, and goes
     * on the back stack so handleBackPress can pop it.
     */
    public static void showSearch(FragmentManager fm) {
        SearchFragment sf = new SearchFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.searchContentVG, sf, SearchFragment.class.getName());
        ft.addToBackStack((String) null);
        ft.commit();
        // commit only schedules the transaction; running pending ones here attaches the fragment
        // before returning, so a caller can look it up by tag straight away.
        fm.executePendingTransactions();
    }

    /**
     * Returns false when a back-stack entry was popped, meaning the back press is consumed, and
     * true when the stack is empty, so the caller should let the activity handle back itself.
     */
    public static boolean handleBackPress(FragmentManager parentFragmentManager, Activity a) {
        if (parentFragmentManager.getBackStackEntryCount() > 0) {
            parentFragmentManager.popBackStack();
            NetworkUtils.hideKeyboard(a);
            return false;
        }
        return true;
    }

    public static void showCancelOkDialog(String message, int idDialog, FragmentActivity context) {
        showOkCancelDialog(idDialog, context.getString(R.string.Cancel), context.getString(R.string.OK), message, context);
    }

    /**
     * The image argument passed on is null, so the dialog shows only the message and the two
     * labels.
     */
    public static void showOkCancelDialog(int idDialog, String cancel, String ok, String message, FragmentActivity context) {
        showLoadingDialog(idDialog, cancel, ok, message, null, context.getSupportFragmentManager());
    }

    public static void showLoadingDialog(int idDialog, String cancel, String ok, String message, String loading, FragmentManager supportFragmentManager) {
        // This is always cancelable, so it takes the AlertDialogFragment path, which receives no
        // image URL.
        showConfigurableDialog(idDialog, cancel, ok, message, loading, "loading", true, false, supportFragmentManager);
    }

    /**
     * canceable picks the dialog class, and the two take their labels in opposite order:
     * AlertDialogFragment gets ok before cancel and no image_url, while MessageDialog gets cancel
     * before ok plus image_url. Keep both orders when editing this call.
     */
    public static void showConfigurableDialog(int idDialog, String cancel, String ok, String message, String image_file, String image_url, boolean canceable, boolean niceURLTitle, FragmentManager supportFragmentManager) {
        if (canceable) AlertDialogFragment.show(idDialog, ok, cancel, message, image_file, niceURLTitle, supportFragmentManager);
        else
            MessageDialog.show(idDialog, cancel, ok, message, image_file, image_url, niceURLTitle, supportFragmentManager);
    }

    public static void showDownloadAbortConfirm(FragmentActivity context) {
        showCancelOkDialog(context.getString(R.string.This_one_time_download_is_required_to_run_the_guide___Are_you_sure_you_want_to_abort_the_download__), 560, context);
    }

    public static void showOkDialog(String title, String message, FragmentActivity context) {
        // Any failure while showing is logged and no dialog appears; the caller is not told.
        try {
            AlertDialogFragment.show(-1, title, null, context.getString(R.string.OK), message, null, context.getSupportFragmentManager());
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    public static void showPrompt(int idPrompt, FragmentManager fm, BaseMtripActivity context) {
        context.getApplicationContext();
        PoiDialogFragment.show(idPrompt, fm);

    }

    public static void openMarketOrUrl(String packageName, BaseMainMtripActivity a) {
        if (NetworkUtils.isAppInstalled(packageName, a.getApplicationContext())) NetworkUtils.launchApp(packageName, a, true);
        else openBrowserUrl("market://details?id=" + packageName, a);
    }

    /**
     * Return codes: 0 when the activity is not active or the URL fails NetworkUtils.isValidUrl, -1
     * when the view intent was started, and -9 when starting threw. In that case NoBrowserDialog
     * is shown with the URL and the error is logged.
     */
    public static int openBrowserUrl(String s, BaseMainMtripActivity activity) {
        try {
            if (!activity.isActive()) return 0;
            if (!NetworkUtils.isValidUrl(s)) return 0;
            ActivityLauncher.startAction(Intent.ACTION_VIEW, Uri.parse(s), activity);
            return -1;
        } catch (Exception e) {
            if (activity != null) NoBrowserDialog.show(s, activity.getSupportFragmentManager());
            else TripUtils.showShortResToast(R.string.noBrowserFound, activity);
            ErrorLogger.log(e, false);
            return -9;
        }
    }

    /**
     * html becomes a Spanned and then plain text, so markup is dropped before BookingFragment gets
     * it. Empty html or a conversion failure gives an empty string. item must not be null, because
     * its id is read.
     */
    public static void showItemDetailDialog(String title, String html, PoiItem item, FragmentManager supportFragmentManager) {
        Spanned spanned = null;
        if (!StringUtils2.isEmpty(html))
            try {
                spanned = NetworkUtils.fromHtml(html, false, null);
            } catch (Exception e) {
                ErrorLogger.log(e, false);
            }
        BookingFragment.show(item.id, title, spanned != null ? spanned.toString() : "", supportFragmentManager);
    }

    public static void setMapFeatureFlags(Context context) {
        // Only removes the four listed secure keys; no value is written.
        AppSettings appSettings = AppSettings.getInstance(context);
        appSettings.removeSecureKeys("MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER", "MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSER2", "MAIN_SKOBBLER_V4_REGISTER_USER_IDGUIDE_MAP_BROWSERoldtest", "MAIN_MAP_MTRIP_V8_MAP_VIEW_ACTIVITY");
    }

    public static void showFragmentIfAllowed(ChildFragmentHost calling, Context currentContext) {
        // The calling fragment's activity must be a BaseMtripActivity, because of the cast. When
        // that activity is no longer active, nothing is shown.
        if (!((BaseMtripActivity) calling.getActivity()).isActive()) return;
        // With a camera the child SearchDialogFragment is shown; without one, the single-image
        // picker opens directly.
        if (NetworkUtils.hasCamera(currentContext)) {
            SearchDialogFragment.show(calling.getChildFragmentManager(), false, false);
        } else {
            openImagePicker(false, calling);
        }
    }

    public static void openImagePicker(boolean multiSelection, LifecycleOwner fromActivity) {
        // Both a context and a fragment manager must be found for the owner; otherwise the picker
        // does not open.
        if (ActivityLauncher.getContext(fromActivity) == null) return;
        if (FragmentFinder.findFragmentManager(fromActivity) == null) return;

        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only images that can be opened as a
        // stream, and the read grant lets the returned URI be read.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (multiSelection) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // The picked URI or URIs come back to the owner under request code 81.
        ActivityLauncher.startForResult(intent, 81, fromActivity);
    }

    public static void showWebPage(int idDialog, int viewBackground, boolean showBottomButton, String url, String title, FragmentActivity context) {
        // WebDialogFragment.show takes many positional flags. Here showBottomButton is the 9th
        // argument and title the 12th, while showWebDialog passes them 11th and 4th, so check each
        // slot before reusing either call.
        WebDialogFragment.show(idDialog, url, true, null, null, viewBackground, false, -18, showBottomButton, false, false, title, null, false, false, true, context.getSupportFragmentManager());
    }

    public static void showDialogNoExtra(int dialogId, String cancelText, String okText, String msg, FragmentManager fm) {
        // Same as showLoadingDialog with no image, so the cancelable AlertDialogFragment path is
        // taken.
        showLoadingDialog(dialogId, cancelText, okText, msg, null, fm);
    }

    public static void showInfoFragment(int resCancel, String msg, String title, FragmentManager fm) {
        InfoDialogFragment.show(resCancel, title, msg, "", fm);
    }

    /**
     * The intent targets clazz through the application context, but startIntent still needs
     * context itself to be an Activity.
     */
    public static void startActivityClass(Class<?> clazz, boolean closeCurrent, Context context) {
        Intent i = new Intent(context.getApplicationContext(), clazz);
        startIntent(i, closeCurrent, context);
    }

    /**
     * context must be an Activity: after the start it is cast to finish it and cancel the
     * transition, and any other Context throws ClassCastException there.
     */
    public static void startIntent(Intent i, boolean closeCurrent, Context context) {
        try {
            // setFlags replaces any flags the caller put on i, leaving only
            // FLAG_ACTIVITY_NO_ANIMATION; extras are kept.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } catch (NumberFormatException e) {
            ErrorLogger.log(e, false);
        }
        // With CLEAR_TOP, if the target is already in the task, the activities above it close and
        // it comes forward instead of a second copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // A NoClassDefFoundError from the start is swallowed, and the method still finishes
            // the current activity when asked.
            context.startActivity(i);
        } catch (NoClassDefFoundError e) { // ignored
        }
        Activity a = (Activity) context;
        if (closeCurrent) a.finish();
        // A 0,0 transition suppresses the animation of leaving this activity, matching the
        // no-animation flag on the new one.
        a.overridePendingTransition(0, 0);
    }

    public static void showFragmentById(int idResBannerEcho, FragmentManager fm) {
        ListFragmentLauncher.show(1520040, -1, idResBannerEcho, 0, null, null, null, fm);
    }

    /**
     * The coupon list's subject and category filter are saved under keys scoped to the activity
     * class and the current guide, then the list opens. For example, subject 7 is stored under
     * "KY_CURRENT_SUBJECT_com.velbevik.view.browse.GuideBrowserCouponListActivity_<guide>".
     */
    public static void saveSubjectAndOpenCoupons(int subjectId, List<Integer> idsCategories, Context context) {
        AppSettings appSettings = AppSettings.getInstance(context.getApplicationContext());
        if (subjectId > 0) {
            AppConfig.load(context.getApplicationContext());
            appSettings.putInt("KY_CURRENT_SUBJECT_" + GuideBrowserCouponListActivity.class.getName() + '_' + AppConfig.currentGuide, subjectId);
        }
        // The category list is stored even when subjectId is not positive, and its key then holds
        // that value, e.g. subject 0 gives "current_category_key_<class>_0_<guide>".
        if (idsCategories != null) {
            AppConfig.load(context.getApplicationContext());
            appSettings.putString("current_category_key_" + GuideBrowserCouponListActivity.class.getName() + '_' + subjectId + '_' + AppConfig.currentGuide, StringUtils2.joinIds(idsCategories));
        }
        // The list opens through startActivityWithRequestCode, which finishes the current
        // activity.
        startActivityWithRequestCode(GuideBrowserCouponListActivity.class, context);
    }

    /**
     * -1 is both put in the "request_code" extra and used as the request code. Android returns no
     * result for a negative request code, so this acts as a plain start followed by finishing the
     * current activity.
     */
    public static void startActivityWithRequestCode(Class<?> activity, Context context) {
        Intent intent = new Intent(context.getApplicationContext(), activity);
        intent.putExtra("request_code", -1);
        startActivityForResultAndFinish(-1, true, intent, context);
    }

    private static void startActivityForResultAndFinish(int idRequestCode, boolean closeCurrent, Intent intent, Context context) {
        Activity a = (Activity) context;
        a.startActivityForResult(intent, -1);
        a.finish();
        a.overridePendingTransition(0, 0);
    }

    public static void startOnMyWayList(int productType, Context context) {
        // The trip action goes into the shared AppState before the list opens, so the list screen
        // finds ADD_TO_MY_TRIP there.
        AppState.getInstance().tripAction = TripAction.ADD_TO_MY_TRIP;
        AppSettings appSettings = AppSettings.getInstance(context.getApplicationContext());
        AppConfig.load(context.getApplicationContext());
        // productType is stored as the subject under a key scoped to this list's class name and
        // the current guide, which AppConfig.load refreshes first.
        appSettings.putInt("KY_CURRENT_SUBJECT_" + GuideBrowserOnMyWayListActivity.class.getName() + '_' + AppConfig.currentGuide, productType);
        startActivityWithRequestCode(GuideBrowserOnMyWayListActivity.class, context);
    }

    public static void startNearAccommodation(Context context) {
        AppState.getInstance().tripAction = TripAction.ADD_TO_MY_TRIP;
        startActivityClass(GuideBrowserNearAccomodationListActivity.class, true, context);
    }

    public static void openMapForCurrent(Activity context) {
        // The mode is whatever MapMode.valueOf makes of the setting read with
        // MapMode.EXPLORATION.id. The choice is not saved, and the map replaces the current
        // activity.
        openMapView(MapMode.valueOf(AppSettings.isVersionChangedFor(context, MapMode.EXPLORATION.id)), false, true, context);
    }

    /**
     * Only ROUTAGE opens the routing map; every other mode opens MapViewActivity.
     * startActivityClass is called with closeCurrent true.
     */
    public static void openMapView(MapMode mode, boolean saveChoose, boolean closeCurrentActivity, Activity context) {
        try {
            // With saveChoose, the mode id goes to AppSettings.isListPoiAroundMe with the
            // application context before the start.
            if (saveChoose) AppSettings.isListPoiAroundMe(mode.id, context.getApplicationContext());
            Class<?> activityToStart = (mode == MapMode.ROUTAGE ? MapViewRoutingActivity.class : MapViewActivity.class);
            startActivityClass(activityToStart, true, context);
        } catch (NoClassDefFoundError e) { // ignored
        }
    }

    /**
     * Looks the start and end points up in the database to choose between the cruise route map and
     * a web route, prepares the guide when the map can be used, then opens the choice.
     */
    public static void openCruiseRoute(final a_2 start, final a_2 end, final int requestCode, final FragmentActivity a) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                Context context = a.getApplicationContext();
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                // findAt resolves each point by latitude and longitude. startRoute carries the
                // decision and is the value handed to onPostExecute.
                DeepLinkRouter.RouteInfo startRoute = BoundingBox.findAt(start.getLatitude(), start.getLongitude(), databaseHelper);
                DeepLinkRouter.RouteInfo endRoute = BoundingBox.findAt(end.getLatitude(), end.getLongitude(), databaseHelper);
                // useMap is false only when both addresses are non-empty and equal ignoring case;
                // nullToEmpty keeps a null start address from throwing. E.g. "abc" and "ABC" give
                // false, while "abc" with an empty end, or both empty, give true.
                startRoute.useMap = ((StringUtils2.isEmpty(startRoute.address) && StringUtils2.isEmpty(endRoute.address)) || !StringUtils2.nullToEmpty(startRoute.address).equalsIgnoreCase(endRoute.address));
                if (!startRoute.useMap) {
                    // Even with matching addresses, the web route is used when the offline
                    // download for that address and the end point's trip is not complete.
                    if (!OfflineDownloader.buildDownloadState(a.getApplicationContext(), startRoute.address, false, -1, endRoute.tripId, false, false).isComplete()) {
                        startRoute.useMap = true;
                    } else {
                        // With the download complete, the matched guide becomes current: its key
                        // is saved, preview mode is turned off, the trip is applied in the
                        // database and DebugLog is refreshed, all before the map activity starts.
                        AppConfig.setVoyageKey(startRoute.address, context);
                        AppConfig.setPreviewMode(false, context);
                        GuideQueries.applySelectedTrip(startRoute.address, -1, startRoute.tripId, 1, false, -1, null, databaseHelper);
                        DebugLog.getInstance(context).refresh(context);
                    }
                }
                return startRoute;
            }

            @Override
            public void onPostExecute(Object result) {
                DeepLinkRouter.RouteInfo startRoute = (DeepLinkRouter.RouteInfo) result;
                // Nothing opens if the activity is gone or finishing, or if no route came back.
                if (a != null && !a.isFinishing() && startRoute != null) {
                    if (startRoute.useMap) {
                        // The web route URL is built from the two points' i() values.
                        openUrlInBrowser(CursorQueries.buildRouteUrl(start.i(), end.i(), null), a);
                    } else {
                        Intent intent = new Intent(a.getApplicationContext(), CruiseRouteMapActivity.class);
                        // The points travel as their k() values under KGS and KGE, and the
                        // caller's request code under KRC. The current activity is not finished.
                        intent.putExtra("KGS", start.k());
                        intent.putExtra("KGE", end.k());
                        intent.putExtra("KRC", requestCode);
                        startIntent(intent, false, a);
                    }
                }
            }
        });
    }

    /**
     * Same return codes as openBrowserUrl (0 for an invalid URL, -1 when started, -9 when it
     * failed and was logged), but without the active check or the no-browser dialog.
     */
    public static int openUrlInBrowser(String url, Activity a) {
        try {
            if (!NetworkUtils.isValidUrl(url)) return 0;
            ActivityLauncher.startAction(Intent.ACTION_VIEW, Uri.parse(url), a);
            return -1;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return -9;
        }
    }

    public static boolean openCustomTab(String url, Activity a) {
        try {
            int color = ContextCompat.getColor(a.getApplicationContext(), R.color.mainColor);
            CustomTabColorSchemeParams.Builder builder = new CustomTabColorSchemeParams.Builder();
            // The toolbar color gets a full alpha byte, so a resource color with transparency
            // still paints opaque, e.g. 0x00336699 becomes 0xff336699. The secondary toolbar uses
            // the color as it is.
            builder.setToolbarColor(0xff000000 | color);
            builder.setSecondaryToolbarColor(color);
            CustomTabColorSchemeParams customTabsIntent = builder.build();
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setShowTitle(false);
            intentBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
            intentBuilder.setDefaultShareMenuItemEnabled(false);
            intentBuilder.setUrlBarHidingEnabled(true);
            intentBuilder.setDefaultColorSchemeParams(customTabsIntent);
            // Any failure while building or launching is logged and gives false; true only means
            // the launch call returned.
            intentBuilder.build().launchUrl(a, Uri.parse(url));
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /**
     * Saves a map request whose start is a coordinate: end POI id, geolocation flag, mode, and
     * start latitude and longitude (narrowed to float). Start POI id and direction are reset to
     * -1, then the map for that mode opens and the current screen finishes.
     */
    public static void saveMapSettingsAndOpen(int endid, boolean geoloc, a_2 startCoordinates, MapMode mode, FragmentActivity a) {
        Context context = a.getApplicationContext();
        AppSettings.setEndPoiId(endid, context);
        AppSettings.setGeoLoc(geoloc, context);
        AppSettings.isListPoiAroundMe(mode.id, context);
        AppSettings.setStartLat((float) startCoordinates.getLatitude(), context);
        AppSettings.setStartLon((float) startCoordinates.getLongitude(), context);
        AppSettings.setStartPoiId(-1, context);
        AppSettings.setCurrentDirection(-1, context);
        AppSettings.isListPoiAroundMe(mode.id, a.getApplicationContext());
        openMapView(mode, false, true, a);
    }

    /**
     * Counterpart of saveMapSettingsAndOpen for a start given by POI id. Geolocation is off and
     * the stored start coordinates are cleared, so the map is left with only the POI id as its
     * start.
     */
    public static void saveMapDataAndOpen(int endid, int startIdPoi, MapMode mode, FragmentActivity a) {
        Context context = a.getApplicationContext();
        AppSettings.setEndPoiId(endid, context);
        AppSettings.setGeoLoc(false, context);
        AppSettings.isListPoiAroundMe(mode.id, context);
        AppSettings.setStartPoiId(startIdPoi, context);
        AppSettings.clearStartLatLon(context);
        AppSettings.isListPoiAroundMe(mode.id, context);
        openMapView(mode, false, true, a);
    }

    public static void openLoadVoyage(boolean backOnLoadTrip, Context context) {
        Intent intent = new Intent(context, GuideLoadVoyageActivity.class);
        // FORCE_DL carries backOnLoadTrip to the load screen, and the current activity is
        // finished.
        intent.putExtra("FORCE_DL", backOnLoadTrip);
        startIntent(intent, true, context);
    }

    /**
     * Chooses the screen to open for the current account and an optional link payload: login,
     * voyage loading or the voyage screen. buildResponse makes the choice, and onPostExecute
     * starts it and finishes the current activity.
     */
    public static void loginAndOpenVoyage(final boolean backOnLoadTripOrLoadVoyage, final JSONObject branchData, final BaseMtripActivity a) {
        final Context context = a.getApplicationContext();
        TaskRunner.execute(new BackgroundTask() {

            @Override
            public Object doInBackground() throws Exception {
                return buildResponse();
            }

            @Override
            public void onPostExecute(Object result) {
                ApiResponse<Intent> response = (ApiResponse<Intent>) result;
                super.onPostExecute(response);
                // A null response means building failed and was logged; then nothing opens.
                if (response != null) {
                    // Code 580 marks a deep link for a different user. The current account is
                    // logged out first, and the login screen starts only once that finished.
                    if (response.hasCode(580)) {
                        AppSettings.logoutWithCallback(new AccountCallback() {
                            @Override
                            public void onLogoutStarted() {
                                WaitingDialog.show(a.getSupportFragmentManager(), 145);
                            }

                            @Override
                            public void onLogoutFinished() {
                                startIntent(response.body, true, a);
                            }
                        }, a);
                    } else {
                        startIntent(response.body, true, a);
                    }
                }
            }

            private ApiResponse<Intent> buildResponse() {
                try {
                    Intent intent;

                    ApiResponse<Intent> response = new ApiResponse<>();
                    // Without stored credentials the login screen is chosen further down, with
                    // branchData attached when present.
                    if (AppSettings.hasCredentials(context)) {
                        // optInt gives 0 for a missing "user_id", so only a positive id that
                        // differs from the stored one counts. E.g. user_id 12 with stored id 7
                        // returns status 580 at once, before the sign-in and voyage steps and
                        // without copying notification extras.
                        if (branchData != null && branchData.optInt("user_id") > 0 && branchData.optInt("user_id") != AppSettings.getUserId(context)) {
                            intent = new Intent(a, TravelLoginActivity.class);
                            intent.putExtra("MODE_KEY", 44);
                            intent.putExtra("branch_data", branchData.toString());
                            response.body = intent;
                            response.statusCode = 580;
                            return response;
                        }
                        // If no session is signed in, a token is fetched and the sign-in happens
                        // in its callback. This method does not wait for it and goes on choosing
                        // the screen.
                        if (!FirebaseSessionHelper.isFirebaseUserSignedIn()) {
                            FirebaseSessionHelper.fetchFirebaseAuthToken(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    ErrorLogger.log(e, false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    // The response body is read as the id token. Sign-in uses a
                                    // listener that does nothing, then the stored user id's topic
                                    // is subscribed.
                                    String idToken = HttpClientHolder.readBody(response);
                                    FirebaseSessionHelper.signInWithToken(idToken, EmptyCompleteListener.INSTANCE);
                                    FirebaseSessionHelper.subscribeToUserTopic(AppSettings.getUserId(context));
                                }
                            }, context);
                        }
                        // A positive voyage_id in the payload updates that voyage's offline state
                        // before the main-voyage check below.
                        if (branchData != null && branchData.optInt("voyage_id") > 0) {
                            VoyageQueries.updateOfflineState(branchData.optInt("voyage_id"), DatabaseHelper.getInstance(a.getApplicationContext()));
                        }
                        // The load screen is chosen only when there is no main voyage and the
                        // device is online; otherwise the voyage screen opens.
                        if (!VoyageQueries.hasMainVoyage(DatabaseHelper.getInstance(a.getApplicationContext())) && NetworkUtils.isOnline(context)) {
                            intent = new Intent(a, GuideLoadVoyageActivity.class);
                            intent.putExtra("FORCE_DL", false);
                        } else {
                            intent = new Intent(a, GuideVoyageActivity.class);
                        }
                    } else {
                        intent = new Intent(a, TravelLoginActivity.class);
                        intent.putExtra("MODE_KEY", 44);
                        if (branchData != null) {
                            intent.putExtra("branch_data", branchData.toString());
                        }
                    }
                    // A notification tap's extras (fbMode...) go on to the screen opened.
                    if (a.getIntent() != null && a.getIntent().hasExtra("fbMode")) intent.putExtras(a.getIntent());
                    response.body = intent;
                    response.statusCode = 200;
                    return response;
                } catch (Exception e) {
                    // Any exception yields null, so onPostExecute opens nothing.
                    ErrorLogger.log(e, false);
                    return null;
                }
            }
        });


    }

    public static void openVoyageDocuments(int idVoyage, FragmentActivity context) {
        Intent intent = new Intent(context, GuideVoyageDocumentsActivity.class);
        // The voyage id goes under the "facebook-session" extra key, and the documents screen has
        // to read it under that same key.
        intent.putExtra("facebook-session", idVoyage);
        startIntent(intent, true, context);
    }

    public static void openVoyage(boolean backOnLoadTrip, boolean open, Context context) {
        Intent intent = new Intent(context, GuideVoyageActivity.class);
        // backOnLoadTrip travels as FORCE_LOAD_O and open as LOAD_MISC_DATA.
        intent.putExtra("FORCE_LOAD_O", backOnLoadTrip);
        intent.putExtra("LOAD_MISC_DATA", open);
        startIntent(intent, true, context);
    }

    public static void openLoadTrip(Context context) {
        // Here the current activity is not finished.
        startActivityClass(LoadTripActivity.class, false, context);
    }

    public static void openLoadTripWithIntent(Intent intent, Context context) {
        Intent tripIntent = new Intent(context, LoadTripActivity.class);
        // The given intent rides along as a Parcelable extra under KY_PARENT_INTENT.
        tripIntent.putExtra("KY_PARENT_INTENT", intent);
        startIntent(tripIntent, true, context);
    }

    public static void openSplashScreen(Activity context) {
        startActivityClass(GuideContainerSplashScreenActivity.class, true, context);
    }

    public static void openTravelLogin(int mode, Context context) {
        Intent intent = new Intent(context, TravelLoginActivity.class);
        intent.putExtra("MODE_KEY", mode);
        startIntent(intent, true, context);
    }

    /**
     * Starts a camera app that writes a photo into a new file whose path is saved in settings. The
     * capture result returns under requestcode.
     */
    public static void takePhoto(int requestcode, LifecycleOwner fromActivity) {
        Context context = ActivityLauncher.getContext(fromActivity);
        if (context == null) return;
        FragmentManager parentFragmentManager = FragmentFinder.findFragmentManager(fromActivity);
        if (parentFragmentManager == null) return;
        // Without camera permission, a permission dialog is shown under the same request code and
        // the camera is not started.
        if (!GrantUtils.hasPermission(context, Manifest.permission.CAMERA)) {
            PermissionDialogs.showCameraDialog(requestcode, parentFragmentManager, context);
            return;
        }
        FileStorage fileStorage = FileStorage.getInstance(context);
        String baseDir = fileStorage.rootPath;

        String type_image = baseDir + "/camera_%d.jpg";
        // The name is time-stamped, e.g. baseDir + "/camera_<millis>.jpg". It is formatted with
        // ApiConfig2.LOCALE so the digits do not follow the device locale.
        String tempName = String.format(ApiConfig2.LOCALE, type_image, System.currentTimeMillis());
        File file = new File(tempName);
        // The directory is made before createNewFile, which fails when the parent is missing. A
        // failure to create the file is only logged, and the camera still starts.
        FileUtils.mkdirs(baseDir);
        try {
            file.createNewFile();
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        Intent intentTakenPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is kept under C_IMAGE_FILE_NAME_ because with EXTRA_OUTPUT the camera writes to
        // the given URI and its result need not name the file, so the result handler can read the
        // path back from settings.
        AppSettings.getInstance(context).putString("C_IMAGE_FILE_NAME_", tempName);
        Uri uri = NetworkUtils.getFileUri(context, file);
        intentTakenPicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ActivityLauncher.startForResult(intentTakenPicture, requestcode, fromActivity);

    }

    @Deprecated
    public static void openBrowserList(int subjectId, int tagId, TripAction tripAction, boolean closeCurrentActivity, Context context) {
        // tripAction is written to AppState even when null.
        AppState.getInstance().tripAction = tripAction;
        AppSettings appSettings = AppSettings.getInstance(context.getApplicationContext());
        // The subject key includes the trip action's text, so each action keeps its own subject
        // per guide. It is written only for a positive subjectId and a non-null action.
        if (subjectId > 0 && tripAction != null) {
            AppConfig.load(context.getApplicationContext());
            appSettings.putInt("KY_CURRENT_SUBJECT_" + tripAction.toString() + '_' + GuideBrowserListActivity.class.getName() + '_' + AppConfig.currentGuide, subjectId);
        }
        AppConfig.load(context.getApplicationContext());
        // The tag id is always stored, zero and negative values included.
        appSettings.putInt("KY_KEY_TAG_" + GuideBrowserListActivity.class.getName() + '_' + AppConfig.currentGuide, tagId);
        startIntent(new Intent(context, GuideBrowserListActivity.class), closeCurrentActivity, context);
    }


    public static void showParamFragment(int idRes, int idParam, int idEcho, int idTripProfile, boolean isInit, FragmentManager fm) {
        // ParamFragment.show takes isInit before idTripProfile, the reverse of this method's
        // parameter order.
        ParamFragment.show(idRes, idParam, idEcho, isInit, idTripProfile, fm);
    }

    public static void openSuggestedItinerary(Context context) {
        startActivityClass(SuggestedItineraryActivity.class, true, context);
    }

    /**
     * Loads the current trip session in a BackgroundTask, then opens a screen from the returned
     * code.
     */
    public static void checkDownloadStatus(final FragmentActivity activity) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return loadTripSession();
            }

            @Override
            public void onPostExecute(Object result) {
                Integer response = (Integer) result;
                super.onPostExecute(response);
                // null means loading failed. In that case, or when the activity is gone or
                // finishing, nothing opens.
                if (response == null || activity == null || activity.isFinishing()) return;
                switch ((int) response) {
                    case 0:
                        // 0 is what loadTripSession returns on success; it opens the trip or map
                        // screen and finishes the current one.
                        openTripOrMap(true, (Context) activity);
                        break;
                    case 1:
                        NavigationHelper.startActivityClass(MyTripActivity.class, true, activity);
                        break;
                    case 2:
                        NavigationHelper.openSuggestedItinerary((Context) activity);
                        break;
                }
            }

            private Integer loadTripSession() {
                try {
                    // The loaded session is not kept: success maps to 0 and any exception to null.
                    TripSession.loadCurrent(DatabaseHelper.getInstance(activity.getApplicationContext()));
                    return 0;
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return null;
                }

            }
        });
    }

    public static void openTripOrMap(boolean backOnLoadTrip, Context context) {
        AppSettings appSettings = AppSettings.getInstance(context);
        // IS_MAP_MODE defaults to false, so with no stored choice TripActivity opens rather than
        // TripMapActivity.
        boolean isMapMode = appSettings.getBoolean("IS_MAP_MODE", false);
        if (isMapMode)
            startActivityClass(TripMapActivity.class, backOnLoadTrip, context);
        else
            startActivityClass(TripActivity.class, backOnLoadTrip, context);
    }

    public static void downloadOrShowDialog(int voyageId, int downloadTypeId, int idResMsg, Activity context, boolean showProgressWithRetry, boolean backOnLoadTrip, int totalSize, FragmentManager fm) {
        // While a download is running only a toast is shown, so this method does not open a second
        // download dialog.
        if (DownloadIntentService.isDownloading(context.getApplicationContext())) {
            TripUtils.showLongResToast(R.string.Downloading_data, context);
            return;
        }
        DownloadFragment.show(fm, totalSize, voyageId, downloadTypeId, idResMsg, showProgressWithRetry, backOnLoadTrip);
    }

    public static void showCancelOkDialogCtx(int idReq, String cancel, String message, FragmentManager fm, Context context) {
        // The cancel argument fills the title slot of showDialogFlipped, and the two button labels
        // come from the Cancel and OK resources.
        showDialogFlipped(idReq, cancel, message, context.getString(R.string.Cancel), context.getString(R.string.OK), fm);
    }

    /**
     * okText comes before cancelText, the order in which AlertDialogFragment.show receives its
     * negative and positive labels: callers pass the negative label first (Cancel, OK).
     */
    public static void showDialogFlipped(int idReq, String title, String message, String okText, String cancelText, FragmentManager fm) {
        AlertDialogFragment.show(idReq, title, okText, cancelText, message, null, fm);
    }

    public static void setPoiIdAndShow(int newIdPoi, Fragment f) {
        // f must be attached to an activity, since that activity gives the context.
        Context context = f.getActivity().getApplicationContext();
        AppSettings appSettings = AppSettings.getInstance(context);
        AppConfig.load(context);
        // The POI id is stored under a key scoped to PoiListFragment and the current guide before
        // the fragment is shown in f's child manager.
        appSettings.putInt("id_poi_key_of_br_" + PoiListFragment.class.getName() + '_' + AppConfig.currentGuide, newIdPoi);
        PoiListFragment.show(f.getChildFragmentManager());
    }

    public static void openTripGenius(int requestCode, boolean finishOnOpen, Activity a) {
        // -1 means no result is wanted, so this is a plain start through startActivityClass with
        // its CLEAR_TOP flag. Any other code starts for result under that code.
        if (requestCode == -1) {
            startActivityClass(TripGeniusActivity.class, finishOnOpen, a);
        } else {
            startActivityForResultWith(requestCode, new Intent(a, TripGeniusActivity.class), finishOnOpen, a);
        }
    }

    /**
     * The activity is started first, then finished when backOnFinish is set, then the transition
     * is suppressed.
     */
    public static void startActivityForResultWith(int idReq, Intent intent, boolean backOnFinish, Activity a) {
        a.startActivityForResult(intent, idReq);
        if (backOnFinish) a.finish();
        a.overridePendingTransition(0, 0);
    }

    public static void openTripGeniusForResult(Fragment f) {
        // The result arrives in f's onActivityResult under request code 30.
        f.startActivityForResult(new Intent(f.getActivity(), TripGeniusActivity.class), 30);
    }

    public static void showFragmentInChild(int idRes, Fragment f) {
        FragmentLauncher.show(f.getChildFragmentManager(), idRes);
    }

    public static void showChooserFragment(boolean month, long selectedValue, FragmentManager fm) {
        // Defaults: adAfterToday false, time-zone offset and first date -1, and dayChooser false.
        showChooserFragmentFull(month, selectedValue, false, -1, -1, false, fm);
    }

    public static void showChooserFragmentFull(boolean month, long selectedValue, boolean adAfterToday, long userTimeZoneOffset, long firstDate, boolean dayChooser, FragmentManager fm) {
        ChooserFragment.show(fm, month, selectedValue, adAfterToday, userTimeZoneOffset, firstDate, dayChooser);
    }

    public static void openLocateOnMap(double centerLat, double centerLon, int currentZoom, int currentPicertureRID, int typeMap, LocateMode mode, Fragment f, Activity a) {

        // With a fragment, its activity replaces a, so a may be null then. The result goes back to
        // the fragment if given, otherwise to a, under 304.
        if (f != null) a = f.getActivity();
        // Here the picture id is saved as the end POI id in settings, while the bundle's
        // c_s_picture is -1. openLocateOnMapFragment instead puts the id in c_s_picture, writes no
        // setting and sends no tile type.
        AppSettings.setEndPoiId(currentPicertureRID, a.getApplicationContext());
        Intent intent = new Intent(a, LocateOnMapActivity.class);
        Bundle bundle = new Bundle();
        // Save center
        bundle.putDouble("center_latitude_key", centerLat);
        bundle.putDouble("center_longitude_key", centerLon);
        bundle.putInt("com.velbevik.osm.views.zoom", currentZoom);
        bundle.putInt("com.velbevik.osm.views.tile", typeMap);
        bundle.putString("MODE_KEY", mode.toString());
        bundle.putInt("c_s_picture", -1);
        intent.putExtras(bundle);
        if (f != null) {
            f.startActivityForResult(intent, 304);
        } else
            a.startActivityForResult(intent, 304);
    }

    public static void openLocateOnMapFragment(double centerLat, double centerLon, int currentZoom, int currentPicertureRID, LocateMode mode, Fragment f) {
        Intent intent = new Intent(f.getActivity(), LocateOnMapActivity.class);
        Bundle bundle = new Bundle();
        // Save center
        bundle.putDouble("center_latitude_key", centerLat);
        bundle.putDouble("center_longitude_key", centerLon);
        bundle.putInt("com.velbevik.osm.views.zoom", currentZoom);
        bundle.putString("MODE_KEY", mode.toString());
        bundle.putInt("c_s_picture", currentPicertureRID);
        intent.putExtras(bundle);
        f.startActivityForResult(intent, 304);
    }

    public static void showDetailFragment(String swipePosition, String layout, boolean course, int curGuideId, boolean newTGLayout, FragmentManager fm) {
        DetailFragment.show(fm, swipePosition, layout, newTGLayout, curGuideId, course);
    }

    public static void showItemFragment(String title, String data, Intent intent, int resIdCheng, FragmentManager fm) {
        ItemFragment.show(title, data, intent, resIdCheng, fm);

    }

    public static void openPostCard(int idPoi, Intent intentForResult, Context context) {
        Intent intent = new Intent(context, PostCardActivity.class);
        intent.putExtra("ID_POI_KEY", idPoi);
        intent.putExtra("is_picture", false);
        // is_picture false marks this as the POI form. openPostCardPicture sends a picture id
        // under the same ID_POI_KEY, plus a file name.
        intent.putExtra("KY_PARENT_INTENT", intentForResult);
        startIntent(intent, true, context);
    }

    public static void openPostCardPicture(int idPicture, String pictureFileName, Intent intentForResult, Context context) {
        Intent intent = new Intent(context, PostCardActivity.class);
        intent.putExtra("ID_POI_KEY", idPicture);
        intent.putExtra("is_picture", true);
        intent.putExtra("file_name_key", pictureFileName);
        intent.putExtra("KY_PARENT_INTENT", intentForResult);
        startIntent(intent, true, context);
    }

    public static void openAds(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), GuideAdsActivity.class);
        intent.putExtra("KY_AUTO_CLOSE", false);
        startIntent(intent, true, context);
    }

    public static void showWebPageFragment(String titleKey, String dataWebViewKey, String urlWebViewKey, int viewBackground, boolean addBack, boolean addOpenBrowser, FragmentManager fm) {
        WebDialogFragment.show(-1, dataWebViewKey, titleKey, false, urlWebViewKey, addOpenBrowser, -1, false, addBack, false, fm);
    }

    /**
     * Parameter order is title, url, data, while showInfoWebDialog takes title, data, url, so
     * callers must follow each signature.
     */
    public static void openInfoWebView(String titleKey, String urlWebViewKey, String dataWebViewKey, Context context) {
        Intent intent = new Intent(context.getApplicationContext(), InfoTabWebViewActivity.class);
        intent.putExtra("data_web_view_key", dataWebViewKey);
        intent.putExtra("url_web_view_key", urlWebViewKey);
        intent.putExtra("title_key", titleKey);
        intent.putExtra("KW_VIEW_BKG", -1);
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);

        startIntent(intent, true, context);
    }

    public static void showInfoWebDialog(String titleKey, String dataWebViewKey, String urlWebViewKey, FragmentActivity context) {
        showWebPageFragment(titleKey, dataWebViewKey, urlWebViewKey, -1, false, false, context.getSupportFragmentManager());
    }

    public static void showWebDialog(String title, String url, boolean showBottomButton, FragmentManager fm) {
        WebDialogFragment.show(-1, url, true, title, null, -1, false, -18, false, false, showBottomButton, null, null, false, false, true, fm);
    }

    public static void openInternalWebView(String titleKey, String urlWebViewKey, boolean backOnLoadTrip, BaseMainMtripActivity context) {
        Intent intent = new Intent(context.getApplicationContext(), InternalWebViewActivity.class);
        intent.putExtra("url_web_view_key", urlWebViewKey);
        intent.putExtra("title_key", titleKey);
        intent.putExtra("is_load_web_view_key", true);
        intent.putExtra("ALL_EXT_B", true);
        intent.putExtra("SHOW_CP_T_C", false);
        intent.putExtra("HAS_SHARE_FEATURE", false);
        // The null is cast to Serializable so the compiler can pick one putExtra overload; the key
        // is stored with a null value.
        intent.putExtra("WEB_VIEW_EXTRA_HEADER", (Serializable) null);
        intent.putExtra("WEB_VIEW_REMOVE_TOP_BOTTOM_BAR", false);

        // backOnLoadTrip decides whether the current activity finishes.
        startIntent(intent, backOnLoadTrip, context);

    }

    public static void openCruiseItinerary(int idCruise, boolean isItinerary, boolean augment, boolean curCity, Activity context) {
        // augment is sent as IS_SAFETY_MAP and curCity as IS_RETURN_TO_GUIDE.
        Intent intent = new Intent(context.getApplicationContext(), CruiseItineraryMapActivity.class);
        intent.putExtra("ZDS_CRUISEID", idCruise);
        intent.putExtra("IS_ITINERARY_MAP", isItinerary);
        intent.putExtra("IS_SAFETY_MAP", augment);
        intent.putExtra("IS_RETURN_TO_GUIDE", curCity);
        startIntent(intent, true, context);
    }

    public static void openJournal(boolean backOnLoadTrip, Activity a) {
        startActivityClass(GuideTripJournalActivity.class, backOnLoadTrip, a);
    }

    public static void openJournalTravel(boolean backOnLoadTrip, Activity a) {
        startActivityClass(GuideTripJournalTravelActivity.class, backOnLoadTrip, a);
    }

    /**
     * Asks GroupSync whether a journal exists, then opens the journal screen if so and the journal
     * main page otherwise; either way the current activity finishes.
     */
    public static void checkJournalMainPage(final Activity activity) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return loadJournalFlag();
            }

            @Override
            public void onPostExecute(Object result) {
                Boolean showJournal = (Boolean) result;
                super.onPostExecute(result);
                if (activity != null && !activity.isFinishing()) {
                    // A lookup failure returns false and so leads to the main page.
                    if (showJournal) {
                        openJournal(true, activity);
                    } else {
                        startActivityClass(GuideTripJournalMainActivity.class, true, activity);
                    }
                }
            }

            private Boolean loadJournalFlag() {
                try {
                    return GroupSync.hasJournal(DatabaseHelper.getInstance(activity.getApplicationContext()));
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return false;
                }
            }
        });
    }

    public static void openMoreSearch(Activity context) {
        startActivityClass(MoreSearchPoiListActivity.class, true, context);
    }

    public static void openTransportMap(Activity a) {
        // Starts without finishing the current activity.
        startIntent(new Intent(a, TransportMapActivity.class), false, a);
    }

    public static void openDocumentPicker(LifecycleOwner parent) {
        Context context = ActivityLauncher.getContext(parent);
        if (context == null) return;
        FragmentManager parentFragmentManager = FragmentFinder.findFragmentManager(parent);
        if (parentFragmentManager == null) return;
        // Without write-storage permission, the permission dialog takes request code 812, the same
        // code the picker uses below.
        if (!GrantUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionDialogs.showStorageDialog(812, parentFragmentManager, context);
            return;
        }


        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeTypes =
                {"image/*",
                        "application/pdf",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                        "application/vnd.ms-excel"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // The chosen document's URI returns under 812.
        ActivityLauncher.startForResult(intent, 812, parent);

    }

    public static void openYourAgency(Context context) {
        startActivityClass(GuideYourAgencyActivity.class, false, context);
    }

    public static void showMapFragment(int idDialog, int currentPOI, boolean showMoreButton, int idBack, MapMode mode, FragmentActivity context) {
        MapFragmentLauncher.show(idDialog, currentPOI, showMoreButton, idBack, mode, context.getSupportFragmentManager());
    }

    /**
     * Mails an error report: the message plus device info, built in a BackgroundTask and handed to
     * a mail app if the activity is still open.
     */
    public static void sendErrorEmail(final String bigMsg, final Activity a) {
        TaskRunner.execute(new BackgroundTask() {

            @Override
            public Object doInBackground() throws Exception {
                return buildIntent();
            }

            @Override
            public void onPostExecute(Object result) {
                Intent intent = (Intent) result;
                super.onPostExecute(intent);
                try {
                    if (intent != null && a != null && !a.isFinishing())
                        a.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                }
            }

            private Intent buildIntent() {
                try {
                    Context context = a.getApplicationContext();

                    // ACTION_SENDTO with a mailto URI lets only mail apps answer; the subject is
                    // the Guide string and the current guide.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@agency.example", null));
                    String guideName = context.getString(R.string.Guide);
                    AppConfig.load(context);
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, guideName + " " + AppConfig.currentGuide);
                    // Body layout: blank lines first, then the localized Error label, the message
                    // and the device report, e.g. "Error: \n\n <msg>\n\n" followed by
                    // buildDeviceInfo's text.
                    String errorMail = context.getString(R.string.Error) + ": \n\n " + bigMsg + "\n\n";
                    errorMail += buildDeviceInfo(context);
                    String spacePad = "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";
                    intent.putExtra(Intent.EXTRA_TEXT, spacePad + errorMail);
                    return intent;
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return null;
                }
            }
        });

    }

    /**
     * Assembles a plain-text report of OS release, SDK level, device, connectivity, free storage,
     * dates and app version, one "label : value" line each.
     */
    static String buildDeviceInfo(Context context) {
        String errorMail;
        errorMail = "\nMy devices information : \n" + " \nSystem version : " + Build.VERSION.RELEASE + '(' + Build.VERSION.INCREMENTAL + ')';
        errorMail += "\nAndroid version : " + Build.VERSION.SDK_INT;
        errorMail += "\nDevice info : " + Build.DEVICE + '/' + Build.MODEL + " (" + Build.PRODUCT + ')';
        // getSystemService may return null, and the WIFI line then reads OFF instead of throwing.
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        errorMail += "\nWIFI Status : " + (conMgr != null && NetworkUtils.isWifiOn(conMgr) ? " ON " : " OFF ");
        errorMail += "\nConnection status : " + (!NetworkUtils.isOnline(context) ? " OFF " : " ON ");
        errorMail += "\nInternet access : " + (!NetworkUtils.hasInternetAccess(context) ? " OFF " : " ON ");
        errorMail += "\nInternal memory free : " + StringUtils2.formatSize(NetworkUtils.getInternalFreeSpace());
        errorMail += "\nExternal memory free : " + StringUtils2.formatSize(NetworkUtils.getExternalFreeSpace());
        errorMail += "\n\nApplication info : \n";
        // Get date at local time zone
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", ApiConfig2.LOCALE);
        // The pattern puts two spaces between date and time, and the same formatter is reused for
        // the GMT and install dates below.
        errorMail += "\nDate : " + formatter.format(Calendar.getInstance().getTime());
        // Get date at GMT
        errorMail += "\nDate (GMT) : " + formatter.format(DateUtils.nowGmt());
        // If package info cannot be read, only the version and install and update date lines are
        // missing; the report is still returned.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            errorMail += "\nVersion : " + packageInfo.versionName;
            // firstInstallTime and lastUpdateTime are epoch milliseconds, wrapped in Date for the
            // same formatter.
            errorMail += "\nFDate : " + formatter.format(new Date(packageInfo.firstInstallTime));
            errorMail += "\nUDate : " + formatter.format(new Date(packageInfo.lastUpdateTime));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return errorMail;
    }

    public static void openVideo(String videoFileName, String photoIdLocal, int journalIdShare, int entryIdShare, int userId, String idLocal, FragmentActivity context) {
        Intent intent = new Intent(context, JournalVideoActivity.class);
        intent.putExtra("KY_JEIDLOCAL1", idLocal);
        intent.putExtra("videoFileName", videoFileName);
        intent.putExtra("pictureName", photoIdLocal);
        intent.putExtra("journalIdShare", journalIdShare);
        intent.putExtra("entryIdShare", entryIdShare);
        intent.putExtra("user_id", userId);
        // Starts without finishing the current activity.
        startIntent(intent, false, context);
    }

    public static void showOkDialogId(String title, FragmentActivity context) {
        AlertDialogFragment.show(14554, context.getString(R.string.OK), title, context.getSupportFragmentManager());
    }

    public static void showCancelDialog(String title, FragmentActivity context) {
        AlertDialogFragment.show(14577, context.getString(R.string.Cancel), title, context.getSupportFragmentManager());
    }

    public static void showOfflineStorageWarning(FragmentActivity context) {
        // Integer division by 1048576 (1024 × 1024) turns bytes into whole megabytes, rounding
        // down: 3,500,000 bytes gives 3.
        long freeMegaBytes = NetworkUtils.getExternalFreeSpace() / 1048576L;
        // The format arguments fill the message's placeholders in order: the required megabytes
        // (2), the free megabytes and the contact string.
        String message = context.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__, 2L, freeMegaBytes, "support@agency.example");
        AlertDialogFragment.show(654, context.getString(R.string.OK), message, context.getSupportFragmentManager());
    }

    /**
     * Opens the PDF (a URL or a file path) in a viewer app. Returns false when no app can show it.
     */
    public static boolean openPdf(String link, Activity a) {
        try {
            // A leading "/" marks a local file path, turned into a URI by NetworkUtils.getFileUri;
            // anything else is parsed as a URI. A null link throws here and ends as false.
            Uri uri = link.startsWith("/") ? NetworkUtils.getFileUri(a, new File(link)) : Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The read grant lets the viewer app read the URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // When no app handles PDF, startActivity throws and the method returns false.
            a.startActivity(intent);
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    public static void showListDialog(int titleId, int messageId, FragmentManager fm) {
        ListDialogFragment.show(fm, titleId, messageId, -1);

    }

    /**
     * Import a trip: asks for the trip's code and imports it (TripApi.importGuide); the voyage list
     * then opens again with it. requestCode is the id the dialog answers under.
     */
    public static void openImport(final int requestCode, final Activity a) {
        final Context context = a.getApplicationContext();
        final EditText codeET = new EditText(a);
        // The field is built in code; giving it an id lets the framework save its text with the
        // view state.
        codeET.setId(R.id.importCodeET);
        // Cancel only dismisses. OK imports the trimmed code, then on success opens the voyage
        // loader, finishing the current activity, and on failure or a null result shows an error
        // toast.
        new AlertDialog.Builder(a).setTitle(R.string.Import_a_trip).setView(codeET)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, (d, w) -> TaskRunner.execute(new BackgroundTask<ApiResponse<String>>() {
                    @Override
                    public ApiResponse<String> doInBackground() {
                        return TripApi.importGuide(codeET.getText().toString().trim(), context);
                    }

                    @Override
                    public void onPostExecute(ApiResponse<String> result) {
                        if (a.isFinishing()) return;
                        if (result != null && result.isSuccessful()) openLoadVoyage(false, a);
                        else TripUtils.showShortResToast(R.string.An_error_has_occured__please_try_later, a);
                    }
                })).show();
    }

    /** The app page a menu item names ("ap"): one of the app's mtrip:// pages. */
    public static void openAppPage(String page, BaseMtripActivity a) {
        // The page name is appended to the app's link scheme and routed as a menu item event with
        // id 0.
        DeepLinkRouter.handleMenuItem(false, new ItemEvent(0, "mtrip://" + page), a);
    }

    /** A mtrip://screen/<page> action opens that app page. */
    public static void openScreenByAction(String action, BaseMtripActivity a) {
        // Only the last path segment is used, e.g. an action ending in "/screen/journal" opens
        // page "journal"; an empty segment opens nothing.
        String page = Uri.parse(action).getLastPathSegment();
        if (!StringUtils2.isEmpty(page)) openAppPage(page, a);
    }

    /** Screens by id (48974686 the walkthrough) that this app has none of: the feature is told unavailable. */
    public static void openScreenById(int screenId, BaseMtripActivity a) {
        a.showDialog(screenId, true);
    }
}
