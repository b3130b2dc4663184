package com.velbevik.database.model;

import java.util.Date;

/** The main voyage's sync and tracking state (VoyageQueries.getMainTripInfo). */
public class TripInfo {
    public int voyageId;
    /** Server timestamp of the stored profile, -1 when none. */
    public long timestamp;
    /** Latest of the server timestamp and the user's last update, in seconds. */
    public long lastUpdate;
    public boolean hasDestinations;
    public boolean shouldUpdate;
    public Date[] dates;
    public String name;
    public String identifier;
    public String smoochToken;
    public String bookingStatus;
    public int groupId;
    public boolean allowTracking;
    public boolean promptBeforeTracking;
    public boolean askTrackingConsent;
    public boolean needsLocationCheck;
    /** Tracking state kept by the location tracker. */
    public boolean sleepMode;
    public boolean restarted;
    public boolean locationOff;

    public boolean isLocationOff() {
        return locationOff;
    }
}
