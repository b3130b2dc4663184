package com.velbevik.ar;

import com.velbevik.view.BaseMtripActivity;

/**
 * Augmented reality view (camera with points of interest around). The guide only launches it;
 * nothing in the app gives it content.
 */
public class AugmentedRealityActivity extends BaseMtripActivity {
}
