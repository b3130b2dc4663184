/*
 * Base class for guide card rows that styles the card so that consecutive rows look like one
 * grouped card. A subclass's bind calls this bind first, and it sets the card's top margin and
 * background from the item's section type. The corner radius and the separator margin are read
 * from resources once per holder.
 */
package com.velbevik.view.guide.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.view.guide.model.GuideItem;

class GuideBaseHolder extends RecyclerView.ViewHolder {

    private final View cardView;
    final float cornerRadius;
    private final int fakeSeparatorMargin;

    public GuideBaseHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.parentCardView);
        Resources r = itemView.getContext().getResources();
        cornerRadius = r.getDimension(R.dimen._corner_radius_card);
        fakeSeparatorMargin = (int) r.getDimension(R.dimen.fake_sepator_margin);
    }

    public void bind(GuideItem guideItem) {
        // Layouts without a card view skip the styling entirely, and the subclass still binds its
        // own views.
        if (null == cardView) {
            return;
        }
        // The section type decides the top margin and which corners of the card are rounded
        if (guideItem.sectionType == 1) {
            ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin = fakeSeparatorMargin;
            cardView.setBackgroundResource(R.drawable._bkg_card_fake_top_rounded_only);
        } else if (guideItem.sectionType == 3) {
            ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin = 0;
            cardView.setBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.card_view_background_color));
        } else if (guideItem.sectionType == 2) {
            ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin = 0;
            cardView.setBackgroundResource(R.drawable._bkg_card_fake_bottom_rounded_only);
        } else {
            ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin = fakeSeparatorMargin;
            cardView.setBackgroundResource(R.drawable._bkg_card_fake_rounded);
        }
    }
}
