package com.velbevik.view.guide.adapter;

import android.view.View;

/** Click on the switch of the location switch row; the row rebinds from the real setting. */
final class SwitchRowCheckListener implements View.OnClickListener {
    private final SwitchRowListener listener;

    SwitchRowCheckListener(SwitchRowListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onSwitchRowClick();
    }
}
