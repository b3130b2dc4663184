package com.velbevik.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.globaltravel.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velbevik.api.DeviceInfo;
import com.velbevik.api.InstanceIdListener;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.LanguageUpdateService;
import com.velbevik.dao.services.MapServices;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.GroupSync;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.LanguageStore;
import com.velbevik.database.TripQueries;
import com.velbevik.database.UserInfo;
import com.velbevik.generated.SmoochSession;
import com.velbevik.offline.ActivityLauncher;
import com.velbevik.offline.FileStorage;
import com.velbevik.f.http.HttpClient;
import com.velbevik.services.ReceiverScheduler;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.BaseInAppActivity;
import com.velbevik.view.account.AccountCallback;

import io.branch.referral.Branch;

import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("all")
public final class AppSettings {

  /**
   * Set once when the class is loaded.
   */
  public static final int baseCode = NetworkUtils.getBuildCode();
  private static AppSettings instance = null;
  private final com.android.b.a.c_2 prefs;
  public final boolean isTablet, hasSoftKeyboard;
  public int displayWidth = 300, displayHeight = 300, rotation;
  public final ArrayList<String> deepLinks = new ArrayList<>();
  public DecimalFormat integerFormat;
  public DecimalFormat twoDecimalFormat;
  public DecimalFormat shortFormat;
  public final float density;
  public final String osInfo;
  public final int scaledSize;
  private UserInfo userInfo = new UserInfo();
  public Locale locale;


  private AppSettings(Context context) {
    final Resources res = context.getResources();
    prefs = new com.android.b.a.c_2(context.getSharedPreferences(context.getString(R.string.user_private_pref), Context.MODE_PRIVATE),
            new com.android.b.a.a_2(TripUtils.getSaltBytes(res), context.getPackageName(), ActivityLauncher.getIdentifier(context) + context.getString(R.string.app_name) + context.getString(R.string.app_name) + "acme"
                    + context.getPackageName() + NetworkUtils.getUdid(context), context.getString(R.string.algo)));
    isTablet = NetworkUtils.isTablet(res);
    final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final Display display = wm.getDefaultDisplay();
    final DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    // Both display sides are clamped to at least 300 px, so layout math never gets a zero or tiny
    // size. The field initializers of 300 are overwritten here.
    displayHeight = Math.max(300, dm.heightPixels);
    displayWidth = Math.max(300, dm.widthPixels);
    density = dm.density;
    // The locale must be parsed before initFormats, because the number formats take their symbols
    // from it.
    locale = parseLocale(getString("langKey", ""));
    initFormats(locale);

    final Configuration config = res.getConfiguration();
    // True when the configuration reports any keyboard type other than none.
    hasSoftKeyboard = config.keyboard != Configuration.KEYBOARD_NOKEYS;

    this.rotation = display.getRotation();
    // Derived once from the density, e.g. density 2.0 gives 150 * 2.0 = 300 px. rotation is also
    // read only once, at construction.
    this.scaledSize = (int) (dm.density * 150f);

    this.osInfo = " OS Version: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.INCREMENTAL + ")" + "  OS API Level: " + android.os.Build.VERSION.SDK_INT + " Device: "
            + android.os.Build.DEVICE + " Model (Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

    // A fixed list that is filled once for each instance.
    deepLinks.addAll(Arrays.asList("mtrip://load_guides", "mtrip://message_agency", "mtrip://guide_documents", "mtrip://agency_info", "concurmobile://", "mtrip://booking_options", "mtrip://journal",
            "mtrip://explore_map", "mtrip://add_voyage_items", "mtrip://about_trip", "mtrip://settings", "mtrip://share", "mtrip://share_no_social_network", "mtrip://tour_leader",
            "mtrip://other_travellers_overview", "mtrip://expense", "mtrip://deeplink", "mtrip://contact", "mtrip://import_trip", "mtrip://vcc", "mtrip://and_doc", "mtrip://claire_chat",
            "mtrip://zendesk_chat", "mtrip://zendesk_chat_account", "mtrip://share_voyage", "mtrip://certify", "mtrip://book_new_trip", "mtrip://getthere", "mtrip://atriis_sso",
            "mtrip://umbrella_sso"));
  }

  /**
   * @param pref stored language code
   * @return locale for the language code
   */
  private static Locale parseLocale(final String pref) {
    try {
      // An empty or null code keeps the device locale; any exception falls back to English.
      if (StringUtils2.isEmpty(pref)) {
        return Locale.getDefault();
      }
      // Every Norwegian variant ("nn", "nb", "nb_NO", "no") maps to one locale, e.g. "nb" gives
      // no_NO. normalizeLanguage uses the same list and must be kept in step with this one.
      final boolean b = "nn".equalsIgnoreCase(pref) || "nb_NO".equalsIgnoreCase(pref) || "no".equalsIgnoreCase(pref) || "nb".equalsIgnoreCase(pref);
      if (b) {
        return new Locale("no", "NO");
      }
      // A language different from the device default gives a locale with no country, e.g. "de" on
      // an English device gives "de". A language equal to the default falls through and returns
      // the device locale with its country, e.g. "fr" on a fr_CA device gives fr_CA.
      if (!pref.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
        return new Locale(pref);
      }
    } catch (final Exception e) {
      return new Locale("en");
    }
    return Locale.getDefault();
  }

  /**
   * @param loc locale
   */
  private void initFormats(final Locale loc) {
    // No grouping separators and HALF_EVEN rounding by default, e.g. 1234.6 formats as "1235".
    // twoDecimalFormat gives "3.14" for 3.14159, or "3,14" with French symbols. shortFormat drops
    // trailing zeros, e.g. 2.0 gives "2" and 2.456 gives "2.46".
    integerFormat = new DecimalFormat("#####0", DecimalFormatSymbols.getInstance(loc));
    twoDecimalFormat = new DecimalFormat("#####0.00", DecimalFormatSymbols.getInstance(loc));
    shortFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(loc));
  }

  /**
   * Performs a getString.
   *
   * @param key Key of the stored value.
   * @param defaultValue Default value
   * @return The stored value.
   */
  public final String getString(final String key, final String defaultValue) {
    return this.prefs.b(key, defaultValue, false);
  }

  /**
   * @param c context
   * @return true if has creds
   */
  public static boolean hasCredentials(final Context c) {
    // Both the secret key and the top POI name must be longer than 2 characters. Null values count
    // as empty, and any exception gives false.
    try {
      final UserInfo ui = AppSettings.getInstance(c).getUserInfo(c);
      final String email = StringUtils2.nullToEmpty(ui.getSecretKey(c));
      final String password = StringUtils2.nullToEmpty(ui.getTopPoiName(c));
      final boolean b = email.length() > 2 && password.length() > 2;
      return b;
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param context context
   * @return the cached user info, loaded from the preferences when incomplete
   */
  public final UserInfo getUserInfo(final Context context) {
    // The cache is reloaded from storage whenever the secret key or the name is empty. A user who
    // has no stored name therefore triggers a reload on every call.
    if ((this.userInfo == null || StringUtils2.isEmpty(this.userInfo.getSecretKey(context)) || StringUtils2.isEmpty(this.userInfo.name))) {
      this.userInfo.setEmail(this.prefs.b("ZEMAIL", "", true), context);
      this.userInfo.validGroupInfo = this.prefs.c("ZIS_VALID_GROUPINFO", false, false);
      this.userInfo.name = this.prefs.b("ZNAME", "", true);
      this.userInfo.setSecretKey(this.prefs.b("ZSECRETKEY", "", true), context);
      this.userInfo.setPhone(this.prefs.b("ZPHONE", "", true), context);
      this.userInfo.setFirstName(this.prefs.b("fmane", "", true), context);
      this.userInfo.setLastName(this.prefs.b("lmane", "", true), context);
      this.userInfo.setRoyalty(this.prefs.b("royalty", "", true), context);

      // ZIDSHARE is stored as text and defaults to "-1". A value that cannot be parsed is logged,
      // and idShare keeps whatever it held before.
      final String idshare = this.prefs.b("ZIDSHARE", "-1", true);
      if (idshare != null) {
        try {
          if (idshare.length() > 0) {
            this.userInfo.id = Integer.valueOf(idshare);
          }
        } catch (final Exception e) {
          ErrorLogger.log(e, false);
        }
      }
      this.userInfo.webAppLogin = this.prefs.b("ZWEBAPPLOGIN", "", true);

      this.userInfo.webAppPassword = this.prefs.b("ZWEBAPPPASSWORD", "", true);
      this.userInfo.webPage = this.prefs.b("ZWEBPAGE", "", true);
      this.userInfo.setLastName(this.prefs.b("lmane", "", true), context);
      this.userInfo.setTopPoiName(this.prefs.b("toppoiname", "", true), context);
      this.userInfo.setTopTenPoi(this.prefs.b("toptenpoi", "", true), context);

      // The name is built from the stored parts, e.g. "Ana" and "Lee" give "Ana Lee", and "Ana"
      // with an empty last name gives "Ana " with a trailing space. When both parts are empty, the
      // royalty value is used instead.
      if (StringUtils2.isEmpty(this.userInfo.name)) {
        final String firstName = this.userInfo.getFirstName(context);
        final String lastName = this.userInfo.getLastName(context);
        // let's combine fname and lname when no personal name is stored
        if (StringUtils2.isEmpty(firstName) && StringUtils2.isEmpty(lastName)) {
          this.userInfo.name = this.userInfo.getRoyalty(context);

        } else {
          this.userInfo.name = firstName + " " + lastName;
        }
      }
    }
    return this.userInfo;
  }

  /**
   * AppSettings instance
   *
   * @param ctx context
   * @return app instance
   */
  public static AppSettings getInstance(final Context ctx) {
    // Only the first non-null context builds the instance; contexts passed later are ignored. A
    // null context before that returns null.
    if (instance == null && ctx != null) {
      instance = new AppSettings(ctx);
    }
    return instance;
  }

  /**
   * @param accountCallback notified when the logout ends
   * @param activity activity
   */
  public static void logoutWithCallback(final AccountCallback accountCallback, final FragmentActivity activity) {
    // The arguments are passed in the reverse order to logoutInBackground.
    AppSettings.logoutInBackground(activity, accountCallback);
  }

  /**
   * @param activity activity
   * @param callback notified when the logout ends
   */
  public static void logoutInBackground(final FragmentActivity activity, final AccountCallback callback) {
    TaskRunner.execute(new BackgroundTask() {
      @Override
      public void onPreExecute() {
        if (callback != null) {
          callback.onLogoutStarted();
        }
      }

      @Override
      public Object doInBackground() throws Exception {
        final AppSettings appSettings = AppSettings.getInstance(activity);
        return appSettings.logout(activity.getApplicationContext());
      }

      @Override
      public void onPostExecute(final Object result) {
        // The callback is optional. Success is reported whatever logout returned, and onFailure is
        // called only when the task errors.
        if (callback != null) {
          callback.onLogoutFinished();
        }

      }

      @Override
      public void onError() {
        super.onError();
        if (callback != null) {
          callback.onFailure();
        }
      }
    });
  }

  /**
   * Delete all user data and sets back to default app. Warning this cannot be undone!
   *
   * @param context context
   * @return true if success
   */
  public final boolean logout(final Context context) {

    final boolean isSuccess = true;

    // Each outside service (push unbinding, chat, Branch, analytics) sits in its own try block, so
    // a failure in one is logged and the local cleanup below still runs.
    try {
      // unsubscribe from push server
      final String protocol = "https";
      final String server = "api.acme.example";
      final String api = "/v1/bindings/";
      final String url = String.format("%s://%s%s", protocol, server, api);

      final AppSettings appLocal = AppSettings.getInstance(context);
      final JSONObject json = new JSONObject();
      // The push unbinding needs the address stored under this key, so this step has to run before
      // the preference keys are cleared further down. When no address is stored, only an instance
      // id listener is registered and no DELETE request is sent.
      final String p = appLocal.getString("UFT_WEROIGER", "");
      if (StringUtils2.isEmpty(p)) {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new InstanceIdListener(appLocal));

      } else {
        json.put("address", p);
        final JSONObject headers = new JSONObject();
        headers.put("Authorization", DeviceInfo.authorizationHeader(context));
        headers.put("Content-Type", "application/json");
        HttpClient.requestJson(url, json, headers, false, "DELETE", context);
      }
    } catch (final Throwable e) {
      ErrorLogger.log(e, false);
    }

    SmoochSession.logout();

    try {
      Branch.getAutoInstance(context).logout();
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }

    try {
      // The language is reset from the user only while a user id above zero is still cached, which
      // is why this comes before userInfo is replaced.
      if (AppSettings.getUserId(context) > 0) {
        AppSettings.setLanguageFromUser(context, DatabaseHelper.getInstance(context));
      }
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }

    final DatabaseHelper helper = DatabaseHelper.getInstance(context);
    GuideQueries.cleanupUserData(helper);
    GroupInfo.clearCustomData(helper);
    TripQueries.clearUserTrips(helper);
    GroupSync.reset();
    MapServices.startDownload(context, true);
    ReceiverScheduler.cancelAll(context);
    try {
      AnalyticsTracker.setUserTag(context, "_deleted_");
      AnalyticsTracker.setUserId(context, -1);

      AnalyticsTracker.setGroupId(context, -1);
      AnalyticsTracker.setUserProfile(context, null);
      // Read idShare here, before userInfo is replaced at the end of logout; after the reset it
      // would no longer hold the signed-in user's id, and the wrong push topic would be
      // unsubscribed.
      final int idshare = this.getUserInfo(context).id;
      FirebaseMessaging.getInstance().unsubscribeFromTopic(String.valueOf(idshare));

      FirebaseAuth.getInstance().signOut();
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }

    this.userInfo = new UserInfo();
    final com.android.b.a.c_2 prefsLocal = this.prefs;
    if (prefsLocal != null) {
      // remove every key starting with the download prefix
      if (!StringUtils2.isEmpty("download_data")) {
        final Map<String, ?> all = prefsLocal.a.getAll();
        final ArrayList<String> downloadKeys = new ArrayList<>();
        for (final Map.Entry<String, ?> entry : all.entrySet()) {
          final String key = entry.getKey();
          if (key.startsWith("download_data")) {
            downloadKeys.add(key);
          }
        }
        // Matching keys are collected first and removed afterwards, so the map returned by getAll
        // is not changed while it is being iterated.
        final Iterator<String> iterator = downloadKeys.iterator();
        while (iterator.hasNext()) {
          prefsLocal.a(false, false, new String[] { iterator.next() });
        }
        // An editor is created on first use and reused, so the removals queued above are applied
        // together here.
        if (prefsLocal.b == null) {
          prefsLocal.b = prefsLocal.a.edit();
        }
        prefsLocal.b.apply();
      }
      prefsLocal.a("UTA", -1, false);

      prefsLocal.a("GPS_MODE", 802, false);

      prefsLocal.b("HAS_TRACKING_ACTIVED", false, false);
      prefsLocal.b("IS_GEOFENCE_ACTIVED", false, false);
      prefsLocal.a("KTTSSL", false);
      prefsLocal.a("KY_EX_T_S_DATA", true);
      prefsLocal.a("KY_KEY_SCROLL_STATE_LTPF2true", false);
      prefsLocal.a("KY_KEY_SCROLL_STATE_LTPF2false", false);
      prefsLocal.a("LOCALYTICS_END_DATE", false);
      prefsLocal.a("KEY_MENU_ITEMS_LIST", true);
      prefsLocal.a("KEY_LOCALE_RATE", false);
      prefsLocal.a("KEY_GUIDE_RATE", false);
      prefsLocal.a(
              new String[] { "ZEMAIL", "ZIS_VALID_GROUPINFO", "ZNAME", "ZSECRETKEY", "ZTYPE", "royalty", "ZIDSHARE", "ZWEBAPPLOGIN", "ZWEBAPPPASSWORD", "ZWEBPAGE", "fmane", "lmane", "logo",
                      "logo2x", "toppoiname", "toptenpoi", "KEY_HAS_NOTIF_SENDED", "ZPHONE", "IS_O_M", "BOOK_STAT_USER_SELEC", "first_notif" });
      final String cache = FileStorage.getInstance(context).cachePath;
      FileUtils.deleteRecursively(new File(cache));
    }
    // isSuccess is never reassigned, so this returns true unless one of the unguarded cleanup
    // calls throws.
    return isSuccess;
  }

  /**
   * @param key Key of the preference.
   * @param defaultValue Default value
   * @return The stored int.
   */
  public final int getInt(final String key, final int defaultValue) {
    return this.prefs.b(key, defaultValue, false);
  }

  /**
   * @param context context
   * @return true if distance unit is metric
   */
  public static boolean isMetricDistance(final Context context) {
    // Without a stored choice, every country except the United States defaults to metric.
    // isCelsius uses the same default.
    return AppSettings.getInstance(context).getBoolean("distance_unit_key", !Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()));
  }

  /**
   * Performs a getBoolean.
   *
   * @param key Key of the stored value.
   * @param defaultValue Default value
   * @return The stored boolean.
   */
  public final boolean getBoolean(final String key, final boolean defaultValue) {
    return this.prefs.c(key, defaultValue, false);
  }

  /**
   * @param context app context
   * @return stored distance unit flag
   */
  public static boolean getDistanceUnit2(final Context context) {
    return AppSettings.getInstance(context).getBoolean("distance_unit_key2", false);
  }

  /**
   * @param context context
   * @return stored distance unit flag
   */
  public static boolean getDistanceUnit3(final Context context) {
    return AppSettings.getInstance(context).getBoolean("distance_unit_key3", false);
  }

  /**
   * if true use celsius °C else Fahrenheit °F, default for USA is Fahrenheit.
   *
   * @param context context
   * @return true for celsius and false for Fahrenheit.
   */
  public static boolean isCelsius(final Context context) {
    return AppSettings.getInstance(context).getBoolean("IS_CELSIUS_TEMPERATURE_UNIT", !Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()));
  }

  /**
   * @param context context
   * @param numbers style
   * @return intensity
   */
  public static float getIntensity(final Context context, final int numbers) {
    // One key per style, e.g. numbers 3 uses "U_INTENSITY_3"; the default is 2.5.
    return AppSettings.getFloat(context, "U_INTENSITY_" + numbers, 2.5f);
  }

  /**
   * @param context context
   * @param key key
   * @param defaultValue value
   * @return value as float
   */
  public static float getFloat(final Context context, final String key, final float defaultValue) {
    try {
      return AppSettings.getInstance(context).getFloat(key, defaultValue);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return defaultValue;
    }
  }

  /**
   * Performs a getFloat.
   *
   * @param key Key of the stored value.
   * @param defaultValue Default value
   * @return The stored float.
   */
  public final float getFloat(final String key, final float defaultValue) {
    return this.prefs.b(key, defaultValue);
  }

  /**
   * @param context context
   * @param numbers key
   * @param f value
   * @return success/failure
   */
  public static boolean setIntensity(final Context context, final int numbers, final float f) {
    return AppSettings.setFloat(context, "U_INTENSITY_" + numbers, f);
  }

  /**
   * @param context context
   * @param key key
   * @param value value
   * @return success/failure
   */
  public static boolean setFloat(final Context context, final String key, final float value) {
    // Always returns true; setInt does the same.
    AppSettings.getInstance(context).putFloat(key, value);
    return true;
  }

  /**
   * Performs a putFloat.
   *
   * @param key Key to store the preference.
   * @param value Value to store
   */
  public final void putFloat(final String key, final float value) {
    this.prefs.a(key, value);
  }

  /**
   * @param context context
   * @param key key
   * @param value value
   * @return success/failure
   */
  public static boolean setInt(final Context context, final String key, final int value) {
    AppSettings.getInstance(context).putInt(key, value);
    return true;
  }

  /**
   * Performs a putInt.
   *
   * @param key Key to store the preference.
   * @param value Value to store
   */
  public final void putInt(final String key, final int value) {
    this.prefs.a(key, value, false);
  }

  /**
   * @param context context
   * @param key key
   * @return value
   */
  public static int getIntPref(final Context context, final String key) {
    return AppSettings.getIntPref(context, key, 0);
  }

  /**
   * @param context context
   * @param key key
   * @param defaultValue default value
   * @return value
   */
  public static int getIntPref(final Context context, final String key, final int defaultValue) {
    try {
      return AppSettings.getInstance(context).getInt(key, defaultValue);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return defaultValue;
    }
  }

  /**
   * @param id user id
   * @param b selects the key variant
   * @param scaled value to store
   * @param context context
   */
  public static void setUserDocFlagForId(final int id, final boolean b, final boolean scaled, final Context context) {
    AppSettings.getInstance(context).putBoolean(AppSettings.userDocKeySuffix(b) + id, scaled);
  }

  /**
   * @param b selects the key variant
   * @return key prefix
   */
  private static String userDocKeySuffix(final boolean b) {
    // b picks the key prefix, e.g. id 42 with b true gives "m_user_doc_2_42", and with b false
    // gives "m_user_doc_42".
    return b ? String.format("m_user_doc%s", "_2_") : String.format("m_user_doc%s", "_");
  }

  /**
   * Performs a putBoolean.
   *
   * @param key Key to store the preference.
   * @param value Value to store
   */
  public final void putBoolean(final String key, final boolean value) {
    this.prefs.a(key, value, false);
  }

  /**
   * @param userId use id
   * @param b selects the key variant
   * @param context context
   * @return value
   */
  public static boolean getUserDocFlag(final int userId, final boolean b, final Context context) {
    // A flag that was never stored reads as true.
    return AppSettings.getInstance(context).getBoolean(AppSettings.userDocKeySuffix(b) + userId, true);
  }

  /**
   * @param context context
   * @return true if changed
   */
  public static boolean isVersionChanged(final Context context) {
    // A stored value of 0 or less, including the -1 meaning "never stored", never counts as a
    // version change, so a first install is not reported as an upgrade.
    final int v = AppSettings.getInstance(context).getInt("app_version_code", -1);
    return v != NetworkUtils.getVersionCode(context) && v > 0;
  }

  /**
   * @param c context
   * @param k key
   * @return true if changed
   */
  public static boolean isVersionChangedFor(final Context c, final String k) {
    final int v = AppSettings.getInstance(c).getInt("app_version_code" + k, -1);
    return v != NetworkUtils.getVersionCode(c) && v > 0;
  }

  /**
   * @param c context
   * @param k key
   */
  public static void setVersionFor(final Context c, final String k) {
    AppSettings.getInstance(c).putInt("app_version_code" + k, NetworkUtils.getVersionCode(c));
  }

  /**
   * @param context context
   * @return boolean
   */
  public static boolean isFirstRun(final Context context) {
    // Only a missing version key counts as first run; any stored value, even 0, does not.
    final int v = AppSettings.getInstance(context).getInt("app_version_code", -1);
    return v == -1;
  }

  /**
   * @param context context
   */
  public static void setVersion(final Context context) {
    AppSettings.getInstance(context).putInt("app_version_code", NetworkUtils.getVersionCode(context));

  }

  /**
   * @param context context
   * @return needs migration
   */
  public static boolean needsMigrationV1(final Context context) {
    // Each migration is pending until its key holds the exact value written by the matching
    // markMigration method. A missing key reads as -1, so it is pending. These values must be
    // changed in pairs.
    final int value = AppSettings.getInstance(context).getInt("need_migration", -1);
    return value != 0;
  }

  /**
   * @param context context
   * @return needs migration
   */
  public static boolean needsMigrationV2(final Context context) {
    final int value = AppSettings.getInstance(context).getInt("need_migration2", -1);
    return value != 10;
  }

  /**
   * @param context context
   * @return needs migration
   */
  public static boolean needsMigrationV3(final Context context) {
    final int value = AppSettings.getInstance(context).getInt("need_migration3", -1);
    return value != 12;
  }

  /**
   * @param context context
   * @return needs migration
   */
  public static boolean needsMigrationV5(final Context context) {
    final int value = AppSettings.getInstance(context).getInt("need_migration5", -1);
    return value != 1812;
  }

  /**
   * @param context context
   */
  public static void markMigrationV3Done(final Context context) {
    AppSettings.getInstance(context).putInt("need_migration3", 12);
  }

  /**
   * @param context context
   */
  public static void markMigrationV5Done(final Context context) {
    AppSettings.getInstance(context).putInt("need_migration5", 1812);
  }

  /**
   * @param context context
   * @return needs migration
   */
  public static boolean needsMigrationV4(final Context context) {
    final int value = AppSettings.getInstance(context).getInt("need_migration4", -1);
    return value != 18;
  }

  /**
   * @param context context
   */
  public static void markMigrationV4Done(final Context context) {
    AppSettings.getInstance(context).putInt("need_migration4", 18);
  }

  /**
   * @param context context
   */
  public static void markMigrationV2Done(final Context context) {
    AppSettings.getInstance(context).putInt("need_migration2", 10);
  }

  /**
   * @param context context
   */
  public static void markMigrationV1Done(final Context context) {
    AppSettings.getInstance(context).putInt("need_migration", 0);
  }

  /**
   * @param context context
   */
  public static void markDbDone(final Context context) {
    AppSettings.getInstance(context).putInt("n_db_done", 105);
  }

  /**
   * @param context context
   * @return true
   */
  public static boolean isDbDone(final Context context) {
    // Must match the value written in markDbDone; any other value, including a missing key, means
    // not done.
    return AppSettings.getInstance(context).getInt("n_db_done", -1) == 105;
  }

  /**
   * @param userName userName
   * @param context context
   * @return stored map mode, or -1 on error
   */
  public static int getMapMode(final String userName, final Context context) {
    try {
      // A missing value gives 0 and an exception gives -1, so -1 signals a failed read rather than
      // a stored mode.
      return AppSettings.getInstance(context).getEncryptedInt("KY_MAP_MODE_WITH_USER_POI_ALWAYS_2" + userName, 0);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1;
    }
  }

  /**
   * Performs a getInt.
   *
   * @param key Key of the secured object.
   * @param defaultValue Default value
   * @return The decoded int.
   */
  public final int getEncryptedInt(final String key, final int defaultValue) {
    return this.prefs.b(key, defaultValue, true);
  }

  /**
   * @param userName userName
   * @param value value
   * @param context context
   */
  public static void setMapMode(final String userName, final int value, final Context context) {
    AppSettings.getInstance(context).putEncryptedInt("KY_MAP_MODE_WITH_USER_POI_ALWAYS_2" + userName, value);
  }

  /**
   * Performs a putInt.
   *
   * @param key Key to store the secured object.
   * @param value Value to store encrypted
   */
  public final void putEncryptedInt(final String key, final int value) {
    this.prefs.a(key, value, true);
  }

  /**
   * @param userName userName
   * @param context context
   * @return true if the stored mode is 1
   */
  public static boolean isAlwaysShowAccommodation(final String userName, final Context context) {
    try {
      // The mode is kept as an encrypted string and parsed here. The default "-1", or text that is
      // not a number, yields false. The three map checks each test their own value: 1 here, 2 and
      // 3 below.
      final int mode = Integer.valueOf(AppSettings.getInstance(context).getEncryptedString("KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION" + userName, "-1"));
      return mode == 1;
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * Performs a getString.
   *
   * @param key Key of the secured object.
   * @param defaultValue Default value
   * @return The decoded value.
   */
  public final String getEncryptedString(final String key, final String defaultValue) {
    return this.prefs.b(key, defaultValue, true);
  }

  /**
   * Performs a putString.
   *
   * @param key Key to store the secured object.
   * @param value Value to encode
   */
  public final void putEncryptedString(final String key, final String value) {
    this.prefs.a(key, value, true);
  }

  /**
   * @param userName userName
   * @param context context
   * @return true if the stored mode is 2
   */
  public static boolean isLocatePrivatePoi(final String userName, final Context context) {
    try {
      final int mode = Integer.valueOf(AppSettings.getInstance(context).getEncryptedString("KY_MAP_MODE_LOCATE_PRIVATE_POI" + userName, "-1"));
      return mode == 2;
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param userName userName
   * @param context context
   * @return true if the stored mode is 3
   */
  public static boolean isListPoiAroundMe(final String userName, final Context context) {
    try {
      final int mode = Integer.valueOf(AppSettings.getInstance(context).getEncryptedString("KY_LIST_POI_AROUND_ME" + userName, "-1"));
      return mode == 3;
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param endPoiId end point id
   * @param context context
   */
  public static void setEndPoiId(final int endPoiId, final Context context) {
    try {
      AppSettings.getInstance(context).removeKey("KEY_ROUTE_MODIFY_BY_USER");
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putInt("end_poi_id" + AppConfig.currentId, endPoiId);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * Removes a key from the preferences.
   *
   * @param key Key of the preference to remove.
   */
  public final void removeKey(final String key) {
    this.prefs.a(key, false);
  }

  /**
   * @param context application context
   * @return the end point of re-order route
   */
  public static int getEndPoiId(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getInt("end_poi_id" + AppConfig.currentId, 0);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1;
    }
  }

  /**
   * @param startPoiId start point id
   * @param context context
   */
  public static void setStartPoiId(final int startPoiId, final Context context) {
    try {
      AppSettings.getInstance(context).removeKey("KEY_ROUTE_MODIFY_BY_USER");
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putInt("start_poi_id" + AppConfig.currentId, startPoiId);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context application context
   * @return the start point of re-order route
   */
  public static int getStartPoiId(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getInt("start_poi_id" + AppConfig.currentId, 0);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1;
    }
  }

  /**
   * @param geoLoc geo location
   * @param context context
   */
  public static void setGeoLoc(final boolean geoLoc, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putBoolean("IS_GEO_LOC" + AppConfig.currentId, geoLoc);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context application context
   * @return true if is a geoloc start/end point, false if POI
   */
  public static boolean isGeoLoc(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getBoolean("IS_GEO_LOC" + AppConfig.currentId, false);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param streetEntity str
   * @param context context
   */
  public static void setStreetUserEntry(final int streetEntity, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putInt("street_user_entry" + AppConfig.currentId, streetEntity);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context context
   * @return stored street entry, or -1 on error
   */
  public static int getStreetUserEntry(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getInt("street_user_entry" + AppConfig.currentId, 0);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1;
    }
  }

  public static void setSecondBtnChecked(final boolean b, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putBoolean("is_second_btn_checked" + AppConfig.currentId, b);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context context
   * @return true if checked
   */
  public static boolean isSecondBtnChecked(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getBoolean("is_second_btn_checked" + AppConfig.currentId, false);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param context context
   * @return reset
   */
  public static boolean isResetGmap(final Context context) {
    try {
      return AppSettings.getInstance(context).getBoolean("RESET_GMAP", false);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param context context
   * @param b reset
   */
  public static void setResetGmap(final Context context, final boolean b) {
    try {
      AppSettings.getInstance(context).putBoolean("RESET_GMAP", b);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  public static void setMapMode2(final int mapMode, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putInt("com.velbevik.map.mode2" + AppConfig.currentId, mapMode);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  public static int getMapMode2(final Context context, final int defaultMapMode) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getInt("com.velbevik.map.mode2" + AppConfig.currentId, defaultMapMode);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return defaultMapMode;
    }
  }

  /**
   * @param currentDirection direction that is showing guide
   * @param g3 context
   */
  public static void setCurrentDirection(final int currentDirection, final Context g3) {
    try {
      final AppSettings inst = AppSettings.getInstance(g3);
      AppConfig.load(g3);
      inst.putInt("current_direction" + AppConfig.currentId, currentDirection);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context context
   * @return current direction
   */
  public static int getCurrentDirection(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getInt("current_direction" + AppConfig.currentId, 0);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1;
    }
  }

  /**
   * @param d start lat
   * @param context context
   */
  public static void setStartLat(final float d, final Context context) {
    try {
      // Changing a route endpoint always removes the route-modified flag first; setStartLon,
      // setStartPoiId and setEndPoiId do the same.
      AppSettings.getInstance(context).removeKey("KEY_ROUTE_MODIFY_BY_USER");
      final AppSettings inst = AppSettings.getInstance(context);
      // AppConfig.load runs before each read of AppConfig.currentId, so the key carries the
      // current id and each id keeps its own value.
      AppConfig.load(context);
      inst.putFloat("start_lat" + AppConfig.currentId, d);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context to clear
   */
  public static void clearStartLatLon(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      final String[] keys = new String[2];
      AppConfig.load(context);
      keys[0] = "start_lat" + AppConfig.currentId;
      AppConfig.load(context);
      keys[1] = "start_lon" + AppConfig.currentId;
      // removePrefs passes false as the first flag, while removeSecureKeys passes true, so keys
      // written through the encrypted setters should be removed with removeSecureKeys.
      inst.removePrefs(keys);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * Removes keys from the preferences.
   *
   * @param keys Keys to remove.
   */
  public final void removeKeys(final String... keys) {
    removePrefs(keys);
  }

  /**
   * Removes keys from the preferences.
   *
   * @param keys Keys to remove.
   */
  public final void removePrefs(final String... keys) {
    this.prefs.a(false, true, keys);
  }

  /**
   * @param context context
   * @return stored start latitude, or -1 on error
   */
  public static float getStartLat(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      // An absent value reads as -500, outside the latitude range, while an exception returns -1.
      // Callers can tell "never set" apart from "failed".
      return inst.getFloat("start_lat" + AppConfig.currentId, -500f);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1f;
    }
  }

  /**
   * @param d start lon
   * @param context context
   */
  public static void setStartLon(final float d, final Context context) {
    try {
      AppSettings.getInstance(context).removeKey("KEY_ROUTE_MODIFY_BY_USER");
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putFloat("start_lon" + AppConfig.currentId, d);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context context
   * @return stored start longitude, or -1 on error
   */
  public static float getStartLon(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getFloat("start_lon" + AppConfig.currentId, -500f);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1f;
    }
  }

  /**
   * @param latitude latitude
   * @param numbers key index
   * @param context context
   */
  public static void setLatitude(final double latitude, final int numbers, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putFloat("com.velbevik.osm.views.latitude" + numbers + AppConfig.currentId, (float) latitude);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param numbers number value
   * @param context context
   * @return stored latitude, or -1 on error
   */
  public static float getLatitude(final int numbers, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getFloat("com.velbevik.osm.views.latitude" + numbers + AppConfig.currentId, -500f);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1f;
    }
  }

  /**
   * @param longitude longitude
   * @param numbers key index
   * @param context context
   */
  public static void setLongitude(final double longitude, final int numbers, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putFloat("com.velbevik.osm.views.longitude" + numbers + AppConfig.currentId, (float) longitude);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  public static float getLongitude(final int numbers, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      return inst.getFloat("com.velbevik.osm.views.longitude" + numbers + AppConfig.currentId, -500f);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1f;
    }
  }

  /**
   * @param context context
   */
  public static void resetZoom(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      inst.putInt("com.velbevik.osm.views.zoom22" + AppConfig.currentId, -1);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * map zoom
   *
   * @param type 0,1
   * @param context app context
   * @return zoom enum
   */

  public static int getZoom(final int type, final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      AppConfig.load(context);
      // The key is the prefix plus type plus trip id, so getZoom(2, ...) reads
      // "com.velbevik.osm.views.zoom22" + id. That is the same key that resetZoom writes -1 to and
      // clearMapView removes.
      return inst.getInt("com.velbevik.osm.views.zoom2" + type + AppConfig.currentId, 0);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return -1;
    }
  }

  /**
   * @param context context
   */
  public static void clearMapView(final Context context) {
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      final String[] keys = new String[3];
      AppConfig.load(context);
      // Only the index-2 view keys are removed, i.e. the latitude, longitude and zoom keys built
      // with numbers = 2 and type = 2.
      keys[0] = "com.velbevik.osm.views.zoom22" + AppConfig.currentId;
      AppConfig.load(context);
      keys[1] = "com.velbevik.osm.views.latitude2" + AppConfig.currentId;
      AppConfig.load(context);
      keys[2] = "com.velbevik.osm.views.longitude2" + AppConfig.currentId;
      inst.removeKeys(keys);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context context
   * @return true if auto sync is on
   */
  public static boolean isAutoSync(final Context context) {
    try {
      return AppSettings.getInstance(context).getBoolean("PREF_AUTO_SYNC_JN", true);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param context context
   * @param value auto sync flag
   */
  public static void setAutoSync(final Context context, final boolean value) {
    try {
      AppSettings.getInstance(context).putBoolean("PREF_AUTO_SYNC_JN", value);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param context context
   * @return stored flag
   */
  public static boolean isFreeGuideV4(final Context context) {
    try {
      return AppSettings.getInstance(context).getBoolean("IS_FREE_GUIDE_V4", false);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
      return false;
    }
  }

  /**
   * @param context context
   * @param value flag to store
   */
  public static void setFreeGuideV4(final Context context, final boolean value) {
    try {
      AppSettings.getInstance(context).putBoolean("IS_FREE_GUIDE_V4", value);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param language language code
   * @param context context
   */
  static void setLanguage(final String language, final Context context) {
    try {
      // An empty code is ignored, and the current language stays in place.
      if (StringUtils2.isEmpty(language)) {
        return;
      }
      final AppSettings inst = AppSettings.getInstance(context);
      inst.applyLanguage(language, context);
      BaseInAppActivity.applyLocale(new Locale(language), context.getResources(), context.getApplicationContext().getResources(), false);
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param language language code
   * @param context context
   */
  public final void applyLanguage(final String language, final Context context) {
    // Both language keys are written together. The DebugLog date and time formats are cleared so
    // that formats built for the old locale are not reused, and the number formats are rebuilt
    // last from the new locale.
    putString("UFT_WEROIGER2", language);
    putString("langKey", language);
    locale = parseLocale(language);
    final DebugLog debugLog = DebugLog.getInstance(context);
    final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
    LanguageStore.setActiveLanguage(locale.getLanguage(), dbHelper);
    debugLog.dateFormat = null;
    debugLog.timeFormat = null;
    debugLog.dateTimeFormat = null;
    initFormats(locale);
  }

  /**
   * @param key Key to store the object.
   * @param value Value to store
   */
  public final void putString(final String key, final String value) {
    this.prefs.a(key, value, false);
  }

  /**
   * @param context context
   * @return language code
   */
  public static String getLanguageCode(final Context context) {
    // A locale with an empty language still yields "en".
    return StringUtils2.orDefault(AppSettings.getLocale(context).getLanguage(), "en");
  }

  /**
   * @param context context
   * @return current locale
   */
  public static Locale getLocale(final Context context) {
    // A missing or null cached locale, or any error reading it, falls back to English.
    Locale loc = null;
    try {
      final AppSettings inst = AppSettings.getInstance(context);
      loc = inst.locale;
      if (loc != null) {
        return loc;
      }
    } catch (final Exception e) {
      ErrorLogger.log(e, false);

    }
    try {
      loc = new Locale("en");
    } catch (final Exception e) {
      loc = new Locale("en");
    }
    return loc;
  }

  /**
   * @param context context
   * @param dbHelper database
   * @return group email if valid, else the default support address
   */
  public static String getSupportEmail(final Context context, final SqlDatabase dbHelper) {
    // The group contact email is used only when a database is given, a group is stored and the
    // address passes validation. Otherwise the fixed support address is returned.
    try {
      if (dbHelper != null) {
        if (AppSettings.getInstance(context).getUserInfo(context) != null) {
          final GroupInfo groupInfo = GroupInfo.loadCurrent(dbHelper);
          if (groupInfo != null) {
            final String email = groupInfo.email;
            if (NetworkUtils.isValidEmail(email)) {
              return email;
            }
          }
        }
      }
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
    return "support@agency.example";
  }

  /**
   * User data update.
   *
   * @param userName user personal name
   * @param context app context
   * @return success/failure
   */
  public static boolean setUserName(final String userName, final Context context) {
    final UserInfo ui = AppSettings.getInstance(context).getUserInfo(context);
    // The cached user is changed in place and saved at once; the method always returns true.
    ui.name = userName;
    AppSettings.getInstance(context).saveUserInfo(ui, context);
    return true;
  }

  /**
   * @param info user info
   * @param context app context
   * @return user info
   */
  public final UserInfo saveUserInfo(final UserInfo info, final Context context) {
    // The cache is replaced before the writes, so callers see the new object even if a write
    // throws part way through. String concatenation stores a null login or web page as the text
    // "null".
    this.userInfo = info;
    this.prefs.a("ZEMAIL", info.getEmail(context), true);
    this.prefs.b("ZIS_VALID_GROUPINFO", info.validGroupInfo, false);
    this.prefs.a("ZNAME", info.name, true);
    this.prefs.a("ZSECRETKEY", info.getSecretKey(context), true);
    this.prefs.a("ZPHONE", info.getPhone(context), true);
    // idShare is saved as a string because getUserInfo reads it back with Integer.valueOf.
    this.prefs.a("ZIDSHARE", "" + info.id, true);
    this.prefs.a("ZWEBAPPLOGIN", "" + info.webAppLogin, true);
    this.prefs.a("ZWEBAPPPASSWORD", info.getWebAppPassword(context), true);
    this.prefs.a("ZWEBPAGE", "" + info.webPage, true);
    this.prefs.a("fmane", info.getFirstName(context), true);
    this.prefs.a("lmane", info.getLastName(context), true);
    this.prefs.a("royalty", info.getRoyalty(context), true);
    this.prefs.a("toppoiname", info.getTopPoiName(context), true);
    this.prefs.a("toptenpoi", info.getTopTenPoi(context), true);

    // The result goes back through getUserInfo, which rebuilds the name from the first and last
    // names when info.name is empty.
    return this.getUserInfo(context);
  }

  /**
   * @param context context
   * @return user id or -1
   */
  public static int getUserId(final Context context) {
    // A user who was never saved reads the stored default "-1" as idShare.
    final UserInfo info = AppSettings.getInstance(context).getUserInfo(context);
    return info != null ? info.id : -1;
  }

  /**
   * @param context app context
   * @param dbHelper database
   */
  public static void setLanguageFromUser(final Context context, final SqlDatabase dbHelper) {

    String language = null;
    try {
      if (dbHelper != null) {
        final String pref = AppSettings.getLocale(context).getLanguage();
        // The locale language is normalized before the lookup. A missing database, an exception or
        // no supported match falls back to "en".
        language = LanguageStore.getSupportedLanguage(AppSettings.normalizeLanguage(pref), dbHelper);

      }
    } catch (final Exception e) {
      ErrorLogger.log(e, false);

    }
    if (StringUtils2.isEmpty(language)) {
      language = "en";
    }
    final AppSettings inst = AppSettings.getInstance(context);
    final String previous = inst.getString("UFT_WEROIGER2", "");
    // The chosen language becomes the cached locale before the keys are written, so getLocale
    // below already returns it.
    inst.locale = parseLocale(language);
    inst.initFormats(inst.locale);
    inst.putString("langKey", language);
    inst.putString("UFT_WEROIGER2", language);
    try {
      final String langCode = AppSettings.getLocale(context).getLanguage();
      if (!StringUtils2.isEmpty(langCode)) {
        if (!langCode.equalsIgnoreCase(previous)) {
          LanguageUpdateService.start(context);
        }
      }
    } catch (final Exception e) {
      ErrorLogger.log(e, false);
    }
  }

  /**
   * @param language language
   * @return language code String
   */
  public static String normalizeLanguage(final String language) {
    // Unlike parseLocale, which keeps the device locale, an empty or null code here gives "en".
    // Norwegian variants collapse to "no".
    if (language == null || language.length() <= 0) {
      return "en";
    }
    final boolean b = "nn".equalsIgnoreCase(language) || "nb_NO".equalsIgnoreCase(language) || "no".equalsIgnoreCase(language) || "nb".equalsIgnoreCase(language);
    if (b) {
      return "no";
    }
    return language;
  }

  /**
   * Performs a getString.
   *
   * @param key Key of the stored object.
   * @return The plain value.
   */
  public final String getPlainString(final String key) {
    return this.prefs.a(key);
  }

  /**
   * @param key Key of the stored object.
   * @return stored value
   */
  public final String getPlainValue(final String key) {
    return this.prefs.b(key);
  }

  /**
   * @param language language code
   * @return current locale
   */
  public final Locale setLocale(final String language) {
    putString("UFT_WEROIGER2", language);
    putString("langKey", language);

    // When the language already matches, the current locale is kept together with its country,
    // e.g. a no_NO locale stays no_NO for "no". Both keys are still rewritten.
    if (locale != null && locale.getLanguage().equalsIgnoreCase(language)) {
      return locale;
    }
    locale = parseLocale(language);
    return locale;
  }

  /**
   * Stores an encrypted boolean.
   *
   * @param key Key to store the secured object.
   * @param value Value to encode
   */
  public final void putSecureBoolean(final String key, final boolean value) {
    this.prefs.a(key, value, true);
  }

  /**
   * Reads an encrypted boolean.
   *
   * @param key Key of the secured object.
   * @return value.
   */
  public final boolean getSecureBoolean(final String key) {
    return this.prefs.c(key, false, true);
  }

  /**
   * @param key Key to look up.
   * @return true if contains
   */
  public final boolean hasKey(final String key) {
    // The key is checked exactly as given, with no change applied.
    return this.prefs.a.contains(key);
  }

  /**
   * @param key Key to store the preference.
   * @param value Value to store
   */
  public final void putLong(final String key, final long value) {
    this.prefs.a(key, value);
  }

  /**
   * @param key Key to retrieve.
   * @param defaultValue Default value if value is does not exist in the preferences.
   * @return The value.
   */
  public final long getLong(final String key, final long defaultValue) {
    return this.prefs.b(key, defaultValue);
  }

  /**
   * Removes encrypted keys from the preferences.
   *
   * @param keys Keys to remove.
   */
  public final void removeSecureKeys(final String... keys) {
    this.prefs.a(true, true, keys);
  }

  /**
   * Performs a commit.
   */
  public final void commit() {
    // As in logout, an editor is created on first use and reused, and apply then writes every
    // pending change.
    if (this.prefs.b == null) {
      this.prefs.b = this.prefs.a.edit();
    }
    this.prefs.b.apply();
  }

  /** Stores the map package of the current voyage (read back by AppConfig.load). */
  public static void setCurrentPackage(final Context context, final String packageUid) {
    AppSettings.getInstance(context).putString("KEY_CURRENT_PACKAGE_UID", packageUid);
  }

  /** The setting stored under a package name, null when none. */
  public static String getPackageSetting(final Context context, final String packageName) {
    return AppSettings.getInstance(context).getString(packageName, null);
  }

  /**
   * @return 3
   */
  public static int getCodeThree() {
    return 3;
  }

  /**
   * @return 4
   */
  public static int getCodeFour() {
    return 4;
  }

}
