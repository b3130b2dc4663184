// Stand-in for the shrunk lat/lon point class org.mapsforge.a.a.a_2 (a LatLong of an old
// mapsforge build). mapsforge-core's LatLong lacks the members the app calls (i, k, h, c), so the
// point is written here with just those members.
package org.mapsforge.a.a;

import android.location.Location;

public class a_2 {

    private final double latitude;
    private final double longitude;

    public a_2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The point as an android Location. */
    public Location i() {
        final Location l = new Location("");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    /** The point as an intent extra: {latitude, longitude}. */
    public double[] k() {
        return new double[]{latitude, longitude};
    }

    /** True for a point on the globe other than 0,0 (the value of missing coordinates). */
    public boolean h() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && (latitude != 0 || longitude != 0);
    }

    /** This point and another, as {lat, lon, lat, lon} for a distance. */
    public double[] c(double toLatitude, double toLongitude) {
        return new double[]{latitude, longitude, toLatitude, toLongitude};
    }
}
