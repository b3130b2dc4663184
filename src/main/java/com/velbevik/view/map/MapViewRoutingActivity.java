package com.velbevik.view.map;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Routing map, opened by NavigationHelper.openMapView in ROUTAGE mode.
 */
public class MapViewRoutingActivity extends BaseMainMtripActivity {
}
