package com.velbevik.view.guide.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.tools.FontHelper;
import com.velbevik.view.guide.adapter.GuideRowListener;
import com.velbevik.view.guide.model.GuideItem;

/**
 * A generic card row. The class is not final, so subclasses can reuse its title, icon and position
 * binding.
 */
public class GuideRowHolder extends GuideBaseHolder {
    final TextView titleView;
    protected final TextView iconView;
    int position;

    public GuideRowHolder(final View itemView, GuideRowListener listener) {
        super(itemView);

        titleView = itemView.findViewById(R.id.guideRowTitleTV);
        iconView = itemView.findViewById(R.id.guideRowIconTV);
        iconView.setTypeface(FontHelper.getIconTypeface(itemView.getContext()));
        iconView.setBackgroundColor(Color.TRANSPARENT);

        // A null listener leaves the row without a click handler, so the click listener never
        // receives null.
        if (listener != null) {
            itemView.setOnClickListener(new GuideRowClickListener(this, listener));
        }
    }

    @Override
    public void bind(GuideItem item) {
        super.bind(item);
        // Stored at bind time for the click listener. A recycled holder therefore reports the item
        // it was bound to last.
        // Category rows carry their category in targetId, web rows their ancillary id.
        position = item.targetId != 0 ? item.targetId : item.ancillaryId;
        iconView.setText(item.symbol);
        iconView.setTextColor(item.accentColor);
        titleView.setText(item.title);
    }
}
