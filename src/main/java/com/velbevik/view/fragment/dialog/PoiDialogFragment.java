package com.velbevik.view.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * A point of interest (by id) in a full-screen page; its list rows tell a Listener which POI
 * was picked.
 */
public class PoiDialogFragment extends BaseDialogFragment {

    public interface Listener {
        void onPoiSelected(int id);
    }

    public static void show(int poiId, FragmentManager fm) {
        if (fm == null) return;
        PoiDialogFragment f = new PoiDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", poiId);
        f.setArguments(args);
        fm.beginTransaction().add(f, PoiDialogFragment.class.getName()).commitAllowingStateLoss();
    }
}
