package com.velbevik.view.map;

import com.velbevik.NavigationHelper;
import com.velbevik.view.BaseMainMtripActivity;

/**
 * Routing map, opened by NavigationHelper.openMapView in ROUTAGE mode.
 */
public class MapViewRoutingActivity extends BaseMainMtripActivity {

    /** Back: the voyage the map was opened from. */
    @Override
    public void exit() {
        NavigationHelper.openVoyage(true, false, this);
    }
}
