package com.velbevik.tools;

import android.location.Location;

import com.velbevik.osm.geo.BoundingBox;

/** Walking times and search boxes around a point. */
public final class DistanceCalculator {

    /** Walking speed in metres per minute (about 4.8 km/h). */
    private static final double WALK_METRES_PER_MINUTE = 80;

    private DistanceCalculator() {
    }

    public static boolean isValid(final org.mapsforge.a.a.a_2 point) {
        return point != null && point.h();
    }

    /** Walking minutes between {lat1, lon1, lat2, lon2}. */
    public static double distance(final double[] points) {
        final float[] metres = new float[1];
        Location.distanceBetween(points[0], points[1], points[2], points[3], metres);
        return metres[0] / WALK_METRES_PER_MINUTE;
    }

    /** The box of {@code radius} metres around the point; null for an invalid point. */
    public static BoundingBox getBoundingBox(final org.mapsforge.a.a.a_2 point, final double radius) {
        if (!isValid(point)) {
            return null;
        }
        final double dLat = Math.toDegrees(radius / 6371000.0);
        final double dLon = dLat / Math.max(0.01, Math.cos(Math.toRadians(point.getLatitude())));
        return new BoundingBox(point.getLatitude() - dLat, point.getLongitude() - dLon,
                point.getLatitude() + dLat, point.getLongitude() + dLon);
    }
}
