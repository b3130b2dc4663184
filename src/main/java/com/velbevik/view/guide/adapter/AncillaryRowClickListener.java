package com.velbevik.view.guide.adapter;

import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;

/** Forwards an ancillary row click with its resource id, its title and its category. */
final class AncillaryRowClickListener implements View.OnClickListener {
    private final AncillaryRowHolder holder;
    private final RowListener listener;

    AncillaryRowClickListener(AncillaryRowHolder holder, RowListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        final TextView titleView = holder.itemView.findViewById(R.id.guideRowTitleTV);
        listener.onAncillaryClick(holder.position, titleView.getText().toString(), holder.category);
    }
}
