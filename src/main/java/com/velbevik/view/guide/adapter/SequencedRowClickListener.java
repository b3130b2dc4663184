/*
 * Reports the holder's sequence value to a SequencedRowListener when the row is tapped. The value
 * is read at click time, so it reflects the most recent bind.
 */
package com.velbevik.view.guide.adapter;

import android.view.View;

import com.velbevik.view.guide.adapter.SequencedRowListener;

final class SequencedRowClickListener implements View.OnClickListener {
    private final SequencedRowHolder holder;
    private final SequencedRowListener listener;

    public SequencedRowClickListener(SequencedRowHolder holder, SequencedRowListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onSequenceClick(holder.sequence);
    }
}
