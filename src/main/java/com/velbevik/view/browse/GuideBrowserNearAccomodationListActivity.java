package com.velbevik.view.browse;

import com.velbevik.view.BaseMtripActivity;

/**
 * Accommodations near the trip, opened by NavigationHelper.startNearAccommodation.
 */
public class GuideBrowserNearAccomodationListActivity extends BaseMtripActivity {
}
