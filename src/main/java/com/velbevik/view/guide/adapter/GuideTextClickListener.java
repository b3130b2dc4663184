package com.velbevik.view.guide.adapter;

import android.view.View;

/** Forwards a subject row click with the id and category captured at the last bind. */
final class GuideTextClickListener implements View.OnClickListener {
    private final GuideTextHolder holder;
    private final CurrencyRowListener listener;

    GuideTextClickListener(GuideTextHolder holder, CurrencyRowListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onTextRowClick(holder.position, holder.category);
    }
}
