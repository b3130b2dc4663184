package com.velbevik.view.fragment.map;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.tools.NetworkUtils;

/**
 * The map of a screen: markers of places, one highlighted marker, and the camera. The host
 * activity, when it implements Callbacks, hears when the map is ready.
 */
public class MapFragment extends Fragment {

    public interface Callbacks {
        void onReady();
    }

    /** The map view (the renderer), null while the fragment has no view. */
    public View map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMtripMap(inflater.getContext());
        return map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof Callbacks) ((Callbacks) getActivity()).onReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    private GoogleMtripMap renderer() {
        return map instanceof GoogleMtripMap ? (GoogleMtripMap) map : null;
    }

    public int getZoomLevel() {
        GoogleMtripMap m = renderer();
        return m == null ? -1 : m.getZoom();
    }

    /**
     * Highlights one place with its label and colour; moveCamera also centres the map on it.
     * The subject id and symbol name the marker's icon, which this renderer draws as a dot.
     */
    public void showPoiMarker(Location location, String label, int subjectId, int color, String symbol,
                              boolean highlight, int poiId, boolean moveCamera) {
        GoogleMtripMap m = renderer();
        if (m == null || location == null) return;
        if (highlight) {
            m.setSelectedMarker(location.getLatitude(), location.getLongitude(), label, color);
        } else {
            m.addMarker(location.getLatitude(), location.getLongitude(), label, color);
        }
        if (moveCamera) centerOn(location);
    }

    public void centerOn(Location location) {
        GoogleMtripMap m = renderer();
        if (m != null && location != null) m.setCenter(location.getLatitude(), location.getLongitude());
    }

    /**
     * One marker per cursor row with coordinates, labelled with its row number and drawn in the
     * row's subject colour; the map is centred on the first one.
     */
    public void showPois(Cursor cursor) {
        GoogleMtripMap m = renderer();
        if (m == null) return;
        m.clearMarkers();
        if (cursor == null || cursor.isClosed()) return;
        boolean centered = false;
        for (int i = 0; cursor.moveToPosition(i); i++) {
            double lat = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
            double lon = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
            if (lat == 0 && lon == 0) continue;
            m.addMarker(lat, lon, String.valueOf(i + 1),
                    NetworkUtils.parseColor(SqlDatabase.getString(cursor, "ZA_MAINCOLOR"), 0));
            if (!centered) {
                m.setCenter(lat, lon);
                centered = true;
            }
        }
    }
}
