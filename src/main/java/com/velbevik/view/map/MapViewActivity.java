package com.velbevik.view.map;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Map of the guide's places, opened by NavigationHelper.openMapView.
 */
public class MapViewActivity extends BaseMainMtripActivity {
}
