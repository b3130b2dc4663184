/*
 * A guide row keyed by the item's extraCode rather than its id. bind applies the base card
 * styling, stores extraCode in sequence for the click listener, and shows the icon glyph in the
 * accent color along with the title. When the listener is null, no click listener is set and the
 * sequence is never reported.
 */
package com.velbevik.view.guide.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.tools.FontHelper;
import com.velbevik.view.guide.adapter.SequencedRowListener;
import com.velbevik.view.guide.model.GuideItem;

public final class SequencedRowHolder extends GuideBaseHolder {
    private final TextView titleView;
    private final TextView iconView;
    int sequence;

    public SequencedRowHolder(final View itemView, SequencedRowListener listener) {
        super(itemView);

        titleView = itemView.findViewById(R.id.guideRowTitleTV);
        iconView = itemView.findViewById(R.id.guideRowIconTV);
        iconView.setTypeface(FontHelper.getIconTypeface(itemView.getContext()));
        iconView.setBackgroundColor(Color.TRANSPARENT);

        if (listener != null) {
            itemView.setOnClickListener(new SequencedRowClickListener(this, listener));
        }
    }

    @Override
    public final void bind(GuideItem item) {
        super.bind(item);
        sequence = item.extraCode;
        iconView.setText(item.symbol);
        iconView.setTextColor(item.accentColor);
        titleView.setText(item.title);
    }
}
