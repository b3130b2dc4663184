package com.velbevik.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.tools.ErrorLogger;

/**
 * Shows the user's travel statistics (visited cities, reviews, suggested pictures) and shares
 * them as text through the system share sheet.
 */
public class ShareStatsDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, ShareStatsDialogFragment.class.toString());
        new ShareStatsDialogFragment().show(fragmentManager, ShareStatsDialogFragment.class.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Integer[] stats = null;
        try {
            stats = DatabaseHelper.getUserStats(DatabaseHelper.getDatabase(requireContext()));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        final String text = getString(R.string.My_travel_stats__STRING_cities__STRING_reviews__STRING_pictures,
                value(stats, 0), value(stats, 1), value(stats, 2));
        return new AlertDialog.Builder(requireContext())
                .setMessage(text)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Share, (dialog, which) -> {
                    final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, getString(R.string.Share)));
                })
                .create();
    }

    private static String value(Integer[] stats, int index) {
        return stats != null && stats.length > index && stats[index] != null ? String.valueOf(stats[index]) : "0";
    }
}
