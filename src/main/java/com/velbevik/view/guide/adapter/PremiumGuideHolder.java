/*
 * A fixed row that shows the premium guide entry. Its title, icon glyph and white icon color are
 * set once in the constructor and never change. It does not override bind, so binding only applies
 * the base card styling. Taps go to a listener that receives neither the holder nor an item.
 */
package com.velbevik.view.guide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.tools.FontHelper;
import com.velbevik.view.guide.adapter.PremiumGuideListener;

public final class PremiumGuideHolder extends GuideBaseHolder {
    public PremiumGuideHolder(final View itemView, PremiumGuideListener listener) {
        super(itemView);
        final TextView titleView = itemView.findViewById(R.id.guideRowTitleTV);
        final TextView iconView = itemView.findViewById(R.id.guideRowIconTV);
        itemView.setOnClickListener(new PremiumGuideClickListener(listener));

        final Context context = itemView.getContext();
        titleView.setText(context.getString(R.string.Premium_Guide));
        iconView.setTypeface(FontHelper.getIconTypeface(context));
        iconView.setTextColor(Color.WHITE);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setText("8");
    }
}
