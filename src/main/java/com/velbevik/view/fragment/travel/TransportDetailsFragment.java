package com.velbevik.view.fragment.travel;

import androidx.fragment.app.FragmentManager;

/**
 * Details of any other transport item (bus, train, private car...).
 */
public class TransportDetailsFragment extends TravelDetailsFragment {

    public static void show(String json, FragmentManager fm) {
        show(new TransportDetailsFragment(), json, -1, fm);
    }
}
