/*
 * Shows the current group's details: name, address, logo, contact shortcuts and an HTML
 * description. The group row is read from the database on a background task, and onPostExecute
 * fills the views only when a row came back and the activity is not finishing. Each contact item
 * is hidden when its field is empty; otherwise a click handler receives the same GroupInfo. The
 * description goes into a WebView that is created only when needed, and onDestroy tears it down.
 * The info button opens an About page built from a stored article.
 */
package com.velbevik.view.travel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.ArticleInfo;
import com.velbevik.database.GroupInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.web.WebDialogFragment;
import com.velbevik.view.web.WebViewHelper;

import java.io.File;

/**
 * Activity for agency message [Info] for Guide.
 */
public class GuideYourAgencyActivity extends BaseMtripActivity {

    /** The webView. */
    private WebView webView;

    /** The webview container. */
    private LinearLayout webContainer;

    /**
     * The WebView and its container are set only when a description was shown, hence the null
     * checks. The view is destroyed through WebViewHelper and the container emptied so neither
     * keeps the activity's views alive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            WebViewHelper.destroy(webView);
            webView = null;
        }
        if (webContainer != null) {
            webContainer.removeAllViews();
            webContainer = null;
        }
    }

    @Override
    public final void initialize(final Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.guide_your_agency_activity);
        getApplicationContext();
        AppLog.d("Message-agency");

        // The info button opens the About page from the stored article content.
        final View.OnClickListener listener = v -> showAbout(
                this);
        findViewById(R.id.infoIB).setOnClickListener(listener);

        TaskRunner.execute(new BackgroundTask() {

            @Override
            public final Object doInBackground() throws Exception {
                return loadGroupInfo();
            }

            @Override
            public final void onPostExecute(final Object result) {
                final GroupInfo groupInfo = (GroupInfo) result;
                super.onPostExecute(groupInfo);
                if (groupInfo != null && !isFinishing()) {
                    final GuideYourAgencyActivity context = GuideYourAgencyActivity.this;
                    final Context applicationContext = context
                            .getApplicationContext();
                    ((TextView) context.findViewById(R.id.titleTV)).setText(groupInfo.name);
                    // build address
                    String address = joinAddressPart(groupInfo.address1, "");
                    // Parts are appended in the order address1, address2, city, zip, country,
                    // skipping empty ones. For example, "A", empty, "B", "C", empty gives "A, B,
                    // C".
                    address = joinAddressPart(groupInfo.address2, address);
                    address = joinAddressPart(groupInfo.city, address);
                    address = joinAddressPart(groupInfo.zip, address);
                    address = joinAddressPart(groupInfo.country, address);
                    // set logo
                    final ImageView hearderLogoIV = (ImageView) context
                            .findViewById(R.id.hearderLogoIV);
                    // set width of ImageView is 50% of screen width

                    AppSettings appSettings = AppSettings.getInstance(applicationContext);
                    // The logo width is half the screen width, e.g. 540 px on a 1080 px display.
                    hearderLogoIV.getLayoutParams().width = appSettings.displayWidth/2;
                    ((TextView) context.findViewById(R.id.addressTV)).setText(address);
                    // The logo is loaded when a file with the URL-derived name exists in the media
                    // directory, or when pictureUrl is non-empty. If the URL is empty but the file
                    // exists, the load still runs and the view is then hidden by the check below.
                    if (new File(FileStorage.getInstance(applicationContext).getMediaPath() + "/"
                            + FileUtils.getFileName(groupInfo.pictureUrl)).exists()
                            || !StringUtils2.isEmpty(groupInfo.pictureUrl)) {
                        // show logo
                        ImageLoader.load(FileUtils.getFileName(groupInfo.pictureUrl),
                                groupInfo.pictureUrl, hearderLogoIV,
                                FileStorage.getInstance(applicationContext).getMediaPath());
                        // If the logo is empty, hide it
                        if (StringUtils2.isEmpty(groupInfo.pictureUrl)) {
                            hearderLogoIV.setVisibility(View.GONE);
                        }
                    } else {
                        hearderLogoIV.setVisibility(View.GONE);
                    }

                    // The phone, mail, website, Twitter and Facebook items all follow one rule: an
                    // empty field hides the item, otherwise a click handler is bound that captures
                    // this GroupInfo.
                    if (StringUtils2.isEmpty(groupInfo.phone)) {
                        context.findViewById(R.id.phoneITV).setVisibility(
                                View.GONE);
                    } else {
                        context.findViewById(R.id.phoneITV)
                        .setOnClickListener(
                                v -> callPhone(
                                        context, groupInfo));
                    }
                    if (StringUtils2.isEmpty(groupInfo.email)) {
                        context.findViewById(R.id.mailITV).setVisibility(
                                View.GONE);
                    } else {
                        context.findViewById(R.id.mailITV)
                        .setOnClickListener(
                                v -> sendMail(
                                        context, groupInfo));
                    }
                    if (StringUtils2.isEmpty(groupInfo.website)) {
                        context.findViewById(R.id.websiteITV)
                        .setVisibility(View.GONE);
                    } else {
                        context.findViewById(R.id.websiteITV)
                        .setOnClickListener(
                                v -> openWebsite(
                                        context, groupInfo));
                    }
                    if (StringUtils2.isEmpty(groupInfo.twPage)) {
                        context.findViewById(R.id.twitterITV)
                        .setVisibility(View.GONE);
                    } else {
                        context.findViewById(R.id.twitterITV)
                        .setOnClickListener(
                                v -> openTwitter(
                                        context, groupInfo));
                    }
                    if (StringUtils2.isEmpty(groupInfo.fbPage)) {
                        context.findViewById(R.id.facebookITV)
                        .setVisibility(View.GONE);
                    } else {
                        context.findViewById(R.id.facebookITV)
                        .setOnClickListener(
                                v -> openFacebook(
                                        context, groupInfo));
                    }
                    // An empty description hides the whole group info section, so no WebView is
                    // created and onDestroy skips the teardown.
                    if (StringUtils2.isEmpty(groupInfo.description)) {
                        context.findViewById(R.id.groupInfoLL).setVisibility(
                                View.GONE);
                    } else {
                        context.webContainer = (LinearLayout) context
                                .findViewById(R.id.webviewLL);
                        context.webView = WebViewHelper
                                .create(context);
                        WebViewHelper.configure(context.webView);
                        // Returning true keeps the WebView from navigating itself. PDF links go to
                        // the PDF viewer, and other non-null links open a confirmation dialog
                        // carrying the URL. A null URL or an exception returns false, letting the
                        // WebView handle the link.
                        context.webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                try {
                                    if (url != null && url.endsWith(".pdf")) {
                                        // open with pdf viewer
                                        NavigationHelper.openPdf(url, context);
                                        return true;
                                    } else if (url != null && Uri.parse(url) != null) {
                                        // open with browser
                                        NavigationHelper.showLoadingDialog(
                                                R.string.Link_will_be_opened_in_STRING__,
                                                context.getString(R.string.Cancel),
                                                context.getString(R.string.OK),
                                                context.getString(R.string.Link_will_be_opened_in_STRING__,
                                                        "Browser"), url,
                                                context.getSupportFragmentManager());
                                        return true;
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log(e, false);
                                }
                                return false;
                            }
                        });
                        // load html to web view
                        context.webView.loadDataWithBaseURL(
                                null,
                                WebViewHelper.buildHtml(
                                        applicationContext,
                                        groupInfo.description.replaceAll("<BR>", "<br>"), "",
                                        context,
                                        false),
                                "text/html", "UTF-8", "about:blank");
                        // The HTML is built from the description with upper-case <BR> tags
                        // replaced by <br>, loaded with about:blank as the history URL, and the
                        // view is attached only after loading has started.
                        context.webContainer.addView(context.webView);
                    }
                }
            }

            /**
             * Load group information in background thread.
             * 
             * @return group information
             */
            private GroupInfo loadGroupInfo() {
                // Any database error is logged and gives null, which onPostExecute treats as
                // nothing to show.
                try {
                    DatabaseHelper databaseHelper = DatabaseHelper
                            .getInstance(getApplicationContext());
                    return GroupInfo.loadCurrent(databaseHelper);
                } catch (final Exception e) {
                    ErrorLogger.log(e, false);
                }
                return null;
            }

        });

    }

    /**
     * Join address part.
     * 
     * @param append the string will be appended
     * @param tmpString1 the string will be compare
     * @return address
     */
    private static String joinAddressPart(final String append,
            final String tmpString1) {
        // Returns tmpString1 unchanged when append is empty. Otherwise it adds append, preceded by
        // ", " only when the text so far is non-empty. For example, ("B", "A") gives "A, B" and
        // ("B", "") gives "B".
        String result = tmpString1;
        if (!StringUtils2.isEmpty(append)) {
            if (!StringUtils2.isEmpty(result)) {
                result += ", ";
            }
            result += append;
        }
        return result;
    }

    /**
     * The About page shows the article with id 6. Its base URL points at the files folder under
     * the app data directory, so relative links in the article resolve there.
     */
    private static void showAbout(GuideYourAgencyActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        NavigationHelper.showWebPageFragment(activity.getString(R.string.About),
                ArticleInfo.getArticleContent(6, DatabaseHelper.getInstance(activity.getApplicationContext())),
                "file://" + FileStorage.getInstance(applicationContext).getDataDir() + "/files", -1, false, true,
                activity.getSupportFragmentManager());
    }

    /**
     * A null phone does nothing.
     */
    private static void callPhone(GuideYourAgencyActivity activity, GroupInfo groupInfo) {
        try {
            String phone = groupInfo.phone;
            if (phone == null) {
                return;
            }
            // drop the part in parentheses before dialing
            int indexOf = phone.indexOf("(");
            int lastIndexOf = phone.lastIndexOf(")");
            // Removes everything from the first "(" through the last ")". The increment makes the
            // ")" part of the removed range, because subSequence excludes its end index. For
            // example, "+47 (0) 12 34" becomes "+47  12 34" and then "+471234" once spaces are
            // stripped. If the last ")" comes before the first "(", subSequence throws and the
            // exception is only logged.
            if (indexOf != -1 && lastIndexOf != -1) {
                lastIndexOf++;
                phone = phone.replace(phone.subSequence(indexOf, lastIndexOf), "");
            }
            NetworkUtils.openUri("tel:" + phone.replace(" ", ""), (Context) activity);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Hands the group's email address to NetworkUtils.sendEmail, which is given this activity.
     */
    private static void sendMail(GuideYourAgencyActivity activity, GroupInfo groupInfo) {
        NetworkUtils.sendEmail(groupInfo.email, activity);
    }

    /**
     * Unlike the Twitter and Facebook links, the website opens inside the app's web dialog rather
     * than an external browser.
     */
    private static void openWebsite(GuideYourAgencyActivity activity, GroupInfo groupInfo) {
        try {
            // Opens only a non-empty website in the web dialog. Exceptions are logged,
            // not rethrown.
            if (groupInfo.website != null && groupInfo.website.length() > 0 && Uri.parse(groupInfo.website) != null) {
                WebDialogFragment.show(-1, groupInfo.website, false, true, false, activity.getSupportFragmentManager());
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Empty or unparsable Twitter pages do nothing; otherwise the page opens in the external
     * browser.
     */
    private static void openTwitter(GuideYourAgencyActivity activity, GroupInfo groupInfo) {
        try {
            if (StringUtils2.isEmpty(groupInfo.twPage)) {
                return;
            }
            if (Uri.parse(groupInfo.twPage) != null) {
                NavigationHelper.openUrlInBrowser(groupInfo.twPage, activity);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * The Facebook page opens in the external browser only when it is non-null and non-empty.
     * Errors are logged.
     */
    private static void openFacebook(GuideYourAgencyActivity activity, GroupInfo groupInfo) {
        try {
            if (groupInfo.fbPage != null && groupInfo.fbPage.length() > 0 && Uri.parse(groupInfo.fbPage) != null) {
                NavigationHelper.openUrlInBrowser(groupInfo.fbPage, activity);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Leaving this screen only finishes the activity.
     */
    @Override
    public final void exit() {
        finish();
    }
}
