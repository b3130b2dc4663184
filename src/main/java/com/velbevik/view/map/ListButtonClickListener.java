package com.velbevik.view.map;

import android.view.View;

/**
 * The list button of the trip map: opens the trip as a list.
 */
final class ListButtonClickListener implements View.OnClickListener {

    private final BaseTripMapActivity<?> activity;

    ListButtonClickListener(BaseTripMapActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openTripList();
    }
}
