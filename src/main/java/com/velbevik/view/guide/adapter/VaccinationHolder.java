/*
 * Holds the title, icon and container views of the vaccination card. The container is typed as a
 * ViewGroup so that children can be added to it or removed from it. No text or listeners are set
 * here.
 */
package com.velbevik.view.guide.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;

public final class VaccinationHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView iconView;
    public final ViewGroup vaccinationContainer;

    public VaccinationHolder(final View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.titleNameTV);
        this.iconView = itemView.findViewById(R.id.iconTV);
        this.vaccinationContainer = itemView.findViewById(R.id.vaccinationLL);
    }
}
