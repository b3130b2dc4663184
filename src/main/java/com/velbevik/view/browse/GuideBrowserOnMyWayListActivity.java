package com.velbevik.view.browse;

import com.velbevik.view.BaseMtripActivity;

/**
 * Places on my way; subject read from the settings key NavigationHelper.startOnMyWayList writes.
 */
public class GuideBrowserOnMyWayListActivity extends BaseMtripActivity {
}
