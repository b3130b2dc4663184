package com.velbevik.geo;

/** Coordinate checks. */
public final class GeoUtils {

    private GeoUtils() {
    }

    /** Latitude within [-90, 90] and longitude within [-180, 180] (NaN is invalid). */
    public static boolean isValidCoordinate(final double latitude, final double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }
}
