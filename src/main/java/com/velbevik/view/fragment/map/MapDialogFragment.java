package com.velbevik.view.fragment.map;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Full-screen map centred on one point, marked with the given title.
 */
public class MapDialogFragment extends BaseDialogFragment {

    private static final String TAG = MapDialogFragment.class.getName();

    public static void show(double lat, double lon, String title, FragmentManager fm) {
        if (fm == null) return;
        MapDialogFragment f = new MapDialogFragment();
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lon", lon);
        args.putString("title", title);
        f.setArguments(args);
        f.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Bundle a = requireArguments();
        GoogleMtripMap map = new GoogleMtripMap(requireContext());
        map.setCenter(a.getDouble("lat"), a.getDouble("lon"));
        map.setSelectedMarker(a.getDouble("lat"), a.getDouble("lon"), a.getString("title"), 0);
        dialog.setContentView(map);
        return dialog;
    }
}
