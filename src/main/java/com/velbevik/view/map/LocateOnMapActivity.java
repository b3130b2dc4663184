package com.velbevik.view.map;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Place-a-point map, opened for result 304 by NavigationHelper.openLocateOnMap.
 */
public class LocateOnMapActivity extends BaseMainMtripActivity {
}
