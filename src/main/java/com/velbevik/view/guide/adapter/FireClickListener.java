package com.velbevik.view.guide.adapter;

import android.view.View;

/** Dials the fire number shown in the emergency card. */
final class FireClickListener implements View.OnClickListener {
    private final EmergencyHolder holder;

    FireClickListener(EmergencyHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        CountryClickListener.dial(holder.firePhoneView);
    }
}
