package com.velbevik.view.trip;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * My trip screen, opened by NavigationHelper.checkDownloadStatus.
 */
public class MyTripActivity extends BaseMainMtripActivity {
}
