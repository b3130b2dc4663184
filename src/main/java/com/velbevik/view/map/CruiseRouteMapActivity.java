package com.velbevik.view.map;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Cruise route map, opened by NavigationHelper.openCruiseRoute (extras KGS, KGE, KRC).
 */
public class CruiseRouteMapActivity extends BaseMainMtripActivity {
}
