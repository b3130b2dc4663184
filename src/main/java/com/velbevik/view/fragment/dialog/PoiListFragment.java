package com.velbevik.view.fragment.dialog;

import androidx.fragment.app.FragmentManager;

/**
 * POI list around the POI whose id NavigationHelper.setPoiIdAndShow stored under
 * "id_poi_key_of_br_" + this class + "_" + guide.
 */
public class PoiListFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm) {
        if (fm == null) return;
        fm.beginTransaction().add(new PoiListFragment(), PoiListFragment.class.getName()).commitAllowingStateLoss();
    }
}
