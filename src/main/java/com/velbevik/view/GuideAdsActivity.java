package com.velbevik.view;

/**
 * Ads screen, opened by NavigationHelper.openAds (extra KY_AUTO_CLOSE).
 */
public class GuideAdsActivity extends BaseMtripActivity {
}
