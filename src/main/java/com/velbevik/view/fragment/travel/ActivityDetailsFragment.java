package com.velbevik.view.fragment.travel;

import androidx.fragment.app.FragmentManager;

/**
 * Details of an activity (activity, meeting, restaurant) item.
 */
public class ActivityDetailsFragment extends TravelDetailsFragment {

    public static void show(String json, FragmentManager fm) {
        show(new ActivityDetailsFragment(), json, -1, fm);
    }
}
