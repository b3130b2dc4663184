package com.velbevik.view.guide.adapter;

import android.view.View;

/** Dials the ambulance number shown in the emergency card. */
final class AmbulanceClickListener implements View.OnClickListener {
    private final EmergencyHolder holder;

    AmbulanceClickListener(EmergencyHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        CountryClickListener.dial(holder.ambulancePhoneView);
    }
}
