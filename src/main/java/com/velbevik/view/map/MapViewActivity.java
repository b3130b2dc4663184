package com.velbevik.view.map;

import com.velbevik.NavigationHelper;
import com.velbevik.view.BaseMainMtripActivity;

/**
 * Map of the guide's places, opened by NavigationHelper.openMapView.
 */
public class MapViewActivity extends BaseMainMtripActivity {

    /** Back: the voyage the map was opened from. */
    @Override
    public void exit() {
        NavigationHelper.openVoyage(true, false, this);
    }
}
