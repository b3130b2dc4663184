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
 * Row of a place of the trip with its picture, category and the walking distance from the
 * place before it in the list.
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
        if (previous != null && DistanceCalculator.isValid(previous)) {
            distance = DistanceFormatter.formatDistance((int) DistanceCalculator.distance(previous.c(lat, lon)), true,
                    itemView.getContext());
        }
        show(distanceView, distance);
    }
}
