package com.velbevik.dao.model.trip;

/** Kinds of voyage (ZVOYAGE.ZTRAVELTYPE, the server's voyage_type). */
public final class TravelType {

    private TravelType() {
    }

    /** A voyage counted in days rather than dates: no type, or "undated". */
    public static boolean isUndated(String travelType) {
        return travelType == null || travelType.isEmpty() || "undated".equalsIgnoreCase(travelType);
    }
}
