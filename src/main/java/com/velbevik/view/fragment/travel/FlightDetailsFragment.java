package com.velbevik.view.fragment.travel;

import androidx.fragment.app.FragmentManager;

/**
 * Details of a flight item.
 */
public class FlightDetailsFragment extends TravelDetailsFragment {

    public static void show(String json, int itemId, FragmentManager fm) {
        show(new FlightDetailsFragment(), json, itemId, fm);
    }
}
