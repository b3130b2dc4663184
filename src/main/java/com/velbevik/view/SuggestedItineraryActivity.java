package com.velbevik.view;

/**
 * Suggested itineraries screen, opened by NavigationHelper.openSuggestedItinerary.
 */
public class SuggestedItineraryActivity extends BaseMtripActivity {
}
