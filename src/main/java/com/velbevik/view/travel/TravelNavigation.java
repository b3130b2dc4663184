/*
 * Static helpers behind the travel list screens. Click handlers copy a card holder's fields into
 * AppConfig (trip id, voyage key, preview mode), then run BackgroundTask work through TaskRunner.
 * That work writes the selection to the database and builds a DownloadState or loads item JSON.
 * Back on the main thread, usually after an isFinishing check, the result opens a guide, map,
 * trip, web page or details fragment and starts any pending download. DestinationOpenTask,
 * PlaceSaveTask, GhostCityTask and InfoLoadTask receive the hand-offs, and AppSettings holds the
 * scroll state these helpers clear.
 */
package com.velbevik.view.travel;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.api.TripApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.ContentItem;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.dao.services.ServiceStarter;
import com.velbevik.dao.services.TravelJobService;
import com.velbevik.dao.services.sync.SyncHandler;
import com.velbevik.database.AncillaryInfo;
import com.velbevik.database.GroupSync;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.data.OrderQueries;
import com.velbevik.database.SubjectItem;
import com.velbevik.database.TripQueries;
import com.velbevik.database.TripSession;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.JournalEntry;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.offline.PdfOpener;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.permissions.PermissionDialogs;
import com.velbevik.permissions.PermissionResultHandler;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.BaseParseActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.fragment.travel.ActivityDetailsFragment;
import com.velbevik.view.fragment.travel.CarDetailsFragment;
import com.velbevik.view.fragment.travel.CruiseDetailsFragment;
import com.velbevik.view.fragment.travel.DestinationPickerDialog;
import com.velbevik.view.fragment.travel.FlightDetailsFragment;
import com.velbevik.view.fragment.travel.ItemHtmlBuilder;
import com.velbevik.view.fragment.travel.ItemTitleBuilder;
import com.velbevik.view.fragment.travel.PrivateFlightDetailsFragment;
import com.velbevik.view.fragment.travel.TransportDetailsFragment;
import com.velbevik.view.travel.adapter.holders.DestinationHolder;
import com.velbevik.view.travel.adapter.holders.DestinationLiteHolder;
import com.velbevik.view.travel.adapter.holders.OrganizedTripHolder;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.web.WebDialogFragment;

import org.json.JSONObject;

public class TravelNavigation {

    /**
     * Creates a journal entry from the given sync uri in the background, then opens the journal travel page.
     */
    static void downloadAndOpen(final Uri downloadSyncUri, final BaseMtripActivity activity){
        TaskRunner.execute(new BackgroundTask(){
            @Override
            public final void onPreExecute() {
                // Progress id 143 is shown here and hidden in onPostExecute; both calls must use
                // the same id for the indicator to go away.
                if(activity.isFinishing())
                    return;

                activity.showProgress(143);
            }

            @Override
            public final Object doInBackground() throws Exception {
                Thread.sleep(1500);
                final Context context = activity.getApplicationContext();
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                // The new entry takes the current group's key, and switchTo then makes the saved
                // entry's key current before the journal page opens.
                JournalEntry e = JournalEntryDao.save(new JournalEntry(downloadSyncUri, 1, GroupSync.getCurrent(true, db).groupKey, activity), downloadSyncUri, true, true, db, activity);
                GroupSync.switchTo(e.key, db);
                return e;
            }

            @Override
            public final void onPostExecute(final Object params) {
                // Progress is hidden only while the activity is alive, and in that case the
                // journal travel page follows.
                if(!activity.isFinishing()){
                    activity.hideProgress(143);
                    NavigationHelper.openJournalTravel(false, activity);
                }
            }
        });
    }

    /**
     * Loads the content item stored under "satisfaction_survey" and shows its url in a web dialog
     * titled with its name; a failed lookup is logged and shows nothing.
     */
    static void showSatisfactionSurvey(final BaseMtripActivity activity){
        TaskRunner.execute(new BackgroundTask<ContentItem>(){
            @Override
            public final ContentItem doInBackground() throws Exception {

                try{
                    return AncillaryInfo.getContent("satisfaction_survey", false, DatabaseHelper.getInstance(activity.getApplicationContext()));
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public final void onPostExecute(final ContentItem params) {
                super.onPostExecute(params);
                if(params != null){
                    // A template url is shown without the empty-url and isFinishing checks that
                    // the plain branch applies.
                    if(params.urlIsTemplate){
                        NavigationHelper.showWebDialog(params.name, params.url, false, activity.getSupportFragmentManager());
                    }else if(!StringUtils2.isEmpty(params.url) && !activity.isFinishing()){
                        NavigationHelper.showWebDialog(params.name, params.url, false, activity.getSupportFragmentManager());
                    }
                }
            }
        });
    }

    /**
     * Reads an itinerary item's stored JSON off the main thread and opens the details fragment
     * that matches its type.
     */
    public static void showTransportDetails(final int itemId, final FragmentManager fm, final BaseMtripActivity activity){
        TaskRunner.execute(new BackgroundTask<JSONObject>() {
            @Override
            public final JSONObject doInBackground() throws Exception {
                try{
                    final String json = TripQueries.getItemJson(itemId, DatabaseHelper.getInstance(activity.getApplicationContext()));
                    // Empty JSON returns null, and a parse error is logged and also returns null;
                    // in both cases onPostExecute shows nothing.
                    if(!StringUtils2.isEmpty(json)){
                        return new JSONObject(json);
                    }
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public final void onPostExecute(final JSONObject params) {
                super.onPostExecute(params);
                if(activity.isFinishing())
                    return;

                if(params != null){

                    // An item with an "activities" object is typed by that object's activity_type
                    // (for example "meeting" opens ActivityDetailsFragment), and any other item by
                    // transport_type. An "activities" key whose value is not an object shows
                    // nothing.
                    if(params.has("activities")){
                        JSONObject act = params.optJSONObject("activities");
                        if(act != null){
                            final String type = act.optString("activity_type");
                            // The whole item JSON is passed on, not only the activities object.
                            openTransportByType(params.toString(), type, itemId, fm, activity.getApplicationContext());
                        }
                    }else{
                        final String type = params.optString("transport_type");
                        openTransportByType(params.toString(), type, itemId, fm, activity.getApplicationContext());
                    }
                }
            }
        });
    }

    /**
     * Maps a type string to a details fragment. Matching is case-sensitive, so "Plane" opens the
     * flight fragment while "plane" falls to the default transport fragment. Only the flight,
     * private flight and cruise fragments receive itemId.
     */
    public static void openTransportByType(final String jsonStr, final String transportTypeStr, final int itemId, final FragmentManager fm, final Context context){
        AppLog.d(transportTypeStr);
        // A null type becomes "" so the switch can run, and it lands in the no-op case.
        switch (StringUtils2.nullToEmpty(transportTypeStr)){
            case "restaurant":
            case "meeting":
            case "activity":
                ActivityDetailsFragment.show(jsonStr, fm);
                break;
            case "Plane":
                FlightDetailsFragment.show(jsonStr, itemId, fm);
                break;
            case "Helicopter":
            case "Sea Plane":
            case "Private Flight":
                PrivateFlightDetailsFragment.show(jsonStr, itemId, fm);
                break;
            case "Car":
                CarDetailsFragment.show(jsonStr, fm);
                break;
            case "cruise_type":
                CruiseDetailsFragment.show(jsonStr, itemId, fm);
                break;
            case "":
                // No transport type: nothing is shown.
                break;
            case "Bus":
            case "Train":
            case "Private car":
            // Bus, Train, Private car and every unknown type share the generic transport fragment.
            default:
                TransportDetailsFragment.show(jsonStr, fm);
                break;
        }
    }

    /**
     * Loads an item's JSON (from the database, or by downloading the voyage) and shows a web page
     * from ItemTitleBuilder and ItemHtmlBuilder output; nothing is shown when the first one is
     * empty.
     */
    public static void showTripCard(final BaseParseActivity activity, final int tripid, final int itemId){
        // Non-positive ids return before progress is shown, so no hide is needed for them.
        if(tripid <= 0 || itemId <= 0)
            return;

        // Progress 145 is hidden while the activity is alive: in the finally block of the branch
        // below for non-null JSON, or right away when the JSON is null.
        activity.showProgress(145);
        TaskRunner.execute(new BackgroundTask<JSONObject>() {
            @Override
            public final JSONObject doInBackground() throws Exception {
                // The cast requires the activity to be a BaseMainMtripActivity at run time, even
                // though the parameter is declared as BaseParseActivity.
                return TravelNavigation.loadVoyageJson((BaseMainMtripActivity) activity, itemId, tripid);
            }

            @Override
            public final void onPostExecute(final JSONObject params) {
                super.onPostExecute(params);
                if(params == null && !activity.isFinishing())
                    activity.hideProgress(145);
                if(!activity.isFinishing() && params != null){
                    try{
                        final Context context = activity.getApplicationContext();
                        final String info = ItemTitleBuilder.build(context, params);
                        // An empty info string still reaches finally, so progress is hidden
                        // without a page being opened.
                        if(!StringUtils2.isEmpty(info)){
                            final String title = ItemHtmlBuilder.build(params, context);
                            NavigationHelper.showWebPage(-1, params.optInt("id"), false, info, title, activity);
                        }
                    }catch (Exception ex){
                        ErrorLogger.log(ex, false);
                    }finally {

                        activity.hideProgress(145);
                    }
                }
            }
        });
    }

    /**
     * Returns an itinerary item's JSON for a trip. When the database has none, it downloads the
     * voyage, imports it and reads the item again, and it returns null on any failure. It blocks,
     * so it runs on a worker thread, and the background job service is paused for its whole
     * duration.
     */
    public static JSONObject loadVoyageJson(final BaseMainMtripActivity activity, final int itemId, final int tripid){
        if(activity == null)
            return null;

        final Context context = activity.getApplicationContext();
        try{
            // Stopped here, then cancelled and scheduled again in finally, so the job is
            // rescheduled after every call whether it returned data or failed.
            TravelJobService.stop();

            new Profiler();
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            String details = TripQueries.getTripItemJson(db, itemId, tripid);
            if(StringUtils2.isEmpty(details)){
                ApiResponse r = TripApi.getVoyage(tripid, -1L, context);

                // A null or unsuccessful response leaves details empty, so the JSONObject parse
                // below throws and is logged, and null is returned.
                if(r != null && r.isSuccessful()){
                    JSONObject jobj = new JSONObject((String)r.body);

                    final JSONObject voyageObj = jobj.optJSONObject("voyage");
                    ContentValues clearedTripDetails = new ContentValues();
                    // Permission flags are reset and the visit and flight receivers are updated
                    // for this trip before the voyage values are written.
                    PermissionResultHandler.resetPermissionFlags(context);
                    EventVisitReceiver.update(tripid, context);
                    CheckingFlightReceiver.update(tripid, context);

                    Integer.valueOf(tripid);
                    VoyageQueries.fillVoyageValues(tripid, voyageObj, clearedTripDetails, db);
                    Integer.valueOf(tripid);
                    // The load goes on only when importVoyage returns -10 and the activity is
                    // still alive; any other code returns null. The LocationTask reports itself
                    // inactive once the activity is finishing, and it ignores progress updates.
                    if(TrackingLauncher.importVoyage(tripid, false, new LocationTask() {
                        @Override
                        public final boolean isActive() {
                            return !activity.isFinishing();
                        }

                        @Override
                        public final void onProgress(double[] coordinates, String merge, DownloadState state) {
                        }
                    }, jobj, db) != -10 || activity.isFinishing()){
                        return null;
                    }

                    final FileStorage stg = FileStorage.getInstance(context);
                    // The raw response body is written to the storage JSON file only after a
                    // successful import.
                    FileUtils.writeText(stg.jsonFile, (String)r.body);

                    // Expect to have the item now.
                    details = TripQueries.getTripItemJson(db, itemId, tripid);
                    // If the item is still missing after the import, null is returned instead of a
                    // parse error.
                    if(StringUtils2.isEmpty(details)){
                        return null;
                    }
                }
            }

            return new JSONObject(details);
        }catch (Throwable e){
            ErrorLogger.log(e, false);
        }finally {
            TravelJobService.cancelJob(context);
            TravelJobService.scheduleJob(context);
        }
        return null;
    }

    /**
     * Works like showTripCard, but opens the details fragment for the item's transport_type
     * instead of a web page, and its first check uses the same progress id 145.
     */
    public static void openVoyage(final BaseMainMtripActivity activity, final int tripid, final int itemId){
        if(tripid <= 0 || itemId <= 0)
            return;

        activity.showProgress(145);
        TaskRunner.execute(new BackgroundTask<JSONObject>() {
            @Override
            public final JSONObject doInBackground() throws Exception {
                return TravelNavigation.loadVoyageJson(activity, itemId, tripid);
            }

            @Override
            public final void onPostExecute(final JSONObject params) {
                super.onPostExecute(params);
                // Progress 145 is hidden here when no JSON arrived, and in finally when it did.
                if(params == null && !activity.isFinishing())
                    activity.hideProgress(145);
                if(!activity.isFinishing() && params != null){
                    try{
                        final Context context = activity.getApplicationContext();
                        final String type = params.optString("transport_type");
                        // The fragment gets the "id" read from the JSON (0 when absent), not the
                        // itemId argument.
                        TravelNavigation.openTransportByType(params.toString(), type, params.optInt("id"), activity.getSupportFragmentManager(), context);

                    }catch (Exception ex){
                        ErrorLogger.log(ex, false);
                    }finally {

                        activity.hideProgress(145);
                    }
                }
            }
        });
    }

    /**
     * Looks up the url stored for key and voyage id and shows it in an untitled web dialog; a
     * failure returns "" and shows nothing.
     */
    static void showWebContent(final BaseMtripActivity activity, final String key, final int voyageid){
        TaskRunner.execute(new BackgroundTask<String>(){

            @Override
            public final String doInBackground() throws Exception {
                try{
                    return AncillaryInfo.getUrl(key, DatabaseHelper.getInstance(activity.getApplicationContext()), voyageid);
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return "";
            }

            @Override
            public final void onPostExecute(String params) {
                super.onPostExecute(params);
                if(!StringUtils2.isEmpty(params) && !activity.isFinishing()){
                    NavigationHelper.showWebDialog(null, params, false, activity.getSupportFragmentManager());
                }
            }
        });
    }

    /**
     * Opens what a notification tap (fbMode) carries, on the voyage list or home it lands on: an
     * alert's URL (after "###"); the title and text of an alert, a voyage push or a check-in; a risk
     * alert's content; a voyage notification's action (its payload), else its page or text.
     */
    static void showNotification(final Intent intent, final BaseMtripActivity activity){
        final FragmentManager fm = activity.getSupportFragmentManager();
        final String title = intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE");
        try{
            // The payload is looked up in AppSettings under the key the intent carries, with "{}"
            // as the fallback given to orDefault. A parse failure lands in the catch at the end.
            final JSONObject json = new JSONObject(StringUtils2.orDefault(AppSettings.getInstance(activity.getApplicationContext())
                    .getPlainValue(intent.getStringExtra("BRODCAST_INFO_NOTIFICATION_RD")), "{}"));
            final String item = json.optString("action_item");
            // the key or id at the end of a tripapp:// item
            final String key = item.substring(item.lastIndexOf('/') + 1);
            final int voyageId = json.optInt("voyage_id");
            // A missing fbMode reads as -1, which falls to default and shows nothing.
            switch (intent.getIntExtra("fbMode", -1)){
                case 54763:
                    final String link = intent.getStringExtra("BRODCAST_INFO_INTENT");
                    // The url is the text after the first "###", so "x###u" gives "u"; with no
                    // marker, the substring starts at index 2.
                    NavigationHelper.showWebDialog(json.optString("twi_title"), link.substring(link.indexOf("###") + 3), false, fm);
                    break;
                case 890345:
                case 1231435694:
                case 1231243569:
                    NavigationHelper.showOkDialog(json.optString("twi_title"), json.optString("twi_body"), activity);
                    break;
                case 129874346:
                    // The title falls back to the advice text whenever orDefault rejects the
                    // title.
                    NavigationHelper.showInfoWebDialog(StringUtils2.orDefault(json.optString("title"), json.optString("advice")), json.optString("content"), "", activity);
                    break;
                case 11251125:
                    switch (json.optString("action")){
                        case "open_web_link":
                        case "open_tours_activities":
                            NavigationHelper.showWebDialog(title, item, false, fm);
                            break;
                        case "open_destination":
                            // as the destination card's Guide, the voyage kept main
                            handleItemSelection((BaseMainMtripActivity) activity, R.id.guideRL, key, false, -1, voyageId, -1, -1, null, false);
                            break;
                        case "open_subject":
                            // The guide sku becomes the voyage key and is stored as the selected
                            // guide in the background; the PDF opens only if that store returns
                            // true.
                            AppConfig.setVoyageKey(json.optString("guide_sku"), activity.getApplicationContext());
                            TaskRunner.execute(new BackgroundTask<Boolean>(){
                                @Override
                                public final Boolean doInBackground() throws Exception {
                                    return storeAndClearScrollState(json.optString("guide_sku"), DatabaseHelper.getInstance(activity.getApplicationContext()));
                                }

                                @Override
                                public final void onPostExecute(final Boolean params) {
                                    super.onPostExecute(params);
                                    // key must be numeric for parseInt, and it is the last path
                                    // segment of action_item.
                                    if(params && !activity.isFinishing())
                                        PdfOpener.open(Integer.parseInt(key), activity);
                                }
                            });
                            break;
                        case "open_contact":
                            NavigationHelper.openYourAgency(activity);
                            break;
                        case "open_segment":
                            // A segment with accommodation_id opens a trip card for the voyage,
                            // which needs a BaseMainMtripActivity; any other segment opens the
                            // details of transport_id, which is 0 when that field is absent.
                            if(json.has("accommodation_id"))
                                showTripCard(activity, voyageId, json.optInt("accommodation_id"));
                            else
                                showTransportDetails(json.optInt("transport_id"), fm, activity);
                            break;
                        case "open_ancillary":
                            showWebContent(activity, key, voyageId);
                            break;
                        default:
                            // no action: its page, or its text
                            final String url = intent.getStringExtra("url_web_view_key");
                            // The web page has priority over the body text, and with neither
                            // present nothing is shown.
                            if(intent.getBooleanExtra("is_load_web_view_key", false) && !StringUtils2.isEmpty(url)){
                                NavigationHelper.showWebDialog(title, url, false, fm);
                            }else if(!StringUtils2.isEmpty(intent.getStringExtra("body_key"))){
                                NavigationHelper.showOkDialog(title, intent.getStringExtra("body_key"), activity);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            ErrorLogger.log(ex, false);
        }
    }

    /**
     * Builds html from an item's stored JSON in the background and shows it as a web page under
     * the given title.
     */
    static void showFormattedPage(final int id, final String title, final BaseMtripActivity activity){
        TaskRunner.execute(new BackgroundTask<String>() {
            @Override
            public final String doInBackground() throws Exception {
                try{
                    final String json = TripQueries.getItemJson(id, DatabaseHelper.getInstance(activity.getApplicationContext()));
                    // Only null is skipped here; an empty string fails in the JSONObject parse and
                    // is logged.
                    if(json != null){
                        return ItemHtmlBuilder.build(new JSONObject(json), activity.getApplicationContext());
                    }
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public final void onPostExecute(final String params) {
                super.onPostExecute(params);
                // This runs even when building failed, so showWebPage can receive null as its
                // content.
                if(!activity.isFinishing()){
                    NavigationHelper.showWebPage(-1, id, true, title, params, activity);
                }
            }
        });
    }

    /**
     * Selects a tour guide by key. It clears the trip id and stores the key at once; the
     * background step applies the selection, stores the selected guide and resolves the main
     * voyage id and the DownloadState. On the main thread it opens the PDF when the state has one,
     * and it downloads when the state is not downloaded.
     */
    public static void selectTourItem(final BaseMainMtripActivity activity, final int tripDay, final int prevVoyageId, final String key, final boolean resetVoyage){
        // An empty key returns before any setting is changed.
        if(StringUtils2.isEmpty(key))
            return;

        final Context context = activity.getApplicationContext();
        AppConfig.setTripId(-1, context);
        AppConfig.setVoyageKey(key, context);

        TaskRunner.execute(new BackgroundTask<Object[]>(){
            @Override
            public final Object[] doInBackground() throws Exception {
                try{
                    if(activity != null && !activity.isFinishing()){
                        final Context context = activity.getApplicationContext();
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                        GuideQueries.applySelectedTrip(key, -1, tripDay, -1, false, -1, null, dbHelper);
                        DebugLog.getInstance(context).refresh(context);
                        if(!storeAndClearScrollState(key, dbHelper))
                            return null;

                        int mainVoyageId = prevVoyageId;
                        // A non-positive previous id is replaced by the first "tour" subject only
                        // when resetVoyage is set. For example, prevVoyageId 0 with resetVoyage
                        // false keeps 0, and that id must still pass the exists check.
                        if(mainVoyageId <= 0 && resetVoyage){
                            mainVoyageId = SubjectItem.getFirstId(dbHelper, "tour");
                        }

                        if(!SubjectItem.exists(dbHelper, mainVoyageId))
                            return null;

                        TripSession.getInstance(dbHelper);

                        // Whether wifi is connected is passed here, where handleItemSelection and
                        // saveAndShowEvent pass false.
                        final DownloadState state = OfflineDownloader.buildDownloadState(context, key, false, -1, tripDay, false, NetworkUtils.isWifiConnected(context));

                        // Index 0 holds the voyage id and index 1 the DownloadState; onPostExecute
                        // reads them by these positions.
                        return new Object[]{mainVoyageId, state};
                    }
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public final void onPostExecute(final Object[] params) {
                super.onPostExecute(params);
                try{
                    if(activity != null && !activity.isFinishing() && params != null){
                        if(params[1] == null)
                            return;

                        final Context context = activity.getApplicationContext();
                        DownloadState state = (DownloadState)params[1];
                        if(state.hasPdf){
                            // The PDF opens before the download check, so a state with a PDF that
                            // is not downloaded both opens and starts downloading.
                            PdfOpener.open(Integer.valueOf(params[0].toString()), activity);
                        }

                        if(!state.isDownloaded()){
                            OfflineDownloader.launchDownload(activity, state.sku, false, -1, NetworkUtils.isWifiConnected(context));
                        }
                    }
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
            }
        });
    }

    /**
     * Writes key as the selected guide, then removes the stored scroll state. It returns false
     * instead of throwing, and callers use that result to decide whether to open anything.
     */
    static boolean storeAndClearScrollState(final String key, final SqlDatabase db){
        new Profiler();
        try{
            GuideQueries.setSelectedGuide(key, db);

            // Clear scroll states.
            final AppSettings ahelper = AppSettings.getInstance(db.context);
            // This runs only after the guide write succeeded, so if that write throws, the scroll
            // state is left in place.
            ahelper.removeKeys("KY_KEY_SCROLL_STATE");
            return true;
        }catch (Throwable ex){
            ErrorLogger.log(ex, false);
            return false;
        }
    }

    /**
     * Opens a destination card's target. It writes the trip id and key to AppConfig at once, then
     * applies the selection and builds a DownloadState in the background. On the main thread it
     * shows a travelers-only notice, the trip page, a sync refresh or DestinationOpenTask, and it
     * starts a download when the state is not downloaded.
     */
    public static void handleItemSelection(final BaseMainMtripActivity activity, final int id, final String voyageKey, final boolean safetyInc, final int tripId, final int tripDay, final int fromDay, final int distance, final String travelNotes, final boolean allowNonTraveler) {
        final Context context = activity.getApplicationContext();
        AppConfig.setTripId(tripId, context);
        AppConfig.setVoyageKey(voyageKey, context);

        TaskRunner.execute(new BackgroundTask(){

            @Override
            public final Object doInBackground() throws Exception {
                try{
                    if(activity != null && !activity.isFinishing()){
                        final Context context = activity.getApplicationContext();
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                        GuideQueries.applySelectedTrip(voyageKey, tripId, tripDay, fromDay, safetyInc, distance, travelNotes, dbHelper);
                        DebugLog.setEnabled(GuideQueries.isGroupTrip(voyageKey, dbHelper) || VoyageQueries.isGroupVoyage(-1, dbHelper));
                        // With allowNonTraveler set, a non-traveler session returns null, and
                        // onPostExecute turns that into the notice for the trip ids.
                        if(allowNonTraveler){
                            if(!TripSession.getInstance(dbHelper).isTraveler())
                                return null;
                        }
                        // A safety selection with an empty key or "-1" has no guide to build; its
                        // null result leads to the trip-page branch below.
                        if(safetyInc && (StringUtils2.isEmpty(voyageKey) || "-1".equalsIgnoreCase(voyageKey))){
                            return null;
                        }

                        DebugLog.getInstance(context).refresh(context);
                        TripSession.getInstance(dbHelper);
                        return OfflineDownloader.buildDownloadState(context, voyageKey, false, tripId, tripDay, false, false);
                    }
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public final void onPostExecute(final Object params) {
                super.onPostExecute(params);
                try{
                    if(activity != null && !activity.isFinishing()){
                        final DownloadState state = (DownloadState)params;
                        // A null state here also comes from a failed background step, so any
                        // failure on a trip id with allowNonTraveler set shows the notice.
                        if(state == null && (R.id.trip_container_o_trips_2 == id || R.id.myTripRL == id) && allowNonTraveler){
                            showTravelersOnlyNotice(activity);
                            return;
                        }

                        final Context context = activity.getApplicationContext();
                        // For example, safetyInc true with key "-1" and id myTripRL opens
                        // TripActivity when an itinerary exists; an empty key takes this branch
                        // for any id.
                        if(state == null && safetyInc && (StringUtils2.isEmpty(voyageKey) || ("-1".equalsIgnoreCase(voyageKey) && (id == R.id.myTripRL || id == R.id.trip_container_o_trips_2)))){
                            if(TripSession.getInstance(DatabaseHelper.getInstance(context)).hasItinerary()){
                                NavigationHelper.startActivityClass(TripActivity.class, true, activity);
                            }else{
                                NavigationHelper.checkJournalMainPage(activity);
                            }
                            return;
                        }

                        if(activity.isFinishing())
                            return;

                        if(state != null){

                            // A state that cannot open and needs a download sends a sync refresh
                            // for guide or map, while other ids still run DestinationOpenTask. A
                            // safety guide click whose state has a PDF skips this branch and opens
                            // directly.
                            if(!state.isOpenable() && state.requiresDownload() && (!safetyInc || id != R.id.guideRL || !state.hasPdf)){
                                if(id == R.id.guideRL || id == R.id.mapRL){
                                    SyncHandler.sendRefresh(activity);
                                }else{
                                    TaskRunner.execute(new DestinationOpenTask(state.sku, activity, id, tripDay));
                                }
                            }else{

                                TaskRunner.execute(new DestinationOpenTask(state.sku, activity, id, tripDay));
                            }

                            // This check is independent of the branch above: any state that is not
                            // downloaded also launches the download, and the wifi status is passed
                            // along.
                            if(!state.isDownloaded()){
                                OfflineDownloader.launchDownload(activity, state.sku, false, tripId, NetworkUtils.isWifiConnected(context));
                            }
                        }
                    }
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
            }
        });
    }

    public static void showTravelersOnlyNotice(final Activity activity) {
        TripUtils.showShortResToast(R.string.This_feature_is_only_available_to_travelers, activity);
    }

    /**
     * Reads the "UTA" setting, which is 0 when unset. The value 4 returns at once; otherwise, with
     * ifNotPermission set and any value other than 3 (0, for example), the background location
     * notice is shown.
     */
    public static void showUtaPrompt(final boolean ifNotPermission, final BaseMtripActivity activity){
        Context ctx = activity.getApplicationContext();
        int utaConfirmed = AppSettings.getInstance(ctx).getInt("UTA", 0);
        if(utaConfirmed == 4)
            return;

        if(ifNotPermission && utaConfirmed != 3){
            PermissionDialogs.showBackgroundLocationNotice(true, activity);
        }
    }

    /**
     * Opens a card through the native-guide path. It clears the voyage key and preview mode and
     * sets the trip id, then applies the selection with dateBound or travelSafetyInc as the
     * tracking flag. It opens through DestinationOpenTask only when the resulting state allows it.
     */
    private static void saveAndShowEvent(final String voyageKey, final int id, final int tripId, final int journeyId, final int tripDay, final boolean dateBound, final boolean travelSafetyInc, final int locationRadius, final String manualRegionIds, final GuideVoyageActivity activity){
        final Context context = activity.getApplicationContext();
        AppConfig.setVoyageKey("", context);
        AppConfig.setPreviewMode(false, context);
        AppConfig.setTripId(tripId, context);

        TaskRunner.execute(new BackgroundTask(){

            @Override
            public final Object doInBackground() throws Exception {
                try{
                    final Context context = activity.getApplicationContext();
                    DatabaseHelper db = DatabaseHelper.getInstance(context);

                    boolean trackingEvent = dateBound || travelSafetyInc;
                    // journeyId fills the third argument and tripDay the fourth, the slots that
                    // handleItemSelection fills with tripDay and fromDay; callers pass the
                    // holder's dayNumber and dayIndex.
                    GuideQueries.applySelectedTrip(voyageKey, tripId, journeyId, tripDay, trackingEvent, locationRadius, manualRegionIds, db);

                    DebugLog.getInstance(context).refresh(context);
                    final DownloadState state = OfflineDownloader.buildDownloadState(context, voyageKey, false, tripId, journeyId, false, false);
                    return state;
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }

                return null;
            }

            @Override
            public final void onPostExecute(final Object params) {
                super.onPostExecute(params);
                try{
                    if(activity.isFinishing())
                        return;

                    final DownloadState state = (DownloadState)params;
                    // Opens when the state is downloaded, when it is a myTripRL click without an
                    // itinerary, or when no download is needed. For example, a guide click that
                    // needs a download and is not yet downloaded opens nothing and only starts the
                    // download below.
                    if(state != null && (state.isDownloaded() || (id == R.id.myTripRL && !state.hasItinerary()) || !state.requiresDownload())){
                        TaskRunner.execute(new DestinationOpenTask(state.sku, activity, id, journeyId));
                    }

                    if(state != null && !state.isDownloaded()){
                        OfflineDownloader.launchDownload(activity, state.sku, false, tripId, false);
                    }
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
            }
        });
    }

    /**
     * Routes a click on a full destination card by view id. The safety and hotel buttons hand off
     * to their tasks, and info shows the item page. Preview or native guides go through
     * saveAndShowEvent, multi-destination guide or map keys open a picker, and every other click
     * goes to activity.openItem.
     */
    static void onItemClick(final View view, final DestinationHolder preview, final int pos, final GuideVoyageActivity activity){
        // A view without an id (-1) is treated as the trip container.
        int id = view.getId() != -1 ? view.getId() : R.id.myTripRL;

        if(id == R.id.safetyInc) {

            // A multi-destination card uses its first key that is neither empty nor native.
            final String voyageKey = preview.multiDestination ? firstValidString(preview.keys) : preview.voyageKey;
            final boolean trackingEvent = preview.multiDestination || preview.tracked;
            final int tripId = preview.tripId;
            final int tripDay = preview.dayNumber;
            final int locationRadius = preview.locationRadius;
            AppConfig.setTripId(tripId, activity.getApplicationContext());
            AppConfig.setVoyageKey(voyageKey, activity.getApplicationContext());

            TaskRunner.execute(new PlaceSaveTask(activity, voyageKey, tripId, tripDay, trackingEvent, locationRadius));
            return;

        }else if(id == R.id.bookYourHotelBtn){
            String rateJson = preview.bookingKey;
            long dateStart = preview.startDate;
            long dateEnd = preview.endDate;
            int cityId = preview.dayIndex;
            // The holder's list position is passed as the lookup id for the booking url.
            TaskRunner.execute(new InfoLoadTask(rateJson, activity, pos, dateStart, dateEnd, cityId));
            return;
        }else if(id == R.id.toolbar_travel){
            return;
        }

        final Context context = view.getContext();

        if(id == R.id.infoTV) {
            loadAndShowInfo(preview.tripId, activity);
            return;
        }

        int innType = preview.getItemViewType();
        // Preview cards take the native route for guide or map clicks, and for any click when the
        // view type is 2 or 148 or the key is native. Non-preview cards never take it.
        final boolean loadNativeGuide = (preview.isPreview() && (id == R.id.guideRL || id == R.id.mapRL))
                || (preview.isPreview() && (innType == 2 || innType == 148 || GuideQueries.isNativeKey(preview.voyageKey)));

        if(loadNativeGuide){
            saveAndShowEvent(preview.voyageKey, id, preview.tripId, preview.dayNumber, preview.dayIndex, preview.multiDestination, preview.tracked, preview.locationRadius, preview.origin, activity);
            return;
        }
        // Preview mode is cleared and the trip id set before either the picker or openItem runs.
        AppConfig.setPreviewMode(false, context);
        AppConfig.setTripId(preview.tripId, context);

        String keyToUse = null;
        if(id == R.id.mapRL){
            keyToUse = preview.mapKey;

        }else if(id == R.id.guideRL){
            keyToUse = preview.guideKey;
        }

        final String voyageKey = preview.multiDestination ? firstValidString(preview.keys) : preview.voyageKey;
        boolean showBarDefaultTab = preview.multiDestination || preview.tracked;
        // Several destinations are joined with "_#_": let the user pick one.
        if(preview.multiDestination && !StringUtils2.isEmpty(keyToUse) && keyToUse.split("_#_").length > 1){
            DestinationPickerDialog.show(keyToUse, preview.dayNumber, preview.dayIndex, id, preview.origin, activity.getSupportFragmentManager());
            return;
        }


        activity.openItem(id, voyageKey, showBarDefaultTab, preview.tripId, preview.dayNumber, preview.dayIndex, preview.locationRadius, preview.origin);
    }

    /**
     * Shows an itinerary item's stored JSON string in a web page fragment whose base is the
     * storage root path; an empty result shows nothing.
     */
    private static void loadAndShowInfo(final int journeyId, final BaseMtripActivity activity) {

        TaskRunner.execute(new BackgroundTask<String>(){
            @Override
            public final void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public final String doInBackground() throws Exception {
                String guideItinerary = TripQueries.getItemJson(journeyId, DatabaseHelper.getInstance(activity.getApplicationContext()));
                return guideItinerary;
            }

            @Override
            public final void onPostExecute(String params) {
                if(activity.isFinishing())
                    return;

                super.onPostExecute(params);
                if(!StringUtils2.isEmpty(params))
                    NavigationHelper.showWebPageFragment("", params, "file://" + FileStorage.getInstance(activity.getApplicationContext()).rootPath, -1, false, false, activity.getSupportFragmentManager());
            }
        });
    }

    /**
     * Uses the same routing as onItemClick for the lite card, without the safety, hotel or picker
     * branches. Toolbar clicks are ignored, info shows the item page, preview cards may take the
     * native route, and the rest go to openItem.
     */
    static void onItemClickLite(final View view, final DestinationLiteHolder preview, final GuideVoyageActivity activity){
        int id = view.getId() != -1 ? view.getId() : R.id.myTripRL;

        if(id == R.id.toolbar_travel) {
            return;
        }

        final Context context = view.getContext();

        if(id == R.id.infoTV) {
            loadAndShowInfo(preview.tripId, activity);
            return;
        }

        int innType = preview.getItemViewType();
        final boolean loadNativeGuide = (preview.isPreview() && (id == R.id.guideRL || id == R.id.mapRL))
                || (preview.isPreview() && (innType == 2 || innType == 148 || GuideQueries.isNativeKey(preview.voyageKey)));

        if(loadNativeGuide){
            saveAndShowEvent(preview.voyageKey, id, preview.tripId, preview.dayNumber, preview.dayIndex, preview.multiDestination, preview.tracked, preview.locationRadius, preview.origin, activity);
            return;
        }

        AppConfig.setPreviewMode(false, context);
        AppConfig.setTripId(preview.tripId, context);

        final String voyageKey = preview.multiDestination ? firstValidString(preview.keys) : preview.voyageKey;
        boolean showBarDefaultTab = preview.multiDestination || preview.tracked;

        activity.openItem(id, voyageKey, showBarDefaultTab, preview.tripId, preview.dayNumber, preview.dayIndex, preview.locationRadius, preview.origin);
    }

    /**
     * Opens the voyage loading screen when a voyage is available offline or the internet check
     * passes. A failed offline check counts as false, and because of the || the internet check
     * runs only when nothing is available offline.
     */
    public static void checkConnectionAndDownload(final GuideVoyageActivity activity) {
        TaskRunner.execute(new BackgroundTask<Boolean>(){
            @Override
            public final Boolean doInBackground() throws Exception {
                try{
                    return VoyageQueries.isAvailableOffline(DatabaseHelper.getInstance(activity.getApplicationContext()));
                }catch (Exception ex){

                }

                return false;
            }

            @Override
            public final void onPostExecute(Boolean params) {
                super.onPostExecute(params);
                if(params || activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides)){
                    // pendingLoad is cleared only when the loading screen actually opens.
                    activity.pendingLoad = false;
                    NavigationHelper.openLoadVoyage(false, activity);
                }
            }
        });
    }

    /**
     * Switches the current group to the given key in the background, then opens the journal travel
     * page whether or not the switch succeeded.
     */
    public static void removeDownloadedGuide(final GuideVoyageActivity activity, final String voyageKeyToRemove){
        TaskRunner.execute(new BackgroundTask<Void>(){
            @Override
            public final Void doInBackground() throws Exception {
                try{
                    DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
                    GroupSync.switchTo(voyageKeyToRemove, db);
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }
            @Override
            public final void onPostExecute(Void params) {
                super.onPostExecute(params);
                if(!activity.isFinishing())
                    NavigationHelper.openJournalTravel(false, activity);
            }
        });
    }

    public static void showWebPage(final int pageId, final String shoretripsUid, final GuideVoyageActivity activity) {
        TaskRunner.execute(new BackgroundTask<String>(){

            @Override
            public final String doInBackground() throws Exception {
                try{
                    // Uses the url stored for the page id under an empty key, with every
                    // "---shoretrips_id---" replaced. For example, uid "7" turns
                    // "p?id=---shoretrips_id---" into "p?id=7".
                    return AncillaryInfo.getUrl("", DatabaseHelper.getInstance(activity.getApplicationContext()), pageId).replace("---shoretrips_id---", shoretripsUid);
                }catch (Exception ex){
                    ErrorLogger.log(ex, false);
                }
                return "";
            }

            @Override
            public final void onPostExecute(String params) {
                super.onPostExecute(params);
                if(!StringUtils2.isEmpty(params) && !activity.isFinishing()){
                    WebDialogFragment.show(-1, params, false, false, false, activity.getSupportFragmentManager());
                }
            }
        });

    }

    /**
     * Utility to store scroll position for travel.
     */
    public static void saveScrollPosition(int position, float yPosition, Context context){
        AppSettings ahelper = AppSettings.getInstance(context);
        ahelper.putInt("KY_KEY_SCROLL_STATE_TRAVEL", position);
        ahelper.putFloat("KY_KEY_SCROLL_STATE_TRAVEL_1", yPosition);
    }

    /**
     *
     * @return an array of the data. First value is int position second is float for y Pos.
     */
    public static float[] loadScrollPosition(Context context){
        AppSettings ahelper = AppSettings.getInstance(context);
        // The int position is widened to a float in slot 0; the defaults 0 and 0f mean no saved
        // position.
        return new float[]{ahelper.getInt("KY_KEY_SCROLL_STATE_TRAVEL", 0), ahelper.getFloat("KY_KEY_SCROLL_STATE_TRAVEL_1", 0)};
    }

    /**
     * Utility to clean scroll pos for travel.
     */
    public static void clearScrollPosition(Context context){
        AppSettings ahelper = AppSettings.getInstance(context);
        // Removes only the two keys that saveScrollPosition writes.
        ahelper.removePrefs(new String[]{"KY_KEY_SCROLL_STATE_TRAVEL", "KY_KEY_SCROLL_STATE_TRAVEL_1"});
    }

    /**
     * Opens an ordered item. It looks up the item's values, applies the selection with the key at
     * index 1 and clears scroll state in the background. On the main thread it stores the key,
     * shows the list fragment for the id at index 0 and starts loading the download.
     */
    public static void loadOrderedItem(final int id, final int fromDay, final BaseParseActivity activity) {
        final Context context = activity.getApplicationContext();
        AppConfig.setPreviewMode(false, context);
        AppConfig.setTripId(-1, context);

        TaskRunner.execute(new BackgroundTask<Object[]>(){

            @Override
            public final Object[] doInBackground() throws Exception {
                getClass().getName();
                new Profiler();
                try {
                    final Context context = activity.getApplicationContext();
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    final Object[] vals = OrderQueries.getItem(id, db);
                    // vals needs a non-null key at index 1; otherwise the exception is logged and
                    // null is returned.
                    GuideQueries.applySelectedTrip(vals[1].toString(), -1, fromDay, -1, false, -1, null, db);
                    DebugLog.getInstance(context).refresh(context);
                    activity.getSettings().removeKeys("KY_KEY_SCROLL_STATE");
                    return vals;
                }catch (Throwable ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public final void onPostExecute(Object[] parms) {
                if(activity.isFinishing())
                    return;

                if(parms != null){
                    int id = StringUtils2.toInt(parms[0], -1);
                    // A non-numeric or non-positive id (toInt gives -1 by default) stops here,
                    // before the key is stored or the download starts.
                    if(id <= 0)
                        return;

                    String voyKey = StringUtils2.toStr(parms[1]);
                    AppConfig.setVoyageKey(voyKey, context);
                    ListFragmentLauncher.show(id, 0, -1, activity.getSupportFragmentManager());


                    OfflineDownloader.loadAndStartDownload(-1, fromDay, voyKey, activity);
                }
            }
        });

    }

    /**
     * Routes a click on an organized trip card. A card with keys that is not a preview opens like
     * onItemClick, with the origin "organized_trip_2". Any other card is handled as keyless and
     * runs GhostCityTask.
     */
    static void onOrganizedTripClick(final View view, final OrganizedTripHolder preview, final GuideVoyageActivity activity){
        final Context context = activity.getApplicationContext();
        int id = view.getId() != -1 ? view.getId() : R.id.myTripRL;

        if(!StringUtils2.isEmpty(preview.keys) && !preview.isPreview()){

            AppConfig.setPreviewMode(false, context);
            AppConfig.setTripId(preview.tripId, context);

            String keyToUse = null;
            if(id == R.id.mapRL){
                keyToUse = preview.mapKey;

            }else if(id == R.id.guideRL){
                keyToUse = preview.guideKey;
            }

            // Several destinations are joined with "_#_": let the user pick one.
            if(preview.multiDestination && !StringUtils2.isEmpty(keyToUse) && keyToUse.split("_#_").length > 1){
                DestinationPickerDialog.show(keyToUse, preview.dayNumber, preview.dayIndex, id, "organized_trip_2", activity.getSupportFragmentManager());
                return;
            }

            // The multi-destination flag is passed where onItemClick passes multiDestination or
            // tracked.
            activity.openItem(id, firstValidString(preview.keys), preview.multiDestination, preview.tripId, preview.dayNumber, preview.dayIndex, preview.locationRadius, "organized_trip_2");

        }else{
            final int tripId = preview.tripId;
            final int journeyId = preview.dayNumber;
            final int tripDay = preview.dayIndex;
            final boolean trackingEvent = preview.multiDestination;
            final int locationRadius = preview.locationRadius;
            final String manualRegionIds = preview.origin;
            // The voyage key is emptied and the trip id set before the task runs; the holder's
            // dayNumber and dayIndex become the task's day number and index.
            AppConfig.setVoyageKey("", context);
            AppConfig.setPreviewMode(false, context);
            AppConfig.setTripId(tripId, context);

            TaskRunner.execute(new GhostCityTask(tripId, journeyId, tripDay, trackingEvent, locationRadius, manualRegionIds, activity, context, id));
        }
    }

    /**
     * Returns the first entry that is neither empty nor a native key, or null for a null array or
     * when no entry qualifies; for example, {"", "k"} gives "k".
     */
    private static String firstValidString(final String[] params){
        if(params == null)
            return null;

        for(String param : params){
            if(!StringUtils2.isEmpty(param) && !GuideQueries.isNativeKey(param))
                return param;
        }
        return null;
    }

    /**
     * Opens a point of interest. It stores the key and trip settings at once. The background step
     * applies the selection, starts services, clears scroll state, and resolves the local POI id
     * by ssuid when that is positive, or by remote id otherwise. On the main thread it shows the
     * list fragment and starts loading the download.
     */
    static void loadPoiAndShow(final int ssuidPoi, final int id, final int journeyId, final int sellerId, final int tripDay, final boolean trackingEvent, final int locationRadius, final String key, final String manualRegionIds, final BaseParseActivity activity) {

        final Context context = activity.getApplicationContext();
        AppConfig.setVoyageKey(key, context);
        AppConfig.setPreviewMode(false, context);
        AppConfig.setTripId(journeyId, context);

        TaskRunner.execute(new BackgroundTask<Object[]>(){

            @Override
            public final void onPreExecute() {
                // isLoading is set true before the work and back to false after it, but the reset
                // happens only if the activity is still alive when the result arrives.
                if(activity instanceof GuideVoyageActivity){
                    ((GuideVoyageActivity)activity).isLoading = true;
                }
            }

            @Override
            public final Object[] doInBackground() throws Exception {
                getClass().getName();
                new Profiler();
                try {
                    final Context context = activity.getApplicationContext();
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    GuideQueries.applySelectedTrip(key, journeyId, sellerId, tripDay, trackingEvent, locationRadius, manualRegionIds, db);
                    DebugLog.getInstance(context).refresh(context);
                    ServiceStarter.start(context);
                    activity.getSettings().removeKeys("KY_KEY_SCROLL_STATE");
                    // Index 0 is always 0, index 1 holds the local id and index 2 the ssuid;
                    // onPostExecute parses each of them by position.
                    return new Object[]{0, ssuidPoi > 0 ? DatabaseHelper.getIdBySsuid(ssuidPoi, "ZPOI", db) : DatabaseHelper.getIdByRemoteId(id, "ZPOI", db), ssuidPoi};
                }catch (Throwable ex){
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public final void onPostExecute(Object[] parms) {
                if(activity.isFinishing())
                    return;

                if(activity instanceof GuideVoyageActivity) {
                    ((GuideVoyageActivity) activity).isLoading = false;
                }

                if(parms != null){
                    Integer itemId = Integer.valueOf(parms[1].toString());
                    // A non-positive local id returns before the download load below, but a null
                    // result still reaches that load.
                    if(itemId <= 0)
                        return;

                    ListFragmentLauncher.show(itemId, Integer.parseInt(parms[0].toString()), Integer.parseInt(parms[2].toString()), activity.getSupportFragmentManager());
                }

                OfflineDownloader.loadAndStartDownload(journeyId, sellerId, key, activity);
            }
        });
    }
}
