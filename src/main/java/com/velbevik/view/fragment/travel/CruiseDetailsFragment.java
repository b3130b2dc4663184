package com.velbevik.view.fragment.travel;

import androidx.fragment.app.FragmentManager;

/**
 * Details of a cruise item.
 */
public class CruiseDetailsFragment extends TravelDetailsFragment {

    public static void show(String json, int itemId, FragmentManager fm) {
        show(new CruiseDetailsFragment(), json, itemId, fm);
    }
}
