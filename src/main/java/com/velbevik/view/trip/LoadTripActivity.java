package com.velbevik.view.trip;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Trip loading screen, opened by NavigationHelper.openLoadTrip.
 */
public class LoadTripActivity extends BaseMainMtripActivity {
}
