/*
 * Holds the views of the emergency numbers card: a title, an icon, and four rows that each have
 * their own phone text. The holder sets no text itself. Each row gets its own click listener,
 * built once with this holder.
 */
package com.velbevik.view.guide.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;

public final class EmergencyHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView iconView;
    public final View countryRow;
    public final View policeRow;
    public final View ambulanceRow;
    public final View fireRow;
    public final TextView countryPhoneView;
    public final TextView policePhoneView;
    public final TextView ambulancePhoneView;
    public final TextView firePhoneView;

    public EmergencyHolder(final View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.titleNameTV);
        iconView = itemView.findViewById(R.id.iconTV);
        countryRow = itemView.findViewById(R.id.countryLL);
        policeRow = itemView.findViewById(R.id.policeLL);
        ambulanceRow = itemView.findViewById(R.id.ambulanceLL);
        fireRow = itemView.findViewById(R.id.fireLL);
        countryPhoneView = itemView.findViewById(R.id.countryPhoneTV);
        policePhoneView = itemView.findViewById(R.id.policePhoneTV);
        ambulancePhoneView = itemView.findViewById(R.id.ambulancePhoneTV);
        firePhoneView = itemView.findViewById(R.id.firePhoneTV);

        // The listeners are attached once per holder rather than on each bind, and each one
        // receives the holder rather than a phone number, so a recycled holder keeps the same
        // listeners.
        countryRow.setOnClickListener(new CountryClickListener(this));
        policeRow.setOnClickListener(new PoliceClickListener(this));
        ambulanceRow.setOnClickListener(new AmbulanceClickListener(this));
        fireRow.setOnClickListener(new FireClickListener(this));
    }
}
