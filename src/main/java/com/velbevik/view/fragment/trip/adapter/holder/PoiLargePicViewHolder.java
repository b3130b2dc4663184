package com.velbevik.view.fragment.trip.adapter.holder;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.DistanceCalculator;
import com.velbevik.tools.DistanceFormatter;
import com.velbevik.view.fragment.trip.TripItemListener;

/**
 * Row of a place of the trip with its picture, category and the walking time from the place
 * before it in the list (up to an hour).
 */
public class PoiLargePicViewHolder extends ActivityLargePicViewHolder {

    private final TextView categoryView;
    private final TextView distanceView;

    public PoiLargePicViewHolder(View itemView, TripItemListener listener) {
        super(itemView, 1, listener);
        categoryView = itemView.findViewById(R.id.categoryTV);
        distanceView = itemView.findViewById(R.id.distanceTV);
    }

    @Override
    public void bind(Cursor cursor, TripItemListener listener) {
        super.bind(cursor, listener);
        show(categoryView, SqlDatabase.getString(cursor, "ZCATEGORY_ZNAME"));
        double lat = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
        double lon = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
        int order = SqlDatabase.getInt(cursor, "ZVISIT_ORDER_IN_VIEW");
        // getPoiLocation walks the same cursor and puts it back on this row
        org.mapsforge.a.a.a_2 previous = listener == null ? null : listener.getPoiLocation(order);
        String distance = null;
        double minutes = previous != null && DistanceCalculator.isValid(previous) ? DistanceCalculator.distance(previous.c(lat, lon)) : -1;
        // as on the trip map, a walk of more than an hour is not shown
        if (minutes >= 0 && minutes <= 60) {
            distance = DistanceFormatter.formatDistance((int) minutes, true, itemView.getContext());
        }
        show(distanceView, distance);
    }
}
