package com.velbevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host behind ./start: runs the app under Robolectric from its launcher and plays a steps file
 * (-Dsteps=path), one step per line, printing what the app shows and sends after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDriver.RecordingJobScheduler.class)
public class StartDriver {

    /** Keeps the work that JobIntentService.enqueueWork hands to the job scheduler, so that it can be run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Object[]> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(new Object[] {job, work.getIntent()});
            return super.enqueue(job, work);
        }
    }

    private static final String PKG = "com.globaltravel.app";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> localBroadcasts = new ArrayList<>();
    private int toastsSeen, broadcastsSeen, screens;
    private final List<Notification> notificationsSeen = new ArrayList<>();
    private Context app;
    private Object lastAsked;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BackendRule.online();
        // a device with 8 GB free storage, internal and external (guide downloads check it)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        BackendRule.startFirebase();
        ShadowLooper.idleMainLooper();
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i <= 20; i++) {
            filter.addAction("ba" + i + "." + PKG);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(intent);
            }
        }, filter);
        String steps = System.getProperty("steps", "");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(launcher());
        say("> start " + launch.getComponent().getClassName());
        startActivity(launch);
        settle();
        if (steps.isEmpty()) {
            screen();
            return;
        }
        for (String line : Files.readAllLines(new File(steps).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            say("> " + line);
            try {
                step(line);
            } catch (Throwable t) {
                say("  step failed: " + t);
                t.printStackTrace(System.out);
            }
            settle();
        }
    }

    private void step(String line) throws Exception {
        List<String> args = words(line);
        String cmd = args.remove(0);
        switch (cmd) {
            case "open": {
                Intent intent = new Intent().setClassName(app, activityClass(args.remove(0)));
                extras(intent, args);
                startActivity(intent);
                break;
            }
            case "view": {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0))).setPackage(app.getPackageName());
                if (app.getPackageManager().resolveActivity(intent, 0) == null) {
                    intent.setComponent(launcher());
                }
                startActivity(intent);
                break;
            }
            case "click": {
                View v = find(args.get(0));
                // a text inside a row or card: the row takes the click; inside a dialog's list: the item
                // (a radio button or switch toggles itself)
                while (!v.hasOnClickListeners() && !(v instanceof android.widget.Checkable)
                        && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
                    AdapterView<?> av = (AdapterView<?>) v.getParent();
                    int pos = av.getPositionForView(v);
                    av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
                } else if (!v.performClick()) {
                    say("  (nothing handled the click)");
                }
                break;
            }
            case "swipe": {
                // pull to refresh: what the swipe layout's listener does on a pull
                View v = find(args.get(0));
                ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                        ReflectionHelpers.getField(v, "mListener")).onRefresh();
                break;
            }
            case "type":
                ((EditText) find(args.get(0))).setText(args.size() > 1 ? args.get(1).replaceAll("^\"|\"$", "") : "");
                break;
            case "item": {
                View list = find(args.get(0));
                int pos = Integer.parseInt(args.get(1));
                if (list instanceof RecyclerView) {
                    RecyclerView rv = (RecyclerView) list;
                    rv.scrollToPosition(pos);
                    layout();
                    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
                    holder.itemView.performClick();
                } else {
                    AdapterView<?> av = (AdapterView<?>) list;
                    av.performItemClick(av.getAdapter().getView(pos, null, av), pos, av.getItemIdAtPosition(pos));
                }
                break;
            }
            case "back": {
                Dialog dialog = null;
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    dialog = d.isShowing() ? d : dialog;
                }
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    top().onBackPressed();
                }
                break;
            }
            case "broadcast": {
                Intent intent = new Intent(args.remove(0));
                extras(intent, args);
                app.sendBroadcast(intent);
                break;
            }
            case "push": {
                Class<?> cls = Class.forName("com.velbevik.services.MyFcmListenerService");
                Service service = (Service) Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
                com.google.firebase.messaging.RemoteMessage.Builder b =
                        new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm");
                for (String kv : args) {
                    int eq = kv.indexOf('=');
                    b.addData(kv.substring(0, eq), kv.substring(eq + 1).replaceAll("^\"|\"$", ""));
                }
                cls.getMethod("onMessageReceived", com.google.firebase.messaging.RemoteMessage.class)
                        .invoke(service, b.build());
                break;
            }
            case "tap": {
                // the last posted notification (or the last whose text holds the words given) sends its own intent
                Notification tapped = null;
                for (Notification n : notificationsSeen) {
                    String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    tapped = args.isEmpty() || text.contains(args.get(0).replaceAll("^\"|\"$", "")) ? n : tapped;
                }
                startActivity(shadowOf(tapped.contentIntent).getSavedIntent());
                break;
            }
            case "alarm":
                fireAlarms();
                break;
            case "job":
                runJobs();
                break;
            case "wait":
                // app time and real time alike, so that background work (network) can finish
                for (long ms = (long) (Double.parseDouble(args.get(0)) * 1000); ms > 0; ms -= 50) {
                    ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                    Thread.sleep(50);
                }
                break;
            case "sql":
                sql(line.substring(4).trim());
                break;
            case "screen":
                screen();
                break;
            case "permissions":
                answerPermissions("grant".equals(args.get(0)), args.contains("rationale"));
                break;
            default:
                say("  unknown step: " + cmd);
        }
    }

    // ---- activities ----

    private ComponentName launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        return new ComponentName(info.packageName, info.name);
    }

    private String activityClass(String name) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo a : info.activities) {
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                return a.name;
            }
        }
        return name;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        Class<?> cls = name == null ? null : Class.forName(name);
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
        stack.add(c);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Follows what the app started, drops finished activities and runs queued work until nothing is left. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            idle();
            boolean more = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                more = true;
                openStarted(next);
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                more = true;
                startService(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    more = true;
                    int code = shadowOf(a).getResultCode();
                    Intent data = shadowOf(a).getResultIntent();
                    stack.remove(i).pause().stop().destroy();
                    say("  finished " + a.getClass().getSimpleName());
                    if (i > 0 && i == stack.size()) {
                        Activity under = stack.get(i - 1).get();
                        try {
                            shadowOf(under).receiveResult(a.getIntent(), code, data);
                        } catch (RuntimeException notForResult) {
                            // started without startActivityForResult: nothing to hand back
                        }
                        stack.get(i - 1).resume();
                    }
                }
            }
            if (!more) {
                break;
            }
        }
        report();
    }

    /** Runs the main looper, giving background threads a moment to post their results. */
    private void idle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        java.util.concurrent.ThreadPoolExecutor tasks = ReflectionHelpers.getStaticField(
                com.velbevik.task.TaskRunner.class, "EXECUTOR");
        for (int i = 0; i < 200; i++) {
            main.idle();
            Thread.sleep(50);
            if (main.isIdle() && tasks.getActiveCount() == 0 && i > 2) {
                break;
            }
        }
    }

    private void openStarted(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            List<android.content.pm.ResolveInfo> r = app.getPackageManager().queryIntentActivities(intent, 0);
            if (!r.isEmpty() && app.getPackageName().equals(r.get(0).activityInfo.packageName)) {
                cn = new ComponentName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name);
                intent = new Intent(intent).setComponent(cn);
            }
        }
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            say("  intent for another app: " + describe(intent));
            return;
        }
        say("  -> activity " + cn.getClassName() + extrasText(intent));
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            say("  service intent for another app: " + describe(intent));
            return;
        }
        say("  -> service " + cn.getClassName() + extrasText(intent));
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    // ---- background work ----

    @SuppressWarnings("unchecked")
    private void runJobs() throws Exception {
        List<Object[]> work = new ArrayList<>(RecordingJobScheduler.WORK);
        RecordingJobScheduler.WORK.clear();
        for (Object[] w : work) {
            JobInfo job = (JobInfo) w[0];
            Intent intent = (Intent) w[1];
            say("  work " + job.getService().getClassName() + extrasText(intent));
            Service s = Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName()))
                    .create().get();
            Method m = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            m.setAccessible(true);
            m.invoke(s, intent);
            settle();
        }
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : js.getAllPendingJobs()) {
            Class<?> cls = Class.forName(job.getService().getClassName());
            if (!JobService.class.isAssignableFrom(cls)) {
                continue;
            }
            say("  job " + job.getId() + " " + cls.getName());
            JobService s = (JobService) Robolectric.buildService((Class<? extends Service>) cls).create().get();
            JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
            ReflectionHelpers.setField(params, "jobId", job.getId());
            ReflectionHelpers.setField(params, "extras", job.getExtras());
            s.onStartJob(params);
        }
    }

    private void fireAlarms() throws Exception {
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(am.getScheduledAlarms())) {
            PendingIntent pi = alarm.operation;
            if (pi == null) {
                continue;
            }
            ShadowPendingIntent spi = shadowOf(pi);
            say("  alarm at " + new java.util.Date(alarm.triggerAtTime) + ": " + describe(spi.getSavedIntent()));
            am.fireAlarm(alarm);
            if (spi.isBroadcast()) {
                ShadowLooper.idleMainLooper();
            }
        }
    }

    /**
     * The user answers the last permission prompt of the top activity: grant or deny; with
     * rationale the system may still ask again (else it counts as "don't ask again").
     */
    private void answerPermissions(boolean grant, boolean rationale) {
        Activity a = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null) {
            say("  (no permission asked)");
            return;
        }
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String p = r.requestedPermissions[i];
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(p);
            }
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, rationale);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    private void sql(String query) {
        File db = null;
        for (String name : app.databaseList()) {
            File f = app.getDatabasePath(name);
            if (f.isFile() && !name.endsWith("-journal") && (db == null || f.length() > db.length())) {
                db = f;
            }
        }
        if (db == null) {
            say("  no database yet");
            return;
        }
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            if (!query.toLowerCase().startsWith("select")) {
                d.execSQL(query);
                say("  done");
                return;
            }
            try (Cursor c = d.rawQuery(query, null)) {
                say("  " + String.join(" | ", c.getColumnNames()));
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder("  ");
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        row.append(i > 0 ? " | " : "").append(c.getString(i));
                    }
                    say(row.toString());
                }
            }
        } finally {
            d.close();
        }
    }

    // ---- what the app shows and sends ----

    private void report() {
        if (!stack.isEmpty()) {
            Object asked = shadowOf(top()).getLastRequestedPermission();
            if (asked != null && asked != lastAsked) {
                lastAsked = asked;
                say("  asks permission: " + String.join(", ", ((org.robolectric.shadows.ShadowActivity.PermissionsRequest) asked).requestedPermissions));
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast t = toasts.get(toastsSeen);
            View v = t.getView();
            say("  toast: " + (v != null ? texts(v) : org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!notificationsSeen.contains(n)) {
                notificationsSeen.add(n);
                Bundle e = n.extras;
                say("  notification: " + e.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + e.getCharSequence(Notification.EXTRA_TEXT)
                        + (n.contentIntent != null ? " -> " + describe(shadowOf(n.contentIntent).getSavedIntent()) : ""));
            }
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            say("  broadcast: " + describe(broadcasts.get(broadcastsSeen)));
        }
        for (Intent i : localBroadcasts) {
            say("  local broadcast: " + describe(i));
        }
        localBroadcasts.clear();
    }

    private void screen() throws Exception {
        if (stack.isEmpty()) {
            say("  (no activity)");
            return;
        }
        Activity a = top();
        layout(); // the screenshot's size, so that the texts listed are those drawn
        say("  activity: " + a.getClass().getName());
        if (a instanceof FragmentActivity) {
            fragments(((FragmentActivity) a).getSupportFragmentManager().getFragments(), "  ");
        }
        View root = a.getWindow().getDecorView();
        dump(root, "  ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            say("  dialog: " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), "    ");
        }
        layout();
        File dir = new File("target/screens");
        dir.mkdirs();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File png = new File(dir, String.format("%02d-%s.png", ++screens, a.getClass().getSimpleName()));
        try (FileOutputStream o = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        say("  saved " + png.getPath());
    }

    private void fragments(List<Fragment> list, String indent) {
        for (Fragment f : list) {
            say(indent + "fragment: " + f.getClass().getName() + (f.isVisible() ? "" : " (hidden)"));
            if (f.isAdded()) {
                fragments(f.getChildFragmentManager().getFragments(), indent + "  ");
            }
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                say(indent + idName(v) + ": " + t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof android.webkit.WebView) {
            // the page a web view loaded: its URL, else the start of its HTML text
            org.robolectric.shadows.ShadowWebView w = org.robolectric.Shadows.shadowOf((android.webkit.WebView) v);
            String page = w.getLastLoadDataWithBaseURL() != null ? android.text.Html.fromHtml(w.getLastLoadDataWithBaseURL().data, 0)
                    .toString().trim().replace('\n', ' ') : w.getLastLoadedUrl();
            if (page != null) {
                say(indent + "(WebView): " + (page.length() > 200 ? page.substring(0, 200) + "..." : page));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent);
            }
        }
    }

    private String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString().trim();
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "(" + v.getClass().getSimpleName() + ")";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }

    private View find(String what) {
        if (!stack.isEmpty()) {
            layout();
        }
        List<View> roots = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                roots.add(shown.get(i).getWindow().getDecorView());
            }
        }
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View v;
            if (what.startsWith("\"")) {
                v = byText(root, what.substring(1, what.length() - 1));
            } else {
                int id = app.getResources().getIdentifier(what, "id", PKG);
                if (id == 0) {
                    // a framework view, e.g. a dialog's list: select_dialog_listview
                    id = app.getResources().getIdentifier(what, "id", "android");
                }
                v = id == 0 ? null : byId(root, id);
                if (v == null && id != 0) {
                    v = root.findViewById(id);
                }
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + what + " on screen");
    }

    /** The first shown view with the id (a hidden row's view of the same id is passed over). */
    private View byId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byId(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void layout() {
        View root = top().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    // ---- small helpers ----

    private static List<String> words(String line) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("[^\\s\"]*\"[^\"]*\"|\\S+").matcher(line);
        while (m.find()) {
            out.add(m.group());
        }
        return out;
    }

    private static void extras(Intent intent, List<String> args) {
        for (String kv : args) {
            int eq = kv.indexOf('=');
            String k = kv.substring(0, eq), v = kv.substring(eq + 1);
            if (v.matches("-?\\d{1,9}")) {
                intent.putExtra(k, Integer.parseInt(v));
            } else if (v.matches("-?\\d+L")) {
                intent.putExtra(k, Long.parseLong(v.substring(0, v.length() - 1)));
            } else if (v.equals("true") || v.equals("false")) {
                intent.putExtra(k, Boolean.parseBoolean(v));
            } else {
                intent.putExtra(k, v.replaceAll("^\"|\"$", ""));
            }
        }
    }

    private static String describe(Intent i) {
        if (i == null) {
            return "(none)";
        }
        return (i.getAction() != null ? i.getAction() + " " : "")
                + (i.getData() != null ? i.getData() + " " : "")
                + (i.getComponent() != null ? i.getComponent().getClassName() : "") + extrasText(i);
    }

    private static String extrasText(Intent i) {
        Bundle b = i.getExtras();
        if (b == null || b.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (String k : b.keySet()) {
            sb.append(sb.length() > 2 ? ", " : "").append(k).append('=').append(b.get(k));
        }
        return sb.append('}').toString();
    }

    private static void say(String s) {
        System.out.println(s);
    }
}
