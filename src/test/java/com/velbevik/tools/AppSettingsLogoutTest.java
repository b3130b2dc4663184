package com.velbevik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.services.NotificationReceiver;
import com.velbevik.services.UserReviewReceiver;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.fragment.setting.MoreMenuDialogFragment;
import com.velbevik.view.travel.GuideLoadVoyageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** J3: logging out from the More menu clears the account and its reminders and goes back to the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsLogoutTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void logoutFromTheMoreMenu() throws Exception {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        BackendRule.loginClaire();
        DatabaseHelper.getInstance(app).execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZISMAIN) VALUES (5001, 1)");
        // reminders set before logout: the review alarm, a "schedule" row's SCHEDULER alarm and the
        // geofence start and stop alarms (NotificationReceiver.scheduleAlarms' request codes)
        UserReviewReceiver.scheduleReviewAlarm(5001, app);
        DatabaseHelper.getInstance(app).execSQL("INSERT INTO ZNOTIFICATION (ZSKU, ZTYPE) VALUES ('5001_1', 'schedule')");
        AlarmManager am = app.getSystemService(AlarmManager.class);
        int[] codes = {StringUtils2.toNotificationId("5001_1"), 432908, 432909};
        String[] actions = {".action.SCHEDULER", ".action.SCHEDUL.GEOFENCE", ".action.SCHEDUL.GEOFENCE.off"};
        for (int i = 0; i < codes.length; i++) {
            am.set(AlarmManager.RTC_WAKEUP, Long.MAX_VALUE, PendingIntent.getBroadcast(app, codes[i],
                    new Intent(app, NotificationReceiver.class).setAction(app.getPackageName() + actions[i]), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        GuideLoadVoyageActivity activity = Robolectric.buildActivity(GuideLoadVoyageActivity.class).setup().get();
        idle();

        MoreMenuDialogFragment.show(activity.getSupportFragmentManager());
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.logoutBtn).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && !GuideContainerSplashScreenActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        assertEquals(GuideContainerSplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppSettings.hasCredentials(app));
        assertEquals(-1, AppSettings.getUserId(app));
        assertEquals("", AppSettings.getInstance(app).getUserInfo(app).getEmail(app));
        assertFalse(VoyageQueries.hasMainVoyage(DatabaseHelper.getInstance(app)));
        // the user's groups and their own ancillaries, stored at login
        assertEquals(0, TripTestData.count(DatabaseHelper.getInstance(app), "SELECT (SELECT count(*) FROM ZGROUPINFO) + (SELECT count(*) FROM ZANCILLARY WHERE ZISCUSTOM=1)"));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // the Branch logout ran through the SDK: the app logged no error from it
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("mTrip")) {
            assertFalse(log.msg, log.msg.contains("io.branch"));
        }
        // settings read again (as at the next start) hold no sign-in token either
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        assertEquals("", AppSettings.getInstance(app).getUserInfo(app).getTopPoiName(app));
    }
}
