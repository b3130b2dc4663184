package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.account.TravelLoginActivity;
import com.velbevik.view.travel.GuideLoadVoyageActivity;
import com.velbevik.view.travel.GuideVoyageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J1: the launcher hands over to NavigationHelper.loginAndOpenVoyage, which picks the first screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideContainerSplashScreenActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private Application app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher with the intent and returns the screen it opened. */
    private Intent launch(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(GuideContainerSplashScreenActivity.class, intent).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the launcher opened nothing");
    }

    private void logIn() {
        BackendRule.loginClaire();
        // a new process: the account is read back from the stored settings
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    @Test
    public void newUserGoesToLoginAndLoggedInUserToLoadVoyage() throws Exception {
        Intent login = launch(new Intent(app, GuideContainerSplashScreenActivity.class));
        assertEquals(TravelLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(44, login.getIntExtra("MODE_KEY", 0));

        logIn();
        Intent load = launch(new Intent(app, GuideContainerSplashScreenActivity.class).putExtra("fbMode", 1231435694));
        assertEquals(GuideLoadVoyageActivity.class.getName(), load.getComponent().getClassName());
        assertEquals(1231435694, load.getIntExtra("fbMode", 0));
    }

    @Test
    public void mainVoyageOpensVoyageHome() throws Exception {
        logIn();
        DatabaseHelper.getInstance(app).execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZISMAIN) VALUES (5001, 1)");
        Intent home = launch(new Intent(app, GuideContainerSplashScreenActivity.class));
        assertEquals(GuideVoyageActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void linkForAnotherUserLogsOutBeforeLogin() throws Exception {
        logIn();
        Intent login = launch(new Intent(app, GuideContainerSplashScreenActivity.class)
                .putExtra("branch_data", "{\"user_id\":202,\"voyage_id\":5002}"));
        assertEquals(TravelLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("branch_data").contains("202"));
        assertFalse(AppSettings.hasCredentials(app));
    }
}
