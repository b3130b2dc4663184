/*
 * Holds the title and icon of the water card, together with a water-type icon and label. The views
 * are looked up once and exposed publicly. Nothing is bound here, so the adapter sets all four
 * texts.
 */
package com.velbevik.view.guide.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;

public final class WaterHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView iconView;
    public final TextView waterTypeIconView;
    public final TextView waterTypeView;

    public WaterHolder(final View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.titleNameTV);
        this.iconView = itemView.findViewById(R.id.iconTV);
        this.waterTypeIconView = itemView.findViewById(R.id.waterTypeIconTV);
        this.waterTypeView = itemView.findViewById(R.id.waterTypeTV);
    }
}
