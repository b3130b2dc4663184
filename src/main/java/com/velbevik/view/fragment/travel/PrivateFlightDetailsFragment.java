package com.velbevik.view.fragment.travel;

import androidx.fragment.app.FragmentManager;

/**
 * Details of a private flight item.
 */
public class PrivateFlightDetailsFragment extends TravelDetailsFragment {

    public static void show(String json, int itemId, FragmentManager fm) {
        show(new PrivateFlightDetailsFragment(), json, itemId, fm);
    }
}
