package com.velbevik.view.fragment.travel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GuideQueries;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.travel.GuideVoyageActivity;

/**
 * Lets the user pick one destination of a multi-destination card (guide keys joined with "_#_"),
 * then opens the tapped part (guide, map or trip) for it on the voyage screen.
 */
public class DestinationPickerDialog extends BaseDialogFragment {

    public static void show(String keys, int dayNumber, int dayIndex, int viewId, String origin, FragmentManager fm) {
        DestinationPickerDialog dialog = new DestinationPickerDialog();
        Bundle args = new Bundle();
        args.putString("keys", keys);
        args.putInt("dayNumber", dayNumber);
        args.putInt("dayIndex", dayIndex);
        args.putInt("viewId", viewId);
        args.putString("origin", origin);
        dialog.setArguments(args);
        dialog.show(fm, "DestinationPickerDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final Context context = requireContext();
        final String[] keys = args.getString("keys", "").split("_#_");
        String[] names = new String[keys.length];
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        for (int i = 0; i < keys.length; i++) {
            String name = GuideQueries.getGuideNameBySku(db, keys[i]);
            names[i] = StringUtils2.isEmpty(name) ? keys[i] : name;
        }
        return new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> {
                    if (getActivity() instanceof GuideVoyageActivity) {
                        // The card stored its trip id in AppConfig before showing this dialog.
                        ((GuideVoyageActivity) getActivity()).openItem(args.getInt("viewId"), keys[which], true,
                                AppConfig.getTripId(context), args.getInt("dayNumber"), args.getInt("dayIndex"), -1,
                                args.getString("origin"));
                    }
                })
                .create();
    }
}
