package com.velbevik.view.fragment.list.nearby;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.FragmentManager;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.SubjectItem;
import com.velbevik.view.fragment.guide.subjects.SubjectListFragment;

/**
 * The guide's subjects that have points of interest around the last known device location; a tap
 * opens the subject's points of interest.
 */
public class NearbyListFragment extends SubjectListFragment {

    public static void show(FragmentManager fragmentManager) {
        show(new NearbyListFragment(), fragmentManager);
    }

    @Override
    protected Cursor query(SqlDatabase db) {
        final Location location = lastLocation(db.context);
        if (location == null) {
            return null;
        }
        return SubjectItem.querySubjectsInBounds(new org.mapsforge.a.a.a_2(location.getLatitude(), location.getLongitude()), db);
    }

    @SuppressWarnings("MissingPermission")
    private static Location lastLocation(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                final Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
