package com.velbevik.view.more;

import com.velbevik.view.BaseMtripActivity;

/**
 * POI search screen, opened by NavigationHelper.openMoreSearch.
 */
public class MoreSearchPoiListActivity extends BaseMtripActivity {
}
