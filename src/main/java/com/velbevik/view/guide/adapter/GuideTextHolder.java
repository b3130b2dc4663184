/*
 * A guide text row whose icon always uses the icon typeface and the accent color. bind applies the
 * base card styling and stores the item's type and plain id in package fields. The holder is
 * passed to its click listener in the constructor, so those fields always describe the most recent
 * bind.
 */
package com.velbevik.view.guide.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.tools.FontHelper;
import com.velbevik.view.guide.adapter.CurrencyRowListener;
import com.velbevik.view.guide.model.GuideItem;

public final class GuideTextHolder extends GuideBaseHolder {
    final TextView titleView;
    private final TextView iconView;

    int position;
    String category;

    public GuideTextHolder(final View itemView, CurrencyRowListener listener) {
        super(itemView);

        titleView = itemView.findViewById(R.id.guideRowTitleTV);
        iconView = itemView.findViewById(R.id.guideRowIconTV);
        iconView.setTypeface(FontHelper.getIconTypeface(itemView.getContext()));
        iconView.setBackgroundColor(Color.TRANSPARENT);

        itemView.setOnClickListener(new GuideTextClickListener(this, listener));
    }

    @Override
    public final void bind(GuideItem item) {
        super.bind(item);
        category = item.type;
        // Unlike the other row holders in this package, this one uses the plain id even when
        // targetId is set.
        position = item.id;
        iconView.setText(item.symbol);
        iconView.setTextColor(item.accentColor);
        titleView.setText(item.title);
    }
}
