package com.velbevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.GuideContainerSplashScreenActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();

    private void push(String... kv) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("app@fcm");
        for (int i = 0; i < kv.length; i += 2) {
            b.addData(kv[i], kv[i + 1]);
        }
        service.onMessageReceived(b.build());
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void voyagePushPostsNotificationOpeningTheSplash() {
        push("voyage_id", "5001", "twi_title", "Lisbon and Porto", "twi_body", "Your transfer leaves at 09:00");

        Notification n = notifications().get(0);
        assertEquals("Lisbon and Porto", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your transfer leaves at 09:00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ALERT_CHANNEL_1", n.getChannelId());
        Intent tap = tap(n);
        assertEquals(GuideContainerSplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1231435694, tap.getIntExtra("fbMode", 0));
    }

    @Test
    public void alertTakenByAnOpenScreenPostsNoNotification() {
        BroadcastReceiver screen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setResultCode(1);
            }
        };
        app.registerReceiver(screen, new IntentFilter("ba1.com.globaltravel.app"));
        push("twi_title", "Museum closed", "url", "https://www.gulbenkian.example/closed");
        assertTrue(notifications().isEmpty());

        app.unregisterReceiver(screen);
        push("twi_title", "Museum closed", "url", "https://www.gulbenkian.example/closed");
        Intent tap = tap(notifications().get(0));
        assertEquals(54763, tap.getIntExtra("fbMode", 0));
        assertTrue(tap.getStringExtra("BRODCAST_INFO_INTENT").endsWith("###https://www.gulbenkian.example/closed"));
    }

    @Test
    public void alertWithoutValidUrlTakesTheOtherMode() {
        push("twi_body", "Heat wave this afternoon", "url", "not a url");
        Notification n = notifications().get(0);
        assertEquals(890345, tap(n).getIntExtra("fbMode", 0));
        // no title: the app name stands in
        assertEquals(app.getString(com.globaltravel.app.R.string.app_icone_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void riskAlertCutsTheCollapsedTextOnly() {
        StringBuilder content = new StringBuilder();
        while (content.length() < 500) {
            content.append("Strike in Lisbon. ");
        }
        push("risk_alert", "high", "advice", "Avoid the centre", "content", content.toString());

        Notification n = notifications().get(0);
        assertEquals("Avoid the centre", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String collapsed = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertEquals(353, collapsed.length());
        assertTrue(collapsed.endsWith("..."));
        assertEquals(content.toString(), n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(129874346, tap(n).getIntExtra("fbMode", 0));
    }

    @Test
    public void chatPushIsLeftToTheChatSdk() {
        push("smoochNotification", "true", "message", "Your guide is waiting", "voyage_id", "5001");
        assertEquals(1, notifications().size());
        assertFalse(tap(notifications().get(0)).hasExtra("fbMode"));
    }

    @Test
    public void onlyAChangedTokenIsStoredAndMarkedUnsent() {
        AppSettings settings = AppSettings.getInstance(app);
        service.onNewToken("tokenA");
        assertEquals("tokenA", settings.getString("UFT_WEROIGER", ""));
        assertFalse(settings.getBoolean("KEY_HAS_NOTIF_SENDED", true));

        settings.putBoolean("KEY_HAS_NOTIF_SENDED", true);
        service.onNewToken("TOKENA");
        assertEquals("tokenA", settings.getString("UFT_WEROIGER", ""));
        assertTrue(settings.getBoolean("KEY_HAS_NOTIF_SENDED", false));
    }
}
