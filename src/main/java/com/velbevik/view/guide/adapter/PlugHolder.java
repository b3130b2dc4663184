/*
 * Holds the views of the power plug card: a title, an icon, voltage, frequency and four plug
 * texts. The views are looked up once and exposed publicly. No text or listeners are set here, so
 * whoever binds must fill or clear every field, because a recycled holder keeps the previous
 * card's text.
 */
package com.velbevik.view.guide.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;

public final class PlugHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView iconView;
    public final TextView voltageView;
    public final TextView frequencyView;
    public final TextView plug1View;
    public final TextView plug2View;
    public final TextView plug3View;
    public final TextView plug4View;

    public PlugHolder(final View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.titleNameTV);
        iconView = itemView.findViewById(R.id.iconTV);
        voltageView = itemView.findViewById(R.id.voltageTV);
        frequencyView = itemView.findViewById(R.id.frequencyTV);
        plug1View = itemView.findViewById(R.id.plug1TV);
        plug2View = itemView.findViewById(R.id.plug2TV);
        plug3View = itemView.findViewById(R.id.plug3TV);
        plug4View = itemView.findViewById(R.id.plug4TV);
    }
}
