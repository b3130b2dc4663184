package com.velbevik.view.browse;

import com.velbevik.view.BaseMtripActivity;

/**
 * Guide browser list; subject and tag are read from the settings keys NavigationHelper.openBrowserList writes.
 */
public class GuideBrowserListActivity extends BaseMtripActivity {
}
