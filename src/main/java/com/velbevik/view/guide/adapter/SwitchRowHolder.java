/*
 * A guide row with a switch that shows whether location is enabled on the device. Taps on the row
 * and taps on the switch go to the same listener through two separate click handlers, and neither
 * handler receives the holder or the item. bind styles the card, sets the icon and title from the
 * item, and then sets the switch state.
 */
package com.velbevik.view.guide.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.tools.FontHelper;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.guide.adapter.SwitchRowListener;
import com.velbevik.view.guide.model.GuideItem;

public final class SwitchRowHolder extends GuideBaseHolder {
    private final TextView subjectView;
    private final TextView iconView;
    private final SwitchButton activeSwitch;

    public SwitchRowHolder(final View itemView, final SwitchRowListener listener) {
        super(itemView);
        subjectView = itemView.findViewById(R.id.itemSubjectBtn1);
        iconView = itemView.findViewById(R.id.iconSubject1ITV);
        iconView.setTypeface(FontHelper.getIconTypeface(itemView.getContext()));
        // Both handlers are created once per holder, so rebinding never replaces them.
        itemView.setOnClickListener(new SwitchRowClickListener(listener));
        activeSwitch = itemView.findViewById(R.id.activeSB);
        activeSwitch.setOnClickListener(new SwitchRowCheckListener(listener));
        iconView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final void bind(GuideItem item) {
        super.bind(item);
        iconView.setText(item.symbol);
        iconView.setTextColor(item.accentColor);
        subjectView.setText(item.title);
        // Read from LocationUtils on every bind instead of from the item, so a rebind after the
        // setting changes corrects the switch.
        activeSwitch.setChecked(LocationUtils.isLocationEnabled(itemView.getContext()));
    }
}
