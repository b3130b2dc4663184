/*
 * Routes a tapped menu entry to the screen, dialog, web page or external app it stands for, after
 * logging a view_item analytics event. Most targets first need data from the local database or a
 * server call, so they run as a BackgroundTask. In that task, doInBackground reads or fetches the
 * data, and onPostExecute shows a result only if the activity is not finishing. Where an
 * onPreExecute exists, it raises a waiting dialog that onPostExecute later dismisses. In
 * handleMenuItem the order of the checks decides which target wins when an item matches more than
 * one test. openBookingPage builds a new ItemEvent and feeds it back into handleMenuItem, so
 * stored content can be routed like any menu action.
 */
package com.velbevik.view.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.api.AuthHeaders;
import com.velbevik.api.FirebaseSessionHelper;
import com.velbevik.api.TokenClient;
import com.velbevik.api.TripApi;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.ContentItem;
import com.velbevik.database.AncillaryInfo;
import com.velbevik.database.Currency2;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.AccountInfo;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.config.ApiConfig2;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.GuidanceHelper;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.osm.geo.BoundingBox;
import com.velbevik.tools.AnalyticsBundleBuilder;
import com.velbevik.tools.AnalyticsTracker;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FormatUtils;
import com.velbevik.tools.NavigationPrefs;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.account.registration.form.RegistrationDialogFragment;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.ListDialogFragment;
import com.velbevik.view.fragment.dialog.LiveDialogFragment;
import com.velbevik.view.fragment.dialog.ToolsDialogFragment;
import com.velbevik.view.fragment.dialog.menu.MenuDialogFragment;
import com.velbevik.view.fragment.help.HelpDialogFragment;
import com.velbevik.view.fragment.map.MapDialogFragment;
import com.velbevik.view.fragment.notice.NoticeDialog;
import com.velbevik.view.fragment.profile.ProfileDialogFragment;
import com.velbevik.view.fragment.setting.MoreMenuDialogFragment;
import com.velbevik.view.travel.GuideAboutYourVoyageActivity;
import com.velbevik.view.travel.document.DocumentLoader;
import com.velbevik.view.web.NoBrowserDialog;
import com.velbevik.view.web.WebDialogFragment;

import io.smooch.ui.ConversationActivity;

import java.io.IOException;
import java.util.HashMap;

/**
 * All members are static. Each entry point takes the BaseMtripActivity that its result is shown
 * on, and the background work reaches the database and network through that activity's application
 * context.
 */
public final class DeepLinkRouter {

    /**
     * Returns at once on a null activity or item. Otherwise it logs the analytics event and walks
     * the type checks in a fixed order, running only the first branch that matches. rtl is used
     * only by the menu dialog. An action that matches none of the tests and does not start with
     * "http" does nothing.
     */
    public static void handleMenuItem(final boolean rtl, final ItemEvent menuItem, final BaseMtripActivity activity) {
        if (activity == null || menuItem == null) {
            return;
        }
        // The item's name serves as both the id and the name of the analytics event, under the
        // fixed category "menu_item".
        Bundle bnd = new AnalyticsBundleBuilder()
            .putString("item_id", menuItem.name)
            .putString("item_name", menuItem.name)
            .putString("item_category", "menu_item")
            .bundle;
        AnalyticsTracker.logEvent(activity.getApplicationContext(), "view_item", bnd);
        if (menuItem.isProfile()) {
            ProfileDialogFragment.show(activity.getSupportFragmentManager());
        } else if (menuItem.isWalkthrough()) {
            NavigationHelper.openScreenById(48974686, activity);
        } else if (ItemEvent.isScreenAction(menuItem.action)) {
            NavigationHelper.openScreenByAction(menuItem.action, activity);
        } else if (menuItem.isRegistration()) {
            openRegistration(activity);
        } else if (menuItem.isAtriisSso()) {
            openAuthUrl("https://%s/travelers/atriis_sso_auth", "portal.agency.example", true, activity);
        } else if (menuItem.isUmbrellaSso()) {
            // This SSO path goes through authenticateUrl, which uses the API host and never
            // appends a group id.
            authenticateUrl("https://%s/v1/travelers/umbrella_sso_auth", activity);
        } else if (menuItem.isCertifySso()) {
            openAuthUrl("https://%s/v1/travelers/certify_sso_auth", "api.travelapp.example", true, activity);
        } else if (menuItem.isGetThereSso()) {
            openAuthUrl("https://%s/v1/travelers/getthere_sso_auth", "api.travelapp.example", true, activity);
        } else if (menuItem.isClaireChat()) {
            openClaireChat(activity);
        } else if (menuItem.isBookingPage()) {
            openBookingPage(activity);
        } else if (menuItem.isNotice()) {
            NoticeDialog.show(activity.getSupportFragmentManager());
        } else if (menuItem.isHelp()) {
            HelpDialogFragment.show(activity.getSupportFragmentManager());
        } else if (menuItem.isListWithFlag()) {
            ListDialogFragment.show(true, activity.getSupportFragmentManager());
        } else if (menuItem.isListWithoutFlag()) {
            ListDialogFragment.show(false, activity.getSupportFragmentManager());
        } else if ("mtrip://and_doc".equalsIgnoreCase(menuItem.action)) {
            openDocument(activity, menuItem);
        } else if ("mtrip://settings".equalsIgnoreCase(menuItem.action)) {
            MoreMenuDialogFragment.show(activity.getSupportFragmentManager());
        } else if ("mtrip://load_guides".equalsIgnoreCase(menuItem.action)) {
            downloadGuides(activity);
        } else if ("mtrip://agency_info".equalsIgnoreCase(menuItem.action)) {
            NavigationHelper.openYourAgency(activity);
        } else if (menuItem.isTourLeader()) {
            openTourLeader(activity);
        } else if (menuItem.isTravellersOverview()) {
            openTravellersOverview(activity);
        } else if (menuItem.isUnavailable()) {
            promptFeature(activity);
        } else if (menuItem.isLive()) {
            // The live dialog opens only when checkInternetConnection passes; the string resource
            // passed in is the message used when it does not.
            if (activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
                LiveDialogFragment.show(activity.getSupportFragmentManager());
            }
        } else if (menuItem.isFormats()) {
            FormatUtils.showFormats(activity);
        } else if (menuItem.isTools()) {
            ToolsDialogFragment.show(activity.getSupportFragmentManager());
        } else if (menuItem.isConcur()) {
            NetworkUtils.launchApp("com.concur.breeze", activity, false);
        } else if (menuItem.isAppPage()) {
            // App-page items carry their target in the "ap" query parameter of the action; when
            // "ap" is missing or empty, nothing opens.
            HashMap<String, String> params = NetworkUtils.parseQuery(menuItem.action);
            if (!StringUtils2.isEmpty(params.get("ap"))) {
                NavigationHelper.openAppPage(params.get("ap"), activity);
            }
        } else if (menuItem.isMenu()) {
            MenuDialogFragment.show(activity.getSupportFragmentManager(), rtl);
        } else if (menuItem.isAccount()) {
            showAccountDetails(false, activity);
        } else if (menuItem.isZendeskChat()) {
            openZendeskChat(activity);
        } else if (menuItem.isSmoochChat()) {
            openSmoochChat(activity);
        } else if (menuItem.isAboutTrip()) {
            showAboutTrip(activity);
        } else if (menuItem.isExternalLink()) {
            // External links go straight to NetworkUtils.openUrl together with the item title,
            // whereas the plain http links below first have their placeholders filled by openLink.
            NetworkUtils.openUrl(menuItem.action, activity, menuItem.title, false, false, true);
        } else if (!StringUtils2.isEmpty(menuItem.action) && menuItem.action.startsWith("http")) {
            openLink(menuItem.action, activity);
        }
    }

    /**
     * Used for items flagged as unavailable; it shows the activity's dialog registered under this
     * id.
     */
    private static void promptFeature(BaseMtripActivity activity) {
        activity.showDialog(788, false);
    }

    /**
     * Loads the account record off the main thread, then lets AccountInfo show itself on the
     * activity. viewZen is true when openZendeskChat calls this and false when handleMenuItem
     * does. In both cases a null account or a finishing activity shows nothing.
     */
    public static void showAccountDetails(final boolean viewZen, final BaseMtripActivity activity) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                // Runs on the background thread because it reads the database.
                return VoyageQueries.loadAccount(true, false, DatabaseHelper.getInstance(activity.getApplicationContext()));
            }

            @Override
            public void onPostExecute(Object result) {
                AccountInfo accountInfo = (AccountInfo) result;
                // The query can finish after the user has left the screen; this check keeps UI
                // from being shown on a closing activity.
                if (!activity.isFinishing()) {
                    if (viewZen) {
                        if (null != accountInfo) {
                            accountInfo.show(activity);
                        }
                    } else if (null != accountInfo) {
                        accountInfo.show(activity);
                    }
                }
            }
        });
    }

    /**
     * The background step returns a status code rather than data: 500 when no chat account content
     * is stored, 501 when the content has no affiliate id, and 200 otherwise. A 200 shows the
     * account details; any other code shows an error alert that carries the code.
     */
    public static void openZendeskChat(final BaseMtripActivity activity) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                ContentItem contentItem = AncillaryInfo.getContent("zendesk_chat_account", false, DatabaseHelper.getInstance(activity.getApplicationContext()));
                if (contentItem == null) {
                    return 500;
                } else if (StringUtils2.isEmpty(contentItem.affiliateId)) {
                    return 501;
                } else {
                    activity.getApplicationContext();
                    return 200;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                Integer status = (Integer) result;
                // A null status, which the background step never returns, shows nothing.
                if (!activity.isFinishing() && status != null) {
                    if (status == 200) {
                        showAccountDetails(true, activity);
                    } else {
                        // For 501 the alert body is the error text, a newline, then "(", the error
                        // text again, "\n {501}" and ")".
                        String msg = activity.getString(R.string.An_error_has_occured__please_try_later)
                                + "\n {" + status + '}';
                        AlertDialogFragment.show(142233,
                                activity.getString(R.string.OK), activity.getString(R.string.An_error_has_occured__please_try_later)
                                        + '\n' + '(' + StringUtils2.nullToEmpty(msg) + ')', activity.getSupportFragmentManager());
                    }
                }
            }
        });
    }

    /**
     * Loads the account in the background; any failure is logged and turned into null. Nothing
     * opens without an account. With one, the user is logged in through TrackingLauncher using the
     * account's userId, and then the conversation screen is shown.
     */
    public static void openSmoochChat(final BaseMtripActivity activity) {
        activity.getApplicationContext();
        AppLog.d("Message-agency-Smooch");
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                try {
                    return VoyageQueries.loadAccount(false, false, DatabaseHelper.getInstance(activity.getApplicationContext()));
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return null;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                AccountInfo accountInfo = (AccountInfo) result;
                super.onPostExecute(accountInfo);
                if (accountInfo != null && !activity.isFinishing()) {
                    TrackingLauncher.login(activity, accountInfo.userId, accountInfo);
                    // FLAG_ACTIVITY_NEW_TASK starts the conversation screen as its own task.
                    ConversationActivity.builder().withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).show(activity);
                }
            }
        });
    }

    /**
     * On a background thread, fills the URL's template placeholders with three values: the current
     * Currency2 name (empty when there is none), the voyage id as a string, and the app context.
     * Any exception is logged and the raw URL is used instead, so a link still opens. Links ending
     * in ".pdf" are offered to the PDF opener first.
     */
    public static void openLink(final String url, final BaseMtripActivity activity) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                // Starts empty so that a missing Currency2 passes "" rather than null to the
                // template filler.
                String account = "";
                try {
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
                    Currency2 currency2 = Currency2.getCurrent(dbHelper);
                    if (currency2 != null) {
                        account = currency2.name;
                    }
                    return TripUtils.fillTemplatePlaceholders(url, account, String.valueOf(VoyageQueries.getVoyageId(dbHelper)),
                            activity.getApplicationContext());
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                    return url;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                String link = (String) result;
                if (activity != null && !activity.isFinishing()) {
                    // Because of short-circuiting, openPdf runs only for ".pdf" links. For
                    // example, "a.pdf" with openPdf returning true shows no web dialog, while
                    // "a.html", or a PDF that openPdf rejects, goes to the web dialog. nullToEmpty
                    // keeps a null result from throwing here.
                    if (!StringUtils2.nullToEmpty(link).endsWith(".pdf") || !NavigationHelper.openPdf(link, (Activity) activity)) {
                        NavigationHelper.showWebDialog("", link, false, activity.getSupportFragmentManager());
                    }
                }
            }
        });
    }

    /**
     * Looks up the RouteInfo for the coordinates in the background and shows nothing if the lookup
     * returns null. An empty address gives an OK dialog saying the feature starts on arrival. With
     * an address and useMap set, a map dialog opens at the point. Otherwise the navigation prefs
     * are written and then guidance starts for the address and trip id.
     */
    public static void showDestinationOnMap(final BaseMtripActivity activity, final double lat, final double lon) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return getRouteInfo(activity.getApplicationContext(), lat, lon);
            }

            @Override
            public void onPostExecute(Object result) {
                RouteInfo route = (RouteInfo) result;
                if (null != activity && !activity.isFinishing() && null != route) {
                    if (StringUtils2.isEmpty(route.address)) {
                        NavigationHelper.showOkDialogId(activity.getString(R.string.It_appears_that_you_have_not_arrived_at_your_destination_yet___This_feature_will_be_enabled_once_you_reach_your_destination__), activity);
                    } else if (route.useMap) {
                        MapDialogFragment.show(lat, lon, "", activity.getSupportFragmentManager());
                    } else {
                        Context applicationContext = activity.getApplicationContext();
                        // These three prefs are written before startGuidance is called: the
                        // destination, a cleared started flag, and step -1.
                        NavigationPrefs.setDestination(route.address, applicationContext);
                        NavigationPrefs.setNavigationStarted(false, applicationContext);
                        NavigationPrefs.setNavigationStep(-1, applicationContext);
                        GuidanceHelper.startGuidance(activity, route.address, route.tripId, applicationContext);
                    }
                }
            }
        });
    }

    /**
     * Runs inside showDestinationOnMap's background step. It asks BoundingBox for the RouteInfo
     * covering the point in the local database and sets its useMap flag to false before handing it
     * back.
     */
    private static RouteInfo getRouteInfo(Context appCtx, double lat, double lon) {
        RouteInfo route = BoundingBox.findAt(lat, lon, DatabaseHelper.getInstance(appCtx));
        StringUtils2.isEmpty(route.address);
        route.useMap = false;
        return route;
    }

    /**
     * Reads the about-trip text in the background and opens GuideAboutYourVoyageActivity with the
     * title under "title_key" and the text under "KY_TEXT". A null or empty text opens nothing.
     * The application context is captured once and used for both the database and the intent.
     */
    private static void showAboutTrip(final BaseMtripActivity activity) {
        final Context appCtx = activity.getApplicationContext();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return VoyageQueries.getAboutTrip(DatabaseHelper.getInstance(appCtx));
            }

            @Override
            public void onPostExecute(Object result) {
                String aboutTrip = (String) result;
                if (null != activity && !activity.isFinishing()) {
                    if (!StringUtils2.isEmpty(aboutTrip)) {
                        String title = activity.getString(R.string.About_your_trip);
                        Intent intent = new Intent(appCtx, GuideAboutYourVoyageActivity.class);
                        intent.putExtra("title_key", title);
                        intent.putExtra("KY_TEXT", aboutTrip);
                        NavigationHelper.startIntent(intent, false, activity);
                    }
                }
            }
        });
    }

    /**
     * Reads the "booking_page" content, wraps its URL in a new ItemEvent, and passes that item
     * back to handleMenuItem, so an http URL there ends up in openLink. The isBookingPage check on
     * the new item keeps the route from coming straight back here. A missing item or any exception
     * is logged or yields null, which only dismisses the waiting dialog.
     */
    private static void openBookingPage(final BaseMtripActivity activity) {
        final Context appCtx = activity.getApplicationContext();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                try {
                    ContentItem contentItem = AncillaryInfo.getContent("booking_page", false, DatabaseHelper.getInstance(appCtx));
                    if (contentItem != null) {
                        return new ItemEvent(89423, contentItem.url);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex, false);
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                ItemEvent item = (ItemEvent) result;
                super.onPostExecute(item);
                if (activity != null && !activity.isFinishing()) {
                    // The waiting dialog is dismissed before routing, whether or not an item came
                    // back.
                    WaitingDialog.dismiss(activity.getSupportFragmentManager());
                    if (item != null && !item.isBookingPage()) {
                        handleMenuItem(false, item, activity);
                    }
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The waiting dialog is shown only when connected; the dismiss in onPostExecute
                // runs either way.
                if (activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
                    WaitingDialog.show(activity.getSupportFragmentManager(), 145);
                }
            }
        });
    }

    /**
     * When a Firebase user is already signed in, the registration dialog opens directly. Otherwise
     * an auth token is fetched over OkHttp and the response body is used to sign in, and
     * RegistrationCompleteListener handles the outcome. A failed request is logged and its message
     * is shown in an error dialog.
     */
    private static void openRegistration(final BaseMtripActivity activity) {

        if (FirebaseSessionHelper.isFirebaseUserSignedIn()) {
            RegistrationDialogFragment.show(activity.getSupportFragmentManager());
            return;
        }

        FirebaseSessionHelper.fetchFirebaseAuthToken(new okhttp3.Callback() {
            // OkHttp delivers both callbacks on its own background thread, not the main thread, so
            // the error dialog is shown from the main thread.
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                ErrorLogger.log(e, false);
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> NavigationHelper.showOkDialog(activity.getString(R.string.Error), e.getMessage(), activity));
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // The body read here is what signInWithToken receives as the token.
                String tripId = HttpClientHolder.readBody(response);
                // Called on OkHttp's thread; success or failure of the sign-in is reported by the
                // listener, not here.
                FirebaseSessionHelper.signInWithToken(tripId, new RegistrationCompleteListener(activity));
            }
        }, activity.getApplicationContext());
    }

    /**
     * The fetched token replaces the placeholder in the stored chat URL, e.g.
     * ".../chat?t=---claire_token---" with token "abc" gives ".../chat?t=abc". When the token
     * request fails or its body is empty, no URL comes back and no page opens.
     */
    private static void openClaireChat(final BaseMtripActivity activity) {
        final Context appCtx = activity.getApplicationContext();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                // The main voyage id is the value passed to TokenClient.fetchToken.
                int token = VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(appCtx));
                ApiResponse res = TokenClient.fetchToken(token, appCtx);
                if (ApiResponse.isSuccessful(res) && !StringUtils2.isEmpty((String) res.body)) {
                    // The stored chat content is read only after a successful, non-empty token
                    // response.
                    String url = AncillaryInfo.getContent("claire_chat", false, DatabaseHelper.getInstance(appCtx)).url;
                    // nullToEmpty turns a missing stored URL into "", so the result is an empty
                    // string rather than null, and onPostExecute passes it on to the web dialog.
                    return StringUtils2.nullToEmpty(url)
                            .replace("---claire_token---", (CharSequence) res.body);
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                String url = (String) result;
                if (activity != null && !activity.isFinishing()) {
                    try {
                        activity.getApplicationContext();
                        AppLog.d("Claire-chat");
                        if (url != null) {
                            NavigationHelper.showWebDialog("", url, false, activity.getSupportFragmentManager());
                        }
                    } finally {
                        WaitingDialog.dismiss(activity.getSupportFragmentManager());
                    }
                }
            }

            @Override
            public void onPreExecute() {
                if (activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
                    WaitingDialog.show(activity.getSupportFragmentManager(), 145);
                }
            }

        });
    }

    /**
     * Loads the item's document in the background from the offline storage root joined with its
     * file name. For example, root "/files" and name "a.pdf" give "/files/a.pdf". If the load
     * returns a LoadedDocument, that document opens itself for the item.
     */
    private static void openDocument(BaseMtripActivity activity, ItemEvent item) {
        Context appCtx = activity.getApplicationContext();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                return DocumentLoader.load(item.title, item.type,
                        FileStorage.getInstance(appCtx).rootPath + '/' + item.fileName, appCtx);
            }

            @Override
            public void onPostExecute(Object result) {
                DocumentLoader.LoadedDocument data = (DocumentLoader.LoadedDocument) result;
                if (activity != null
                        && !activity.isFinishing()
                        && item != null
                        && data != null) {
                    data.open(activity, -1, item);
                }
            }
        });
    }

    /**
     * Fetches an overview URL for the main voyage from TripApi. A failed call or an empty body
     * becomes "", which skips opening and only dismisses the waiting dialog. A non-empty URL is
     * shown in NoBrowserDialog rather than the web dialog.
     */
    private static void openTravellersOverview(final BaseMtripActivity activity) {
        final Context appCtx = activity.getApplicationContext();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                int token = VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(appCtx));
                ApiResponse res = TripApi.getOtherTravellersOverview(token, appCtx);
                if (ApiResponse.isSuccessful(res) && !StringUtils2.isEmpty((String) res.body)) {
                    return (String) res.body;
                }

                return "";
            }

            @Override
            public void onPostExecute(Object result) {
                String url = (String) result;
                if (activity != null && !activity.isFinishing()) {
                    try {
                        if (!StringUtils2.isEmpty(url)) {
                            activity.getApplicationContext();
                            AppLog.d("Other-travellers-overview");
                            NoBrowserDialog.show(url, activity.getSupportFragmentManager());
                        }
                    } finally {
                        WaitingDialog.dismiss(activity.getSupportFragmentManager());
                    }
                }
            }

            @Override
            public void onPreExecute() {
                if (activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
                    WaitingDialog.show(activity.getSupportFragmentManager(), 145);
                }
            }
        });
    }

    /**
     * Fixes the host to the API host and turns the group id off.
     */
    private static void authenticateUrl(String urlFormat, BaseMtripActivity activity) {
        openAuthUrl(urlFormat, "api.travelapp.example", false, activity);
    }

    private static void openAuthUrl(String urlFormat, String host, boolean withGroupId, BaseMtripActivity activity) {
        if (!activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
            return;
        }

        if (withGroupId) {
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public Object doInBackground() throws Exception {
                    Context appCtx = activity.getApplicationContext();
                    GroupInfo gr = GroupInfo.loadForUser(AppSettings.getUserId(appCtx),
                            DatabaseHelper.getInstance(appCtx));
                    if (null != gr && gr.groupId > 0) {
                        // Formats with ApiConfig2.LOCALE rather than the device default, which
                        // controls how %d writes the group id.
                        return String.format(ApiConfig2.LOCALE,
                                "%s?group_id=%d",
                                String.format(urlFormat, host), gr.groupId);
                    }

                    return String.format(urlFormat, host);
                }

                @Override
                public void onPostExecute(Object result) {
                    String url = (String) result;
                    if (activity != null && !activity.isFinishing()) {

                        if (!StringUtils2.isEmpty(url)) {
                            openWebPage(url, activity);
                            WaitingDialog.dismiss(activity.getSupportFragmentManager());
                        }
                    }
                }

                @Override
                public void onPreExecute() {
                    // No connection check is needed here, because openAuthUrl has already returned
                    // when offline.
                    WaitingDialog.show(activity.getSupportFragmentManager(), 145);
                }
            });

        } else {
            openWebPage(String.format(urlFormat, host), activity);
        }
    }

    /**
     * Works like openTravellersOverview but asks TripApi.getTracking for the URL and shows it in
     * the in-app web dialog. A failed call or empty body only dismisses the waiting dialog.
     */
    private static void openTourLeader(final BaseMtripActivity activity) {
        final Context appCtx = activity.getApplicationContext();
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                int token = VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(appCtx));
                ApiResponse res = TripApi.getTracking(token, appCtx);
                if (ApiResponse.isSuccessful(res) && !StringUtils2.isEmpty((String) res.body)) {
                    return (String) res.body;
                }

                return "";
            }

            @Override
            public void onPostExecute(Object result) {
                String url = (String) result;
                if (activity != null && !activity.isFinishing()) {
                    try {
                        if (!StringUtils2.isEmpty(url)) {
                            activity.getApplicationContext();
                            AppLog.d("Tour-leader");
                            NavigationHelper.showWebDialog("", url, false, activity.getSupportFragmentManager());
                        }
                    } finally {
                        WaitingDialog.dismiss(activity.getSupportFragmentManager());
                    }
                }
            }

            @Override
            public void onPreExecute() {
                if (activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) {
                    WaitingDialog.show(activity.getSupportFragmentManager(), 145);
                }
            }
        });
    }

    /**
     * Checks in the background whether guide data is already stored, treating any exception as
     * false. When data exists, the load-voyage screen opens directly.
     */
    private static void downloadGuides(final BaseMtripActivity activity) {
        final Context appCtx = activity.getApplicationContext();

        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                try {
                    return VoyageQueries.isGuideDataAvailable(DatabaseHelper.getInstance(appCtx));
                } catch (Exception ex) {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                Boolean success = (Boolean) result;
                super.onPostExecute(success);
                if (activity != null && !activity.isFinishing()) {
                    // Without local guide data an Internet connection is required first
                    if (success || activity.checkInternetConnection(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides)) {
                        NavigationHelper.openLoadVoyage(false, activity);
                    }
                }
            }
        });
    }

    /**
     * Opens the URL in WebDialogFragment with an Authorization header from AuthHeaders and a JSON
     * content type. Any exception while building the header or showing the dialog is logged, and
     * then nothing opens.
     */
    static void openWebPage(String url, BaseMtripActivity activity) {
        final Context appCtx = activity.getApplicationContext();
        HashMap<String, String> headers = new HashMap<>();
        try {
            headers.put("Authorization", AuthHeaders.authorizationHeader(appCtx));
            headers.put("Content-Type", "application/json");
            WebDialogFragment.show(-1, url, true, "", null,
                    -1,
                    false, -18,
                    false, false, false, null,
                    headers, true, false, true,
                    activity.getSupportFragmentManager());
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
    }

    /**
     * Result holder filled by BoundingBox.findAt. showDestinationOnMap treats an empty address as
     * not yet arrived, passes tripId to guidance, and uses useMap to choose the map dialog over
     * guidance.
     */
    public static final class RouteInfo {
        public String address;
        public int tripId;
        public boolean useMap;
    }

}
