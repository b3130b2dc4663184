package com.velbevik.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.velbevik.NavigationHelper;
import com.velbevik.offline.query.PoiQueryBuilder;

import java.io.Closeable;
import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

/** Device, connectivity, storage, intent and small conversion helpers. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    // ---- connectivity

    private static NetworkCapabilities activeCapabilities(final ConnectivityManager cm) {
        if (cm == null) {
            return null;
        }
        final Network n = cm.getActiveNetwork();
        return n == null ? null : cm.getNetworkCapabilities(n);
    }

    private static ConnectivityManager cm(final Context context) {
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** True when a network is connected. */
    public static boolean isOnline(final Context context) {
        final NetworkCapabilities nc = activeCapabilities(cm(context));
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** True when the connected network has been validated as reaching the internet. */
    public static boolean hasInternetAccess(final Context context) {
        final NetworkCapabilities nc = activeCapabilities(cm(context));
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isWifiOn(final ConnectivityManager cm) {
        final NetworkCapabilities nc = activeCapabilities(cm);
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isWifiConnected(final Context context) {
        return isWifiOn(cm(context));
    }

    // ---- device

    public static String getUdid(final Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getBuildCode() {
        return Build.VERSION.SDK_INT;
    }

    private static PackageInfo packageInfo(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion(final Context context) {
        final PackageInfo pi = packageInfo(context);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static int getVersionCode(final Context context) {
        final PackageInfo pi = packageInfo(context);
        return pi == null ? 0 : (int) pi.getLongVersionCode();
    }

    public static boolean isTablet(final Resources res) {
        return res.getConfiguration().smallestScreenWidthDp >= 600
                || (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasCamera(final Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasLocationSensors(final Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static boolean isAppInstalled(final String packageName, final Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideKeyboard(final Activity activity) {
        if (activity == null) {
            return;
        }
        View v = activity.getCurrentFocus();
        if (v == null) {
            v = activity.getWindow().getDecorView();
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // ---- storage

    private static long freeBytes(final File dir) {
        try {
            final StatFs fs = new StatFs(dir.getPath());
            return fs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getInternalFreeSpace() {
        return freeBytes(Environment.getDataDirectory());
    }

    public static long getExternalFreeSpace() {
        return freeBytes(Environment.getExternalStorageDirectory());
    }

    /** True when at least {@code megaBytes} MB are free on internal storage. */
    public static boolean hasInternalSpace(final long megaBytes) {
        return getInternalFreeSpace() / (1024 * 1024) >= megaBytes;
    }

    public static boolean hasExternalSpace(final long megaBytes) {
        return getExternalFreeSpace() / (1024 * 1024) >= megaBytes;
    }

    /** A content Uri another app (the camera) may write to. */
    public static Uri getFileUri(final Context context, final File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The photo file the last camera capture was asked to write (see NavigationHelper.takePhoto). */
    public static Uri getPhotoUri(final Context context) {
        final String path = AppSettings.getInstance(context).getString("C_IMAGE_FILE_NAME_", null);
        return StringUtils2.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    /** Content of the picture marker file: the package name, encrypted with the settings cipher. */
    public static String getPicMarkerContent(final Context context) {
        return AppSettings.getInstance(context).getPlainString(context.getPackageName());
    }

    public static void closeQuietly(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }

    public static Cursor runQuery(final PoiQueryBuilder query) {
        return query.query();
    }

    // ---- intents

    public static void openUri(final String uri, final Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendEmail(final String email, final Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /** Starts the app, or opens its store page when it is not installed. */
    public static void launchApp(final String packageName, final Activity activity, final boolean newTask) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Opens a link: in the in-app web page dialog when {@code inApp}, else in the browser.
     */
    public static void openUrl(final String url, final FragmentActivity activity, final String title,
                               final boolean addBack, final boolean addOpenBrowser, final boolean inApp) {
        if (activity == null || StringUtils2.isEmpty(url)) {
            return;
        }
        if (inApp) {
            NavigationHelper.showWebPageFragment(StringUtils2.nullToEmpty(title), "", url, -1, addBack, addOpenBrowser, activity.getSupportFragmentManager());
        } else {
            NavigationHelper.openUrlInBrowser(url, activity);
        }
    }

    /** Same, with the title as a string resource (-1: none). */
    public static void openUrl(final String url, final FragmentActivity activity, final int titleRes,
                               final boolean addBack, final boolean addOpenBrowser, final boolean inApp) {
        openUrl(url, activity, activity != null && titleRes > 0 ? activity.getString(titleRes) : "", addBack, addOpenBrowser, inApp);
    }

    /** Exact alarm that also fires in idle mode (inexact when exact alarms are not allowed). */
    public static void setAlarm(final AlarmManager am, final int type, final long time, final PendingIntent pi) {
        if (am == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(type, time, pi);
        } else {
            am.setExactAndAllowWhileIdle(type, time, pi);
        }
    }

    // ---- text and conversions

    public static boolean isValidEmail(final String email) {
        return !StringUtils2.isBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A URL with a scheme and something after it (http, https, market, tel...). */
    public static boolean isValidUrl(final String url) {
        if (StringUtils2.isBlank(url)) {
            return false;
        }
        final Uri uri = Uri.parse(url.trim());
        return !StringUtils2.isEmpty(uri.getScheme()) && !StringUtils2.isEmpty(uri.getSchemeSpecificPart());
    }

    public static HashMap<String, String> parseQuery(final String url) {
        final HashMap<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        final int q = url.indexOf('?');
        final String query = q >= 0 ? url.substring(q + 1) : url;
        for (String pair : query.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static Spanned fromHtml(final String html, final boolean compact, final Html.ImageGetter imageGetter) {
        return Html.fromHtml(html, compact ? Html.FROM_HTML_MODE_COMPACT : Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }

    public static Spanned fromHtml(final String html, final Resources res) {
        return fromHtml(html, false, null);
    }

    public static String toPlainText(final String html) {
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static int parseColor(final String color, final int defaultColor) {
        try {
            return StringUtils2.isBlank(color) ? defaultColor : Color.parseColor(color.trim().startsWith("#") ? color.trim() : "#" + color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static float dpToPx(final float dp, final DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static Bitmap getBitmap(final Resources res, final int drawableId) {
        return BitmapFactory.decodeResource(res, drawableId);
    }
}
