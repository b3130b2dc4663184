package com.velbevik.view.fragment.trip.adapter.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.TripVisitUpdater;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.trip.TripItemListener;

/**
 * Row of a visit of the trip: name, hours, description; a tap saves the visit as the selected
 * one (its day and period) and shows its options, the arrows move it one place earlier or later
 * in its period, the note button asks for a new free text (-8), the booking button opens the
 * booking link and the review button (reviewable visits) the review. Without a listener (the
 * list is gone) the row only shows.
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
    private int day;
    private int period;

    public ActivityViewHolder(View itemView, int viewType, TripItemListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.titleTV);
        timeView = itemView.findViewById(R.id.timeTV);
        descriptionView = itemView.findViewById(R.id.descriptionTV);
        bookButton = itemView.findViewById(R.id.bookBtn);
        reviewButton = itemView.findViewById(R.id.reviewBtn);
        itemView.setOnClickListener(v -> {
            if (this.listener != null && !this.listener.isFinishing()) {
                this.listener.onVisitSaved(visitId, period, day, getAdapterPosition(), 0);
                this.listener.onShowDialog(poiId, visitId);
            }
        });
        itemView.findViewById(R.id.upBtn).setOnClickListener(v -> move(-1));
        itemView.findViewById(R.id.downBtn).setOnClickListener(v -> move(1));
        itemView.findViewById(R.id.noteBtn).setOnClickListener(v -> {
            if (this.listener != null) this.listener.onVisitSaved(-8, period, day, getAdapterPosition(), 0);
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
        day = SqlDatabase.getInt(cursor, "ZVISIT_ZDAYNUMBER");
        period = SqlDatabase.getInt(cursor, "ZVISIT_ZPERIODTYPE");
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

    /** Moves the visit one place (step -1 earlier, 1 later); the list then shows the day again. */
    private void move(final int step) {
        final TripItemListener l = listener;
        if (l == null || l.isFinishing()) return;
        final Context context = itemView.getContext().getApplicationContext();
        final int id = visitId;
        final int visitPeriod = period;
        final int visitDay = day;
        final int position = getAdapterPosition() + step;
        TaskRunner.execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return TripVisitUpdater.moveVisit(id, step, DatabaseHelper.getInstance(context));
            }

            @Override
            public void onPostExecute(Boolean moved) {
                if (moved) l.onVisitMoved(id, visitPeriod, visitDay, position, 0, 1, false);
            }
        });
    }

    protected static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(StringUtils2.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
