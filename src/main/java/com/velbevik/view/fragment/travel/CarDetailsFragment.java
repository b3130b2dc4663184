package com.velbevik.view.fragment.travel;

import androidx.fragment.app.FragmentManager;

/**
 * Details of a car item.
 */
public class CarDetailsFragment extends TravelDetailsFragment {

    public static void show(String json, FragmentManager fm) {
        show(new CarDetailsFragment(), json, -1, fm);
    }
}
