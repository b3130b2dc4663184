package com.velbevik.view.fragment.trip.adapter.holder;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.trip.TripItemListener;

/**
 * Binds an accommodation row of the trip list (name, place and booking link); a tap shows the
 * visit's options.
 */
public class TripRowBinder {

    private final View view;
    private final TripItemListener listener;

    public TripRowBinder(View view, TripItemListener listener) {
        this.view = view;
        this.listener = listener;
    }

    /** False when the row has no name to show. */
    public boolean bind(Cursor cursor) {
        String name = SqlDatabase.getString(cursor, "ZA_ZNAME");
        if (StringUtils2.isEmpty(name)) return false;
        ((TextView) view.findViewById(R.id.titleTV)).setText(name);
        ((TextView) view.findViewById(R.id.descriptionTV)).setText(
                StringUtils2.nullToEmpty(SqlDatabase.getString(cursor, "ZA_ZMUNICIPALITY")));
        final int visitId = SqlDatabase.getInt(cursor, "_id");
        final int poiId = SqlDatabase.getInt(cursor, "ZA_ZIDMTRIP");
        final String url = SqlDatabase.getString(cursor, "ZVISIT_ZBOOKING_URL");
        View book = view.findViewById(R.id.bookBtn);
        boolean active = listener != null && !listener.isFinishing();
        book.setVisibility(active && !StringUtils2.isEmpty(url) ? View.VISIBLE : View.GONE);
        book.setOnClickListener(v -> listener.onLinkClicked(url));
        view.setOnClickListener(active ? v -> listener.onShowDialog(poiId, visitId) : null);
        return true;
    }
}
