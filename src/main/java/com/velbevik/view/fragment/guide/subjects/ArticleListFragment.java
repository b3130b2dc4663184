package com.velbevik.view.fragment.guide.subjects;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.ArticleInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;

/**
 * The articles under a list article of the guide; a tap opens the article's page.
 */
public class ArticleListFragment extends SubjectListFragment {

    public static void open(FragmentManager fragmentManager, int parentArticleId) {
        final ArticleListFragment fragment = new ArticleListFragment();
        final Bundle args = new Bundle();
        args.putInt("parent", parentArticleId);
        fragment.setArguments(args);
        show(fragment, fragmentManager);
    }

    @Override
    protected Cursor query(SqlDatabase db) {
        return db.rawQuery("SELECT ZIDMTRIP AS ZSUBJECT_ZIDMTRIP, ZTITLE AS ZSUBJECT_TRANSLATION FROM ZARTICLE"
                + " WHERE ZSUPERARTICLE = ? ORDER BY ZTITLE", new String[]{String.valueOf(getArguments().getInt("parent"))});
    }

    @Override
    protected void onItemSelected(final int id) {
        final DatabaseHelper db = DatabaseHelper.getInstance(requireContext());
        TaskRunner.execute(new BackgroundTask<ArticleInfo>() {
            @Override
            public ArticleInfo doInBackground() {
                return ArticleInfo.loadById(id, db);
            }

            @Override
            public void onPostExecute(ArticleInfo article) {
                if (article == null || !isAdded()) {
                    return;
                }
                NavigationHelper.showWebPageFragment(article.title, article.body,
                        "file://" + FileStorage.getInstance(requireContext()).rootPath, -1, false, true, getChildFragmentManager());
            }
        });
    }
}
