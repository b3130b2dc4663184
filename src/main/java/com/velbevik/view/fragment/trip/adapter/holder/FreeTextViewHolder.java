package com.velbevik.view.fragment.trip.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;

/**
 * Row of a free text of the trip: the text, its data and tags lines and its actions area.
 */
public class FreeTextViewHolder extends RecyclerView.ViewHolder {

    public final TextView text;
    public final TextView data;
    public final TextView tags;
    public final View actions;

    public FreeTextViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.textTV);
        data = itemView.findViewById(R.id.dataTV);
        tags = itemView.findViewById(R.id.tagsTV);
        actions = itemView.findViewById(R.id.actionsLL);
    }
}
