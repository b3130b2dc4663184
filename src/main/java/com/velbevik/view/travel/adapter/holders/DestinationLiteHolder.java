package com.velbevik.view.travel.adapter.holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.globaltravel.app.R;

/**
 * A destination card without a guide of its own: info and trip.
 */
public class DestinationLiteHolder extends DestinationCardHolder {

    private static final int[] CLICK_IDS = {R.id.toolbar_travel, R.id.infoTV, R.id.myTripRL};

    public DestinationLiteHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_destination_lite_card, parent, false));
    }

    @Override
    public int[] getClickIds() {
        return CLICK_IDS;
    }
}
