package com.velbevik.view.travel.adapter.holders;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;

/**
 * A card of the voyage screen: one destination, or the whole organized trip. It keeps the values
 * the card taps need (see TravelNavigation): the guide keys, the destination id, the voyage id,
 * the day and the travel type.
 */
public abstract class DestinationCardHolder extends RecyclerView.ViewHolder {

    /** Guide keys of a multi-destination card are joined with this. */
    public static final String KEY_SEPARATOR = "_#_";

    /** Destination id (0 for an organized-trip card). */
    public int tripId;
    /** Voyage id. */
    public int dayNumber;
    /** Day of the destination in the voyage. */
    public int dayIndex;
    /** Local row id of the destination. */
    public int locationRadius;
    public String voyageKey;
    public String[] keys;
    public String guideKey;
    public String mapKey;
    /** Travel type of the voyage. */
    public String origin;
    /** Key of the booking page in the ancillary content. */
    public String bookingKey = "booking_page";
    public long startDate;
    public long endDate;
    public boolean multiDestination;
    /** Destination shared from another traveller's trip. */
    public boolean tracked;
    boolean preview;

    protected DestinationCardHolder(View itemView) {
        super(itemView);
    }

    public boolean isPreview() {
        return preview;
    }

    /** Ids of the views whose taps are routed through TravelNavigation. */
    public abstract int[] getClickIds();

    /**
     * Copies a card row built by the voyage screen's loader: keys "keys" (joined guide skus),
     * "tripId", "voyageId", "day", "localId", "travelType", "startDate", "endDate", "tracked",
     * "preview", "title", "safety".
     */
    public void bind(ContentValues row) {
        guideKey = row.getAsString("keys");
        mapKey = guideKey;
        keys = guideKey == null || guideKey.isEmpty() ? new String[0] : guideKey.split(KEY_SEPARATOR);
        voyageKey = keys.length > 0 ? keys[0] : "";
        multiDestination = keys.length > 1;
        tripId = intOf(row, "tripId");
        dayNumber = intOf(row, "voyageId");
        dayIndex = intOf(row, "day");
        locationRadius = intOf(row, "localId");
        origin = row.getAsString("travelType");
        startDate = row.getAsLong("startDate") != null ? row.getAsLong("startDate") : 0;
        endDate = row.getAsLong("endDate") != null ? row.getAsLong("endDate") : 0;
        tracked = intOf(row, "tracked") > 0;
        preview = intOf(row, "preview") > 0;
        TextView title = itemView.findViewById(R.id.titleTV);
        if (title != null) {
            title.setText(row.getAsString("title"));
        }
        View safety = itemView.findViewById(R.id.safetyInc);
        if (safety != null) {
            safety.setVisibility(intOf(row, "safety") > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private static int intOf(ContentValues row, String key) {
        Integer value = row.getAsInteger(key);
        return value != null ? value : -1;
    }
}
