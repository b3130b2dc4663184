package com.velbevik.view.guide.adapter;

import android.view.View;

/** Dials the police number shown in the emergency card. */
final class PoliceClickListener implements View.OnClickListener {
    private final EmergencyHolder holder;

    PoliceClickListener(EmergencyHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        CountryClickListener.dial(holder.policePhoneView);
    }
}
