package com.velbevik.view.guide.adapter;

import android.view.View;

final class PremiumGuideClickListener implements View.OnClickListener {
    private final PremiumGuideListener listener;

    PremiumGuideClickListener(PremiumGuideListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onPremiumGuideClick();
    }
}
