package com.velbevik.view.guide.adapter;

import android.view.View;

/** Row click of the location switch row. */
final class SwitchRowClickListener implements View.OnClickListener {
    private final SwitchRowListener listener;

    SwitchRowClickListener(SwitchRowListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onSwitchRowClick();
    }
}
