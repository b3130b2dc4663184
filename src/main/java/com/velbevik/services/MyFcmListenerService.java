/*
 * Turns each incoming Firebase data push into an Android notification, with the path chosen from
 * the payload. Smooch chat pushes go to the Smooch SDK. Voyage pushes are posted straight away.
 * Check-in, generic alert and risk pushes are first sent as ordered broadcasts inside the app, and
 * the final result receiver posts the notification only when no receiver has changed the result
 * code. The two action intents are fields that are refilled for every message. A new token is
 * compared with the one in AppSettings and stored when it differs.
 */
package com.velbevik.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.globaltravel.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.GuideContainerSplashScreenActivity;

import org.json.JSONObject;

import io.smooch.core.FcmService;

import java.util.Map;

/**
 * Called when a push notification from FCM is received
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Action intent for check-in broadcasts; setPackage is called before the send so that only
     * this app's own receivers get it.
     */
    private final Intent checkInIntent = new Intent("ba3.com.globaltravel.app");
    /**
     * Action intent shared by the generic alert branch and the risk branch; putExtra overwrites
     * only the keys that the running branch sets.
     */
    private final Intent alertIntent = new Intent("ba1.com.globaltravel.app");

    /**
     * The branch is chosen in this order: smoochNotification, then whether risk_level or
     * risk_alert is set, then twi_action, then voyage_id.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) return;
        final Map<String, String> data = message.getData();
        // An empty payload gives no JSON to build a notification from, so nothing is posted.
        if (data == null || data.isEmpty()) return;
        // if Smooch Notification
        if ("true".equalsIgnoreCase(data.get("smoochNotification"))) {
            // The Smooch SDK gets the raw data map and handles it itself, so none of the branches
            // below run.
            FcmService.triggerSmoochNotification(message.getData() , this);
            return;
        }
        final Context applicationContext = getApplicationContext();
        // without risk level and risk alert: normal push, otherwise risk notification
        final String risk_level = StringUtils2.nullToEmpty(data.get("risk_level"));
        // nullToEmpty lets the emptiness check below treat a missing key and an empty value alike;
        // for example, risk_level missing with risk_alert "high" still goes to the risk branch.
        final String risk_alert = StringUtils2.nullToEmpty(data.get("risk_alert"));
        if (StringUtils2.isEmpty(risk_level) && StringUtils2.isEmpty(risk_alert)) {
            // online checking to notification
            if ("flight_online_checking".equalsIgnoreCase(data.get("twi_action"))) {
                // Each branch turns the whole data map into a JSONObject; its string form, passed
                // through AppSettings.getPlainString, travels in BRODCAST_INFO_NOTIFICATION_RD.
                final JSONObject json = parseData(data);
                if (json == null)
                    return;
                try {
                    final String twi_body = json.optString("twi_body");
                    // The title comes from twi_title, with the app name string passed as the
                    // default; the body may be empty.
                    final String twi_title = StringUtils2.orDefault(json.optString("twi_title"), getString(R.string.app_icone_name));
                    this.checkInIntent.putExtra("BRODCAST_INFO_NOTIFICATION_RD", com.velbevik.tools.AppSettings.getInstance(applicationContext)
                            .getPlainString(json.toString()));
                    // The same fbMode value is put on the tap intent below, so the broadcast and
                    // the notification carry one mode.
                    this.checkInIntent.putExtra("fbMode", 1231243569);// check-in online
                    // The id is drawn with nextInt(20), so only 20 values exist. It is both the
                    // notification id and the PendingIntent request code, so a push that lands on
                    // an id already shown replaces that notification and, through
                    // FLAG_UPDATE_CURRENT, its tap extras.
                    final int notificationId = com.velbevik.tools.DebugLog.random.nextInt(20);
                    this.checkInIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                    this.checkInIntent.setPackage(applicationContext.getPackageName());
                    // The ordered broadcast starts with result code 0 and has this anonymous
                    // receiver as the final result receiver. In-app receivers for the action run
                    // first, and this one always runs last.
                    applicationContext.sendOrderedBroadcast(this.checkInIntent, null, new BroadcastReceiver() {
                        @Override
                        public final void onReceive(Context context, Intent intent) {
                            // A nonzero code means a receiver for the action handled the push, so
                            // no system notification is posted.
                            final int i = getResultCode();
                            if (i != 0) return;

                            // The tap intent opens GuideContainerSplashScreenActivity as a
                            // launcher entry. NEW_TASK is needed to start an activity from a
                            // receiver context, and CLEAR_TOP drops any activities above an
                            // existing instance.
                            final Intent intent2 = new Intent(context, GuideContainerSplashScreenActivity.class);
                            intent2.putExtra("fbMode", 1231243569);
                            intent2.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                            if (json != null)
                                intent2.putExtra("BRODCAST_INFO_NOTIFICATION_RD", com.velbevik.tools.AppSettings.getInstance(context).getPlainString(json.toString()));

                            intent2.setAction(Intent.ACTION_MAIN);
                            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Check-in pushes use "chat_channel_1" with the Chat label, while the
                            // other push branches use ALERT_CHANNEL_1.
                            final NotificationManager notificationManager = NotificationHelper.getNotificationManager(context.getString(R.string.Chat), "chat_channel_1", false, context);
                            notificationManager.notify(
                                    notificationId,
                                    NotificationHelper.buildNotification(twi_title,
                                            twi_body,
                                            "chat_channel_1",
                                            PendingIntent.getActivity(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT),
                                            context).build());
                        }
                    }, null, 0, null, null);


                } catch (Exception e) {
                    // Failures while building or posting are only logged, so a malformed payload
                    // does not end the service call with an exception.
                    ErrorLogger.log(e, false);
                }

            } else {
                // A push with a non-empty voyage_id and no check-in action is posted at once, with
                // no broadcast, so in-app receivers cannot intercept it.
                if (!StringUtils2.isEmpty(StringUtils2.nullToEmpty(data.get("voyage_id")))) {
                    // normal push notification
                    final JSONObject json = parseData(data);
                    if (json == null)
                        return;
                    try {
                        // notification title
                        final String twi_title = StringUtils2.orDefault(json.optString("twi_title"), getString(R.string.app_icone_name));
                        // notification body
                        final String twi_body = StringUtils2.nullToEmpty(json.optString("twi_body"));
                        final int notificationId = com.velbevik.tools.DebugLog.random.nextInt(20);
                        // Unlike the check-in tap, this intent also carries twi_body under
                        // BRODCAST_INFO_BUNDLE_TITLE next to the full payload.
                        final Intent intent = new Intent(applicationContext, GuideContainerSplashScreenActivity.class);
                        intent.putExtra("BRODCAST_INFO_NOTIFICATION_RD", com.velbevik.tools.AppSettings.getInstance(applicationContext)
                                .getPlainString(json.toString()));
                        intent.putExtra("fbMode", 1231435694);
                        intent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", twi_body);
                        intent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The id drawn above is reused as the request code, matching the collision
                        // rule of the check-in branch.
                        final NotificationManager notificationManager =
                                NotificationHelper.getNotificationManager(applicationContext.getString(R.string.Alert), "ALERT_CHANNEL_1", false, applicationContext);
                        notificationManager.notify(
                                notificationId,
                                NotificationHelper.buildNotification(twi_title,
                                        twi_body,
                                        "ALERT_CHANNEL_1",
                                        PendingIntent.getActivity(applicationContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                                        applicationContext).build());
                    } catch (Exception e) {
                        ErrorLogger.log(e, false);
                    }

                } else {
                    // Neither a check-in action nor a voyage_id: a generic alert, which may carry
                    // a link.
                    final JSONObject json = parseData(data);
                    if (json == null)
                        return;
                    try {
                        final String twi_body = StringUtils2.nullToEmpty(json.optString("twi_body"));
                        final String twi_title = StringUtils2.orDefault(json.optString("twi_title"), getString(R.string.app_icone_name));
                        // poi_url is tried first, with url as the default.
                        final String url = StringUtils2.orDefault(json.optString("poi_url"), StringUtils2.nullToEmpty(json.optString("url")));

                        // A push with no title, no body and no URL has nothing to show and is
                        // dropped.
                        if (StringUtils2.isEmpty(twi_title) && StringUtils2.isEmpty(twi_body) && StringUtils2.isEmpty(url))
                            return;

                        this.alertIntent
                                .putExtra("BRODCAST_INFO_NOTIFICATION_RD", com.velbevik.tools.AppSettings.getInstance(applicationContext)
                                        .getPlainString(json.toString()));
                        // A URL that is non-empty and accepted by NetworkUtils.isValidUrl gives
                        // mode 54763, and anything else gives 890345; the final receiver puts the
                        // same mode on the tap intent.
                        final int mode = !StringUtils2.isEmpty(url) && NetworkUtils.isValidUrl(url) ? 54763 : 890345;
                        this.alertIntent.putExtra("fbMode", mode);
                        this.alertIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", twi_body);
                        final int notificationId = com.velbevik.tools.DebugLog.random.nextInt(20);
                        this.alertIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                        this.alertIntent.putExtra("BRODCAST_INFO_INTENT", notificationId + "###" + url);
                        this.alertIntent.setPackage(applicationContext.getPackageName());
                        // Same ordered-broadcast pattern as check-in; the final receiver rebuilds
                        // the tap intent from the captured locals, not from the broadcast intent.
                        applicationContext.sendOrderedBroadcast(this.alertIntent, null, new BroadcastReceiver() {
                            @Override
                            public final void onReceive(Context context, Intent intent) {
                                // result code stays 0 unless another receiver handled the broadcast
                                if (getResultCode() != 0) {
                                    return;
                                }
                                final Intent intent2 = new Intent(context, GuideContainerSplashScreenActivity.class);
                                intent2.putExtra("fbMode", mode);
                                intent2.putExtra("BRODCAST_INFO_BUNDLE_TITLE", twi_body);
                                intent2.putExtra("BRODCAST_INFO_INTENT", notificationId + "###" + url);
                                intent2.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                                if (json != null)
                                    intent2.putExtra("BRODCAST_INFO_NOTIFICATION_RD",
                                            com.velbevik.tools.AppSettings.getInstance(context).getPlainString(json.toString()));

                                intent2.setAction(Intent.ACTION_MAIN);
                                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // The request code equals the notification id, so pushes keep
                                // separate PendingIntents unless their drawn ids collide.
                                final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                        notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                                final NotificationManager notificationManager =
                                        NotificationHelper.getNotificationManager(context.getString(R.string.Alert), "ALERT_CHANNEL_1", false, context);
                                notificationManager.notify(notificationId,
                                        NotificationHelper.buildNotification(twi_title,
                                                twi_body,
                                                "ALERT_CHANNEL_1",
                                                pendingIntent,
                                                context).build());
                            }
                        }, null, 0, null, null);
                    } catch (Exception e) {
                        ErrorLogger.log(e, false);
                    }
                }
            }
        } else {
            // Risk branch: risk_level or risk_alert is non-empty.
            final JSONObject json = parseData(data);
            if (json == null)
                return;
            try {
                // The title is taken from "title", with "advice" passed as the default; the body
                // comes from "content".
                final String twi_title = StringUtils2.orDefault(StringUtils2.nullToEmpty(json.optString("title")),
                        StringUtils2.nullToEmpty(json.optString("advice")));
                final String twi_body = StringUtils2.nullToEmpty(json.optString("content"));

                this.alertIntent
                        .putExtra("BRODCAST_INFO_NOTIFICATION_RD", com.velbevik.tools.AppSettings.getInstance(applicationContext)
                                .getPlainString(json.toString()));
                this.alertIntent.putExtra("fbMode", 129874346);
                final int notificationId = com.velbevik.tools.DebugLog.random.nextInt(20);
                this.alertIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                this.alertIntent.setPackage(applicationContext.getPackageName());
                applicationContext.sendOrderedBroadcast(this.alertIntent, null, new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        final int i = getResultCode();
                        if (i != 0) return;

                        final Intent intent2 = new Intent(context, GuideContainerSplashScreenActivity.class);
                        intent2.putExtra("fbMode", 129874346);
                        intent2.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                        // json is non-null here because the outer code returned on null before the
                        // broadcast was sent.
                        intent2.putExtra("BRODCAST_INFO_NOTIFICATION_RD", com.velbevik.tools.AppSettings.getInstance(context).getPlainString(json.toString()));

                        intent2.setAction(Intent.ACTION_MAIN);
                        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The body goes through NetworkUtils.toPlainText and is capped; a
                        // 500-character result becomes its first 350 characters plus "...", 353 in
                        // all. The raw twi_body and this shortened text are both passed to
                        // buildExpandedNotification.
                        String plain = NetworkUtils.toPlainText(twi_body);
                        if (plain.length() > 350) {
                            plain = plain.substring(0, Math.min(plain.length(), 350)) + "...";
                        }
                        final NotificationManager notificationManager =
                                NotificationHelper.getNotificationManager(context.getString(R.string.Alert), "ALERT_CHANNEL_1", false, context);
                        notificationManager.notify(notificationId,
                                NotificationHelper.buildExpandedNotification(twi_title,
                                        twi_body,
                                        plain,
                                        "ALERT_CHANNEL_1",
                                        pendingIntent,
                                        context).build());
                    }
                }, null, 0, null, null);
            } catch (Exception e) {
                ErrorLogger.log(e, false);
            }
        }
    }

    /**
     * Called by FirebaseMessagingService when a new registration token is issued.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        //set new token in prefs
        try {
            AppSettings appSettings = AppSettings.getInstance(getApplicationContext());
            // This is the stored token, or "" if none has been saved yet.
            String token = appSettings.getString("UFT_WEROIGER", "");

            // The comparison ignores case and treats a missing token as "", so a first token is
            // always stored. An unchanged token leaves every preference untouched.
            if (!StringUtils2.nullToEmpty(token).equalsIgnoreCase(s)) {
                appSettings.putString("UFT_WEROIGER", s);
                DebugLog.onTokenRefresh();
                // The flag is reset to false after each token change, right after
                // DebugLog.onTokenRefresh.
                appSettings.putBoolean("KEY_HAS_NOTIF_SENDED", false);
            }
        }catch (final Exception e){
            ErrorLogger.log(e, false);
        }
    }

    /**
     * The method is generic so that it accepts RemoteMessage's Map<String, String>. A null or
     * empty map gives null, which every caller above treats as a reason to stop.
     */
    private static <T> JSONObject parseData(Map<T, T> data) {
        // if data is null's return
        if (data == null || data.isEmpty())
            return null;
        // parse data
        return new JSONObject(data);
    }
}
