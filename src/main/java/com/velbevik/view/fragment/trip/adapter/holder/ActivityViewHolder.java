package com.velbevik.view.fragment.trip.adapter.holder;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.trip.TripItemListener;

/**
 * Row of an activity of the trip: name, hours, description; a tap shows the visit's options,
 * the booking button opens the booking link and the review button (reviewable visits) the
 * review. Without a listener (the list is gone) the row only shows.
 */
public class ActivityViewHolder extends RecyclerView.ViewHolder {

    protected final TextView titleView;
    private final TextView timeView;
    private final TextView descriptionView;
    private final View bookButton;
    private final View reviewButton;

    protected TripItemListener listener;
    private int visitId;
    private int poiId;
    private String bookingUrl;

    public ActivityViewHolder(View itemView, int viewType, TripItemListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.titleTV);
        timeView = itemView.findViewById(R.id.timeTV);
        descriptionView = itemView.findViewById(R.id.descriptionTV);
        bookButton = itemView.findViewById(R.id.bookBtn);
        reviewButton = itemView.findViewById(R.id.reviewBtn);
        itemView.setOnClickListener(v -> {
            if (this.listener != null && !this.listener.isFinishing()) this.listener.onShowDialog(poiId, visitId);
        });
        bookButton.setOnClickListener(v -> {
            if (this.listener != null) this.listener.onLinkClicked(bookingUrl);
        });
        reviewButton.setOnClickListener(v -> {
            if (this.listener != null) this.listener.onReviewClicked(visitId);
        });
    }

    public void bind(Cursor cursor, TripItemListener listener) {
        this.listener = listener;
        visitId = SqlDatabase.getInt(cursor, "_id");
        poiId = SqlDatabase.getInt(cursor, "ZA_ZIDMTRIP");
        bookingUrl = SqlDatabase.getString(cursor, "ZVISIT_ZBOOKING_URL");
        titleView.setText(SqlDatabase.getString(cursor, "ZA_ZNAME"));
        String start = StringUtils2.nullToEmpty(SqlDatabase.getString(cursor, "ZVISIT_ZSTART_TIME"));
        String end = StringUtils2.nullToEmpty(SqlDatabase.getString(cursor, "ZVISIT_END_TIME"));
        show(timeView, end.isEmpty() ? start : start + " - " + end);
        show(descriptionView, SqlDatabase.getString(cursor, "ZDESCRIPTION_ZTEXTHTML"));
        boolean active = listener != null && !listener.isFinishing();
        bookButton.setVisibility(active && !StringUtils2.isEmpty(bookingUrl) ? View.VISIBLE : View.GONE);
        reviewButton.setVisibility(active && SqlDatabase.getInt(cursor, "ZA_REVIEWABLE") == 1 ? View.VISIBLE : View.GONE);
    }

    protected static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(StringUtils2.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
