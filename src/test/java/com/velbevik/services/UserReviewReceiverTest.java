package com.velbevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.UserInfo;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.trip.userreview.UserReviewDialog;
import com.velbevik.view.fragment.trip.userreview.UserReviewListActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UserReviewReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // the main trip's current day has three sights and a hotel; the agency lets travellers review
        db = TripTestData.insert();
        db.execSQL("UPDATE ZPOI SET ZIDSHARE=7000+Z_PK");
        db.execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZNAME, ZISMAIN, ZGROUPID) VALUES (5001, 'Lisbon and Porto', 1, 77)");
        db.execSQL("INSERT INTO ZGROUPINFO (ZGROUPID, ZNAME, ZHAS_REVIEW_ACTIVITIES) VALUES (77, 'Atlantic Voyages', 1)");
        UserInfo user = new UserInfo();
        user.id = 101;
        AppSettings.getInstance(app).saveUserInfo(user, app);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void eveningAlarmPostsRateItOpeningTheReviewList() {
        UserReviewReceiver.scheduleReviewAlarm(5001, app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new UserReviewReceiver().onReceive(app, fired);

        Notification n = notifications().get(0);
        assertEquals(app.getString(com.globaltravel.app.R.string.We_want_to_hear_about_your_day___Please_rate_and_review_today_s_activities__),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(com.globaltravel.app.R.string.Rate_it__), n.actions[0].title.toString());
        Intent tap = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(UserReviewListActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(11256, tap.getIntExtra("fbMode", 0));
        // the list: today's visits waiting for a review; a tap opens the visit's review
        UserReviewListActivity list = Robolectric.buildActivity(UserReviewListActivity.class, tap).setup().get();
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        TripTestData.await(() -> rows.getAdapter() != null);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("Sao Jorge Castle", rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        TripTestData.await(() -> true);
        assertTrue(list.getSupportFragmentManager().getFragments().get(0) instanceof UserReviewDialog);
        // Save: the reviewed visit leaves the list at once
        UserReviewDialog review = (UserReviewDialog) list.getSupportFragmentManager().getFragments().get(0);
        ((AlertDialog) review.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TripTestData.await(() -> rows.getAdapter().getCount() == 3);
        assertFalse(rows.getAdapter().getItem(0).equals("Sao Jorge Castle"));
        // the next evening's alarm is set again
        assertEquals(1, alarms().size());
    }

    @Test
    public void nothingToReviewOrNoReviewsForTheAgencyPostsNothingButKeepsTheAlarm() {
        db.execSQL("INSERT INTO ZUSERREVIEW (ZPOIIDSHARE, ZUSERID, ZRATING) SELECT ZIDSHARE, 101, 5 FROM ZPOI");
        Intent fired = new Intent("com.globaltravel.app.action.URR").putExtra("VOYAGE_ID", 5001);
        new UserReviewReceiver().onReceive(app, fired);
        assertTrue(notifications().isEmpty());

        db.execSQL("DELETE FROM ZUSERREVIEW");
        db.execSQL("UPDATE ZGROUPINFO SET ZHAS_REVIEW_ACTIVITIES=0");
        new UserReviewReceiver().onReceive(app, fired);
        assertTrue(notifications().isEmpty());
        assertEquals(1, alarms().size());
    }
}
