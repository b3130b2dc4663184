/*
 * Background task that looks up the URL stored for an item and routes it to the matching screen.
 * loadUrl reads the URL with AncillaryInfo.getUrl, adds trip dates through
 * GuideUtils.appendBookingDates, and returns "" on any failure. onPostExecute tests the URL in
 * order: a PDF suffix, suggested itineraries, a subject type, a tag, an article, and finally any
 * other non-empty URL as a web page. defaultId is fixed at -1, so a tag with no tagged subject
 * opens with -1.
 */
package com.velbevik.view.guide;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.AncillaryInfo;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseParseActivity;
import com.velbevik.view.fragment.guide.subjects.SubjectListFragment;

final class OpenItemUrlTask extends BackgroundTask<String> {
    final int id;
    final BaseParseActivity activity;
    final FragmentManager fragmentManager;
    final int defaultId;

    /**
     * @param activity        activity on which all these will run.
     * @param id              id of the item that is clicked.
     * @param fragmentManager fragment manager to be passed to article list.
     */
    OpenItemUrlTask(BaseParseActivity activity, int id, FragmentManager fragmentManager) {
        this.activity = activity;
        this.id = id;
        this.fragmentManager = fragmentManager;
        this.defaultId = -1;
    }

    @Override
    public final void onPreExecute() {
        activity.showProgress(145);
    }

    @Override
    public final String doInBackground() {
        return loadUrl();
    }

    @Override
    public final void onPostExecute(String url) {
        super.onPostExecute(url);

        // If the activity is finishing, nothing is opened and the progress is not hidden.
        if (activity.isFinishing()) {
            return;
        }

        activity.hideProgress(145);
        // The suffix test runs first, so a URL ending in .pdf opens as a PDF even when it also has
        // one of the mtrip prefixes.
        if (url.endsWith(".pdf")) {
            NavigationHelper.openPdf(url, activity);
        } else if (url.startsWith("mtrip://suggested_itineraries")) {
            NavigationHelper.openSuggestedItinerary(activity);
        } else if (url.startsWith("mtrip://subjects?type=")) {
            // Without a fragment manager, a subject URL is ignored.
            if (fragmentManager != null) {
                // 22 is the length of the subjects prefix, so the text after "type=" becomes the
                // parameter, for example "museums".
                String paramString = url.substring(22);
                SubjectListFragment.open(fragmentManager, paramString);
            }
        } else if (url.startsWith("mtrip://tag/")) {
            // 12 is the length of the tag prefix; a URL ending in tag/42 gives tag id 42.
            int tagId = Integer.valueOf(url.substring(12));
            GuideUtils.showArticleList(tagId, defaultId, activity);
        } else if (url.startsWith("mtrip://article/")) {
            // 16 is the length of the article prefix; a URL ending in article/9 opens article 9.
            int articleId = Integer.valueOf(url.substring(16));
            GuideUtils.openArticle(articleId, activity);
        } else if (!StringUtils2.isEmpty(url)) {
            NavigationHelper.showWebPage(-1, -1, false, url, "", activity);
        }
    }

    private String loadUrl() {
        try {
            Context context = activity.getApplicationContext();
            DatabaseHelper database = DatabaseHelper.getInstance(context);
            String url = "";

            // getUrl receives "" as its starting URL and returns the one stored for this id.
            url = AncillaryInfo.getUrl(url, database, id);
            url = GuideUtils.appendBookingDates(url, database);
            return url;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return "";
        }
    }
}
