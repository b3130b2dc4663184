/*
 * Binds a guide item to a card row with a title and an icon glyph, and picks the icon's typeface
 * and color from the item's type and id. The base class styles the card first. The type and id
 * found at bind time are then kept in package fields. The holder itself is passed to the click
 * listener in the constructor, so those fields always reflect the most recent bind.
 */
package com.velbevik.view.guide.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.tools.FontHelper;
import com.velbevik.view.guide.adapter.RowListener;
import com.velbevik.view.guide.model.GuideItem;

public final class AncillaryRowHolder extends GuideBaseHolder {

    private final TextView titleView;
    private final TextView iconView;

    String category;
    int position;

    public AncillaryRowHolder(final View itemView, RowListener listener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.guideRowTitleTV);
        iconView = itemView.findViewById(R.id.guideRowIconTV);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        itemView.setOnClickListener(new AncillaryRowClickListener(this, listener));
    }

    @Override
    public final void bind(GuideItem item) {
        super.bind(item);
        category = item.type;
        // Article rows carry the article id in targetId; category rows carry the category in id.
        position = item.targetId != 0 ? item.targetId : item.id;
        iconView.setText(item.symbol);

        // The four ancillary types are compared ignoring case and use the icon typeface. Any other
        // type, including a null type, falls back to the ancillary typeface, because
        // equalsIgnoreCase(null) returns false.
        if ("ancillary".equalsIgnoreCase(category)
                || "ancillary_article_list".equalsIgnoreCase(category)
                || "ancillary_article".equalsIgnoreCase(category)
                || "ancillary_article_category".equalsIgnoreCase(category)
        ) {
            iconView.setTypeface(FontHelper.getIconTypeface(itemView.getContext()));
        } else {
            iconView.setTypeface(FontHelper.getAncillaryTypeface(itemView.getContext()));
        }

        // Example: an item of type ancillary_article with position 900001 takes accentColor, while
        // the same item with position 12 takes item.color.
        if ("ancillary".equalsIgnoreCase(category) || position >= 900000 ) {
            iconView.setTextColor(item.accentColor);
        } else {
            iconView.setTextColor(item.color);
        }

        titleView.setText(item.title);
    }
}
