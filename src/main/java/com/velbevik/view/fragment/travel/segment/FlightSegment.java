package com.velbevik.view.fragment.travel.segment;

import android.content.Context;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One flight of the main voyage, read from its destination JSON (zvisits).
 */
public class FlightSegment {

    public final int voyageId;
    public final JSONObject item;
    /** Departure, or null when the item has no readable start_date. */
    public final Date departure;
    /** The flight was left out of the voyage. */
    public final boolean excluded;

    public FlightSegment(int voyageId, JSONObject item, SimpleDateFormat format, Context context) {
        this.voyageId = voyageId;
        this.item = item;
        Date date = null;
        try {
            date = item.optString("start_date").isEmpty() ? null : format.parse(item.optString("start_date"));
        } catch (ParseException e) {
            // no departure date
        }
        this.departure = date;
        this.excluded = item.optBoolean("excluded");
    }
}
