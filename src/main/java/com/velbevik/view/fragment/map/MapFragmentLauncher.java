package com.velbevik.view.fragment.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.MapMode;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Full-screen map of one place, found by its id. Closing it reports the dialog id to the host
 * (onDialogCancel). The other options are kept in the arguments; the map stand-in shows no
 * extra buttons.
 */
public class MapFragmentLauncher extends BaseDialogFragment {

    private static final String TAG = MapFragmentLauncher.class.getName();

    public static void show(int idDialog, int currentPOI, boolean showMoreButton, int idBack, MapMode mode, FragmentManager fm) {
        if (fm == null) return;
        MapFragmentLauncher f = new MapFragmentLauncher();
        Bundle args = new Bundle();
        args.putInt("id", idDialog);
        args.putInt("poi", currentPOI);
        args.putBoolean("more", showMoreButton);
        args.putInt("back", idBack);
        args.putString("mode", mode == null ? null : mode.toString());
        f.setArguments(args);
        f.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final GoogleMtripMap map = new GoogleMtripMap(requireContext());
        dialog.setContentView(map);
        final int poiId = requireArguments().getInt("poi");
        final DatabaseHelper db = DatabaseHelper.getInstance(requireContext().getApplicationContext());
        TaskRunner.execute(new BackgroundTask<double[]>() {
            @Override
            public double[] doInBackground() {
                try (Cursor c = db.rawQuery("SELECT ZLATITUDE, ZLONGITUDE FROM ZPOI WHERE ZIDMTRIP=?",
                        new String[]{String.valueOf(poiId)})) {
                    return c != null && c.moveToFirst() ? new double[]{c.getDouble(0), c.getDouble(1)} : null;
                }
            }

            @Override
            public void onPostExecute(double[] point) {
                if (point == null) return;
                map.setCenter(point[0], point[1]);
                map.setSelectedMarker(point[0], point[1], null, 0);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDialogCancel(requireArguments().getInt("id"));
    }
}
