package com.velbevik.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: the first screen the app shows.
 */
public class GuideContainerSplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
