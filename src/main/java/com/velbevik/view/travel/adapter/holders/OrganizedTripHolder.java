package com.velbevik.view.travel.adapter.holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.globaltravel.app.R;

/**
 * The card of an organized trip: its guides, map and itinerary for all its destinations.
 */
public class OrganizedTripHolder extends DestinationCardHolder {

    private static final int[] CLICK_IDS = {R.id.guideRL, R.id.mapRL, R.id.trip_container_o_trips_2};

    public OrganizedTripHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_organized_trip_card, parent, false));
    }

    @Override
    public int[] getClickIds() {
        return CLICK_IDS;
    }
}
