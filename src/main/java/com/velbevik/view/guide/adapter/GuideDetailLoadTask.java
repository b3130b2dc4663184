package com.velbevik.view.guide.adapter;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.ArticleInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.fragment.BaseFragment;

public final class GuideDetailLoadTask extends BackgroundTask {
    final int articleId;
    /**
     * Used after the background work finishes: it supplies the context for the database and the
     * storage root, and the child fragment manager the page is added to.
     */
    final BaseFragment fragment;
    final String title;

    public GuideDetailLoadTask(int articleId, BaseFragment fragment, String title) {
        super();
        this.articleId = articleId;
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public final Object doInBackground() throws Exception {
        return loadDetail();
    }

    @Override
    public final void onPostExecute(Object result) {
        final ArticleInfo articleInfo = (ArticleInfo) result;
        super.onPostExecute(articleInfo);
        final String data = (null == articleInfo) ? null : articleInfo.body;
        NavigationHelper.showWebPageFragment(title, data, "file://" + FileStorage.getInstance(fragment.getContext()).rootPath, -1, false, true, fragment.getChildFragmentManager());
    }

    private ArticleInfo loadDetail() {
        try {
            return ArticleInfo.loadById(articleId, DatabaseHelper.getInstance(fragment.getContext()));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }
}
