/*
 * Home screen for a guide user, with a header logo or group name, a welcome line, a top bar and a
 * floating create/import menu. Data comes from the database on background tasks, and each
 * onPostExecute touches views only while the activity is not finishing and the fields are
 * non-null. onDestroy nulls those fields, so a late result skips the update instead of reaching
 * released views. loadVoyage(true) runs once from initialize and fills the header and welcome
 * text; refresh and onSettingsChanged call loadVoyage(false), which only re-reads the welcome
 * name. The fab menu is built from two optional database entries, and notification events, search
 * mode and settings changes arrive through the listener interfaces it implements.
 */
package com.velbevik.view.travel;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.ContentItem;
import com.velbevik.database.AncillaryInfo;
import com.velbevik.database.ArticleInfo;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.UserInfo;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.offline.ActionHandler;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.deeplink.DeepLinkRouter;
import com.velbevik.view.component.FabMenuController;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.notice.NoticeDialog;
import com.velbevik.view.fragment.setting.GeneralSettingsFragment.SettingsChangeListener;
import com.velbevik.view.fragment.setting.MoreMenuDialogFragment;
import com.velbevik.view.fragment.travel.LoadTravelFragment.LoadTravelListener;
import com.velbevik.view.fragment.travel.TravelListPanel.VoyageListListener;
import com.velbevik.view.fragment.travel.TravelPanelController.VoyageDetailListener;
import com.velbevik.view.fragment.travel.voyage.CreateVoyageFragment;
import com.velbevik.view.fragment.travel.voyage.VoyageSelectFragment.VoyageSelectListener;
import com.velbevik.view.travel.model.VoyageLoadResult;
import com.velbevik.view.web.WebPageOpener;
import com.velbevik.view.web.WebPageOpener.PageListener;
import com.velbevik.view.web.panel.WebEventListeners.WebCallback;

import java.io.File;

/**
 * Activity for load Voyage (Travel) for Guide.
 */
public class GuideLoadVoyageActivity extends BaseMtripActivity implements
        OnClickListener, SettingsChangeListener,
        LoadTravelListener, VoyageSelectListener,
        VoyageDetailListener, VoyageListListener,
        WebCallback, PageListener {

    /** The welcome layout. */
    private View welcomeLayout;

    /** The welcome text. */
    private TextView welcomeText;

    /** The hearder logo iv. */
    private ImageView headerLogo;

    /** The group name text view. */
    private TextView groupNameText;

    /** The fab menu. */
    FabMenuController fabMenu;

    /** Hidden layout when searching */
    private View searchHiddenLayout;
    /**top bar layout*/
    private View topBarLayout;

    /** Home button. */
    private View homeButton;
    
    /** Bottom Bar. */
    private View bottomBarView;

    /**
     * Releases the fab menu and drops every view reference; background callbacks still pending
     * check these fields for null before using them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        searchHiddenLayout = null;
        welcomeLayout = null;
        headerLogo = null;
        welcomeText = null;
        homeButton = null;
        if (fabMenu != null) {
            fabMenu.release();
            fabMenu = null;
        }
        topBarLayout = null;
        bottomBarView = null;
        groupNameText = null;
    }

    /**
     * While search is open, the top bar and the hideable layout are set to GONE so the search area
     * gets the space. Closing search restores them and hides the keyboard. The null checks make
     * the call do nothing once onDestroy has cleared the views.
     */
    @Override
    public final void setSearchMode(boolean searchOpen) {
        if (!isFinishing() && searchHiddenLayout != null && topBarLayout != null) {
            topBarLayout.setVisibility(searchOpen ? View.GONE : View.VISIBLE);
            searchHiddenLayout.setVisibility(searchOpen ? View.GONE : View.VISIBLE);
            if (!searchOpen) {
                NetworkUtils.hideKeyboard(this);
            }
        }
    }

    @Override
    public final void handleAction(int actionID) {
        ActionHandler.handle(actionID, this);
    }

    /**
     * Re-reads the welcome name only (not logo or group name), then passes the change on to the
     * fragment hosted in the guideLoadVoyageRoot container, if one is present.
     */
    @Override
    public final void onSettingsChanged() {
        loadVoyage(false);
        SettingsChangeListener settingsChangeListener = (SettingsChangeListener) getSupportFragmentManager()
                .findFragmentById(R.id.guideLoadVoyageRoot);
        if (settingsChangeListener != null) {
            settingsChangeListener.onSettingsChanged();
        }
    }

    /**
     * Load voyage. Loads the welcome name and, when initializing, the group
     * logo and name.
     * 
     */
    private void loadVoyage(final boolean isIinitializing) {
        // doInBackground runs the database reads, and onPostExecute applies the VoyageLoadResult
        // to the views. The isIinitializing flag decides whether the header (logo or group name)
        // is touched at all.
        TaskRunner.execute(new BackgroundTask() {

            @Override
            public final Object doInBackground() throws Exception {
                return loadData();
            }

            @Override
            public final void onPostExecute(final Object result) {
                final VoyageLoadResult result2 = (VoyageLoadResult) result;
                super.onPostExecute(result2);
                // loadData never returns null, so in practice this checks that the activity is
                // still alive. Fields left empty after a failed read just hide the matching views.
                if (!isFinishing() && result2 != null) {
                    if (isIinitializing && groupNameText != null && headerLogo != null) {
                        // Both header views are hidden first, so a result with neither a logo nor
                        // a group name leaves the header blank. The logo takes priority over the
                        // group name.
                        groupNameText.setVisibility(View.GONE);
                        headerLogo.setVisibility(View.GONE);
                        if (!StringUtils2.isEmpty(result2.logoFileName)) {
                            // show logo here
                            if (headerLogo != null) {
                                headerLogo.setVisibility(View.VISIBLE);
                                // Passes the file name, the remote URL and the local media
                                // directory, so the loader can use a cached copy in that directory
                                // or fetch from the URL.
                                ImageLoader.load(result2.logoFileName, result2.logoUrl, headerLogo, FileStorage.getInstance(
                                        getApplicationContext())
                                        .getMediaPath());
                            }
                        } else if (!StringUtils2.isEmpty(result2.groupName)) {
                            // show group name
                            groupNameText.setText(result2.groupName);
                            groupNameText.setVisibility(View.VISIBLE);
                        }
                    }
                    // show welcome message
                    if (!isFinishing() && welcomeText != null) {
                        // A non-empty welcome name shows the layout and a formatted greeting. An
                        // empty one hides only the text view, leaving welcomeLayout as it was
                        // (GONE from initialize, or VISIBLE from an earlier load).
                        if (!StringUtils2.isEmpty(result2.welcomeName)) {
                            // show welcomeLayout here
                            welcomeLayout.setVisibility(View.VISIBLE);
                            welcomeText.setVisibility(View.VISIBLE);
                            welcomeText.setText(getString(R.string.Welcome_STRING__,
                                            result2.welcomeName));
                        } else {
                            welcomeText.setVisibility(View.GONE);
                        }
                    }
                }
            }

            /**
             * Load data in background thread.
             * 
             * @return voyage load result
             */
            private VoyageLoadResult loadData() {
                // Starts from an empty result. Any exception is logged and the partly filled
                // result is still returned, so the UI reflects whatever was read before the
                // failure.
                VoyageLoadResult result = new VoyageLoadResult();
                try {
                    DatabaseHelper databaseHelper = DatabaseHelper
                            .getInstance(getApplicationContext());
                    // select user name
                    UserInfo user = getSettings().getUserInfo(databaseHelper.context);
                    if (user != null) {
                        // select welcome
                        result.welcomeName = user.getWelcomeName(databaseHelper.context);
                    }

                    // select voyage information
                    if (isIinitializing) {
                        // The group is looked up by the user id stored in AppSettings, and only on
                        // the initializing load.
                        GroupInfo groupInfo = GroupInfo.loadForUser(
                                AppSettings.getUserId(databaseHelper.context),
                                databaseHelper);
                        if (groupInfo != null) {
                            // If logo file exists, we still display it on UI.
                            if (!StringUtils2.isEmpty(groupInfo.pictureUrl)
                                    || (!StringUtils2.isEmpty(FileUtils
                                            .getFileName(groupInfo.pictureUrl))
                                    && new File(FileStorage.getInstance(
                                            databaseHelper.context).getMediaPath()
                                            + "/"
                                            + FileUtils.getFileName(groupInfo.pictureUrl))
                                            .exists())) {
                                result.logoFileName = FileUtils
                                        .getFileName(groupInfo.pictureUrl);
                                result.logoUrl = groupInfo.pictureUrl;
                            }
                            // The group name is copied even when a logo was chosen; onPostExecute
                            // only shows it when logoFileName is empty.
                            result.groupName = groupInfo.name;
                        }
                    }
                } catch (final Exception e) {
                    ErrorLogger.log(e, false);
                }
                return result;
            }

        });

    }


    /**
     * Static factory that lets other screens reuse the same routing. The returned listener wraps
     * the item in an ItemEvent and hands it to DeepLinkRouter as a menu item.
     */
    public static OnClickListener createClickListener(final ContentItem contentItem, final BaseMtripActivity activity){
        return v -> openContent(contentItem, activity);
    }

    private static void openContent(ContentItem contentItem, BaseMtripActivity activity) {
        DeepLinkRouter.handleMenuItem(false, new ItemEvent(contentItem), activity);
    }

    /**
     * The settings button opens the "more" menu dialog on this activity's fragment manager.
     */
    private static void openSettings(GuideLoadVoyageActivity activity) {
        MoreMenuDialogFragment.show(activity.getSupportFragmentManager());
    }

    /**
     * Either the import title or the import container opens the import screen. Either the create
     * title or the create container opens the create-voyage dialog. Clicks on any other view are
     * ignored.
     */
    private static void onFabItemClick(GuideLoadVoyageActivity activity, View view) {
        if (view.getId() != R.id.fabImportTitleTV && view.getId() != R.id.fabImportLL) {
            if (view.getId() == R.id.fabCreateTitleTV || view.getId() == R.id.fabCreateLL) {
                CreateVoyageFragment.show(true, activity.getSupportFragmentManager());
            }
            return;
        }
        NavigationHelper.openImport(48976, activity);
    }

    @Override
    public final void refresh() {
        loadVoyage(false);
    }

    @Override
    public void onClick(View v) {
        // The home and menu buttons share one handler.
        if (v.getId() == R.id.homeBtn || v.getId() == R.id.menuBtn) {
            if (!StringUtils2.isEmpty("")) {
                // open booking page
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public final Object doInBackground() throws Exception {
                        BaseMtripActivity activity = GuideLoadVoyageActivity.this;
                        // The "booking_page" entry is looked up on a background thread. A null
                        // result is handled in onPostExecute.
                        return activity != null ? AncillaryInfo.findByKey("booking_page",
                                        false,
                                        DatabaseHelper.getInstance(
                                                activity.getApplicationContext())) : null;
                    }

                    @Override
                    public final void onPostExecute(final Object result) {
                        super.onPostExecute(result);
                        if (!isFinishing()) {
                        	ContentItem contentItem = (ContentItem) result;
                        	// Falls back to the default web page URL when no entry exists or the
                        	// entry has an empty url.
                        	String url = contentItem != null && !StringUtils2.isEmpty(contentItem.url) ?
                        			contentItem.url: WebPageOpener.getDefaultUrl();
                            NavigationHelper.showWebDialog(
                                    WebPageOpener.getDefaultTitle(getApplicationContext()),
                            		url,
                                    false, getSupportFragmentManager());
                        }
                    }
                });
            } else {
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public final Object doInBackground() throws Exception {
                        // Loads the article with id -1 and returns its body. Errors are logged and
                        // give null, and the dialog opens only when the HTML is non-empty.
                        return fetchAgencyMessage();
                    }

                    @Override
                    public final void onPostExecute(Object result) {
                        String htmlContent = (String) result;
                        super.onPostExecute(htmlContent);
                        if (!isFinishing() && !StringUtils2.isEmpty(htmlContent)) {
                            NavigationHelper.showInfoWebDialog(
                                    "", htmlContent, "",
                                    GuideLoadVoyageActivity.this);
                        }
                    }

                    private String fetchAgencyMessage() {
                        try {
                            ArticleInfo article = ArticleInfo.loadById(-1,
                                    DatabaseHelper.getInstance(getApplicationContext()));
                            if (article != null) {
                                return article.body;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e, false);
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * The five grouped types open the event URL in a web dialog unless the event is restricted, in
     * which case a notice dialog is shown instead. Type 2430986 opens the web dialog with no
     * restriction check, 2430987 asks for logout confirmation, and all other types, or a null
     * event, do nothing.
     */
    @Override
    public final void handleNotification(ItemEvent event) {
        if (!isFinishing() && event != null) {
            switch (event.type) {
                case 2430981:
                case 2430982:
                case 2430983:
                case 2430985:
                case 2430989:
                    if (event.isRestricted()) {
                        NoticeDialog.show(getSupportFragmentManager());
                    } else {
                        NavigationHelper.showWebDialog("", event.url,
                                true, getSupportFragmentManager());
                    }
                    break;
                case 2430986:
                    NavigationHelper.showWebDialog("", event.url,
                            true, getSupportFragmentManager());
                    break;
                case 2430987:
                    AlertDialogFragment.show(R.string.Log_out_from_account, getString(
                                    R.string.Logout), getString(R.string.Cancel),
                                    getString(R.string.Log_out_from_account), null,
                                    false, getSupportFragmentManager());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.guide_load_voyage_activity);
        getApplicationContext();
        AppLog.d("Load travel");
        // View references are kept in fields because setSearchMode, loadVoyage and onDestroy use
        // them after initialize returns.
        searchHiddenLayout = findViewById(R.id.canBeHiddenForSearchLL);
        topBarLayout = findViewById(R.id.top_bar_layoutFL);
        homeButton = findViewById(R.id.homeBtn);

        if (!StringUtils2.isEmpty("")) {
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(this);
        } else {
            homeButton.setVisibility(View.GONE);
        }
        // The menu button is always wired, while the home button's visibility and listener depend
        // on the branch above.
        findViewById(R.id.menuBtn).setOnClickListener(this);

        findViewById(R.id.settingTv).setOnClickListener(
                v -> openSettings(this));
        headerLogo = (ImageView) findViewById(R.id.hearderLogoIV);
        // Group name and welcome views start hidden; loadVoyage(true) reveals them once data
        // arrives.
        groupNameText = (TextView) findViewAndSetVisibility(R.id.groupInfoNameTV, View.GONE);
        welcomeLayout = findViewAndSetVisibility(R.id.parentWelcomeLL, View.GONE);
        welcomeText = (TextView) findViewAndSetVisibility(R.id.welcome_user_tv, View.GONE);
        AppSettings appSettings = AppSettings.getInstance(getApplicationContext());
        // The logo height is the larger of a quarter of displayHeight and the pixel value dpToPx
        // gives for 150. For example, displayHeight 1920 gives 480, so if dpToPx returns 450 the
        // height is 480. The width is half of displayWidth, e.g. 1080 gives 540.
        headerLogo.getLayoutParams().height = Math.max((int)(appSettings.displayHeight *0.25),
                (int)NetworkUtils.dpToPx(150,getResources().getDisplayMetrics()));
        headerLogo.getLayoutParams().width = appSettings.displayWidth/2;
        // The initializing load also fills the header logo or group name.
        loadVoyage(true);

        TaskRunner.execute(new BackgroundTask() {
            @Override
            public final Object doInBackground() throws Exception {
                return fetchCreateImportOptions();
            }

            @Override
            public final void onPostExecute(final Object result) {
                // Index 0 holds the "create_new_voyage" entry and index 1 the "merge_user" entry,
                // in the order fetchCreateImportOptions builds the array.
                final ContentItem[] result2 = (ContentItem[]) result;
                super.onPostExecute(result2);
                if (!isFinishing() && result2 != null) {
                    final GuideLoadVoyageActivity activity = GuideLoadVoyageActivity.this;
                    int importTag = result2[1] != null ? 1 : 0;
                    int createTag = result2[0] != null ? 1 : 0;
                    // fabMenu is null once onDestroy has released it. Items are cleared first so
                    // this result fully replaces any earlier set.
                    if (activity.fabMenu != null){
                        activity.fabMenu.items.clear();
                        if(importTag == 0 && createTag == 0){
                            activity.fabMenu.setVisibility(View.GONE);
                        }else{
                            // singleItem is true when exactly one option exists, because the case
                            // with neither was handled above. For example, create present and
                            // import missing gives createTag 1 and importTag 0, so singleItem is
                            // true and only the create pair is added.
                            activity.fabMenu.singleItem = createTag == 0 || importTag == 0;
                            if (createTag != 0) {
                                activity.fabMenu.addItem(activity.findViewById(R.id.fabCreateTitleTV),
                                        activity.findViewById(R.id.fabCreateLL));
                            }
                            if (importTag != 0) {
                                activity.fabMenu.addItem(activity.findViewById(R.id.fabImportTitleTV),
                                        activity.findViewById(R.id.fabImportLL));
                            }

                            activity.fabMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Both entries are looked up with the flag set to true. Any exception discards both
            // and returns null, which leaves the fab menu unchanged.
            private ContentItem[] fetchCreateImportOptions() {
                try {
                    return new ContentItem[] {
                            AncillaryInfo.findByKey("create_new_voyage",
                                    true, DatabaseHelper.getInstance(getApplicationContext())),
                            AncillaryInfo.findByKey("merge_user", true,
                                    DatabaseHelper.getInstance(getApplicationContext()))};
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                }
                return null;
            }
        });

        // The controller is built from the shadow view and the fab parent. Its clickListener sends
        // item clicks to onFabItemClick, which tells the create views from the import views by id.
        fabMenu = new FabMenuController(
                findViewById(R.id.shadowView),
                findViewById(R.id.fabParentID),
                this);
        fabMenu.clickListener = v -> onFabItemClick(this, v);
        // a notification tap handed on by the splash
        TravelNavigation.showNotification(getIntent(), this);
    }

    /**
     * Retry, progress, login-required and data-cleared callbacks are accepted but have no effect
     * on this screen.
     */
    @Override
    public final void onRetry() {
    }

    @Override
    public final void onProgressChanged(int progressCode) {
    }

    @Override
    public final void onLoginRequired() {
    }

    @Override
    public final void onDataCleared() {
    }


    /**
     * Leaving this screen only finishes the activity.
     */
    @Override
    public final void exit() {
        finish();
    }
}
