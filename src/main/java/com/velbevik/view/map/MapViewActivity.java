package com.velbevik.view.map;

import android.database.Cursor;
import android.location.Location;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.CursorQueries;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.map.MapFragment;
import com.velbevik.view.guide.GuideActivity;

/**
 * Map of the guide's places, opened by NavigationHelper.openMapView: the selected guide's places
 * of the subjects shown on the map, and the start and end places saved for it
 * (saveMapDataAndOpen); the end place is highlighted. Back returns to the voyage.
 */
public class MapViewActivity extends BaseMapViewActivity<MapFragment> implements MapFragment.Callbacks {

    @Override
    protected int getLayoutId() {
        return R.layout.map_view_activity;
    }

    @Override
    protected MapFragment createMapFragment() {
        return new MapFragment();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onReady() {
        final SqlDatabase db = DatabaseHelper.getInstance(getApplicationContext());
        final int endPoiId = AppSettings.getEndPoiId(getApplicationContext());
        final int startPoiId = AppSettings.getStartPoiId(getApplicationContext());
        TaskRunner.execute(new BackgroundTask<Cursor>() {
            @Override
            public Cursor doInBackground() throws Exception {
                Cursor c = CursorQueries.mapPoiCursor(startPoiId, endPoiId, db);
                c.getCount();
                return c;
            }

            @Override
            public void onPostExecute(Cursor c) {
                try {
                    if (isFinishing()) return;
                    mapFragment.showPois(c);
                    for (int i = 0; c.moveToPosition(i); i++) {
                        if (c.getInt(c.getColumnIndex("_id")) != endPoiId) continue;
                        Location end = new Location("");
                        end.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
                        end.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
                        mapFragment.showPoiMarker(end, SqlDatabase.getString(c, "ZA_ZNAME"), 0, 0, null, true, endPoiId, true);
                    }
                } finally {
                    c.close();
                }
            }
        });
    }

    @Override
    public void showSetupOrGuide() {
        NavigationHelper.openVoyage(true, false, this);
    }

    @Override
    public Class tripActivityClass() {
        return GuideActivity.class;
    }

    // The map keeps no state of its own in the settings.

    @Override
    public String getSubjectKey() {
        return null;
    }

    @Override
    public String getSecondaryKey() {
        return null;
    }

    @Override
    public String getTertiaryKey() {
        return null;
    }

    @Override
    public String getQuaternaryKey() {
        return null;
    }

    @Override
    public String getDetailKey() {
        return null;
    }

    @Override
    public String getFooterKey() {
        return null;
    }

    @Override
    public String poiKey() {
        return null;
    }

    @Override
    public String positionKey() {
        return null;
    }

    @Override
    public String messageKey() {
        return null;
    }

    @Override
    public String selectionKey() {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
