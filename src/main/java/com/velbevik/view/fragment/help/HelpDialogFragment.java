package com.velbevik.view.fragment.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.ArticleInfo;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * The help page of the menu: the app's help text, the FAQ article (11) that the More menu's FAQ shows.
 */
public class HelpDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm) {
        new HelpDialogFragment().show(fm, "HelpDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Help)
                .setMessage(NetworkUtils.toPlainText(ArticleInfo.getArticleContent(11, DatabaseHelper.getDatabase(requireContext()))))
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
