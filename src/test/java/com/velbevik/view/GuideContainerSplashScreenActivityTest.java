package com.velbevik.view;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideContainerSplashScreenActivityTest {

    @Test
    public void launcherStarts() {
        GuideContainerSplashScreenActivity activity =
                Robolectric.buildActivity(GuideContainerSplashScreenActivity.class).setup().get();
        assertNotNull(activity.getWindow().getDecorView());
    }
}
