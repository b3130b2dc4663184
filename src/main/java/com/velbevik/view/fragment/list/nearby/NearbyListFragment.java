package com.velbevik.view.fragment.list.nearby;

import android.database.Cursor;
import android.location.Location;

import androidx.fragment.app.FragmentManager;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.location.LocationUtils;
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
        final Location location = LocationUtils.lastLocation(db.context);
        if (location == null) {
            return null;
        }
        return SubjectItem.querySubjectsInBounds(new org.mapsforge.a.a.a_2(location.getLatitude(), location.getLongitude()), db);
    }
}
