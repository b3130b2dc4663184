package com.velbevik.view.settings;

import com.velbevik.view.BaseMtripActivity;

/**
 * Transport map screen, opened by NavigationHelper.openTransportMap.
 */
public class TransportMapActivity extends BaseMtripActivity {
}
