package com.velbevik.view.trip;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Trip genius screen, opened by NavigationHelper.openTripGenius.
 */
public class TripGeniusActivity extends BaseMainMtripActivity {
}
