package com.velbevik.view.travel.adapter.holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.globaltravel.app.R;

/**
 * A destination card with a guide: safety, hotel booking, info, guide, map and trip.
 */
public class DestinationHolder extends DestinationCardHolder {

    private static final int[] CLICK_IDS = {R.id.safetyInc, R.id.bookYourHotelBtn, R.id.toolbar_travel, R.id.infoTV, R.id.guideRL, R.id.mapRL, R.id.myTripRL};

    public DestinationHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_destination_card, parent, false));
    }

    @Override
    public int[] getClickIds() {
        return CLICK_IDS;
    }
}
