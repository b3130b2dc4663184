/*
 * Click listener for guide rows that reports the id stored in the holder to a GuideRowListener. It
 * keeps the holder itself, so the id is read at click time rather than when the listener is
 * created.
 */
package com.velbevik.view.guide.adapter;

import android.view.View;

import com.velbevik.view.guide.adapter.GuideRowListener;

final class GuideRowClickListener implements View.OnClickListener {
    private final GuideRowHolder holder;
    private final GuideRowListener listener;

    public GuideRowClickListener(GuideRowHolder holder, GuideRowListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        holder.titleView.getText().toString();
        // Sends the id captured at the last bind, not the adapter position.
        listener.onRowClick(holder.position);
    }
}
