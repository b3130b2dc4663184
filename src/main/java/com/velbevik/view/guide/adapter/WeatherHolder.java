/*
 * Holds the weather card's WeatherView and title. expanded starts as true and is a public mutable
 * flag that this class never reads, and a recycled holder keeps its value from the previous card.
 */
package com.velbevik.view.guide.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.weather.WeatherView;

public final class WeatherHolder extends RecyclerView.ViewHolder {
    public boolean expanded = true;
    public final WeatherView weatherView;
    public final TextView titleView;


    public WeatherHolder(final View itemView) {
        super(itemView);
        this.weatherView = itemView.findViewById(R.id.weatherView);
        this.titleView = itemView.findViewById(R.id.titleNameTV);
    }
}
