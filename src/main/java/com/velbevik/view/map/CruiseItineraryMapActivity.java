package com.velbevik.view.map;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Cruise itinerary map, opened by NavigationHelper.openCruiseItinerary.
 */
public class CruiseItineraryMapActivity extends BaseMainMtripActivity {
}
