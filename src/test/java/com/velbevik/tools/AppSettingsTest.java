package com.velbevik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.Map;

/** J4: the encrypted settings store, through AppSettings as the app's callers use it. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        restart();
    }

    /** A new AppSettings over the same preferences, as after the app is started again. */
    private AppSettings restart() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        return AppSettings.getInstance(context);
    }

    private Map<String, ?> stored() {
        return context.getSharedPreferences(context.getString(R.string.user_private_pref), Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void keepsPlainAndEncryptedValuesAndTheUserAcrossRestart() {
        AppSettings settings = AppSettings.getInstance(context);
        settings.putString("note", "plain text");
        settings.putInt("count", 7);
        settings.putBoolean("flag", true);
        settings.putFloat("ratio", 2.5f);
        settings.putLong("stamp", 1748000000000L);
        settings.putEncryptedString("secret", "Lisbon2025!");
        settings.putEncryptedInt("secretNumber", 4242);
        settings.putSecureBoolean("secretFlag", true);
        UserInfo user = new UserInfo();
        user.id = 101;
        user.setEmail("claire@example.com", context);
        user.setTopPoiName("tok-claire-101", context);
        user.setFirstName("Claire", context);
        user.setLastName("Martin", context);
        settings.saveUserInfo(user, context);

        AppSettings again = restart();
        assertNotSame(settings, again);
        assertEquals("plain text", again.getString("note", null));
        assertEquals(7, again.getInt("count", 0));
        assertTrue(again.getBoolean("flag", false));
        assertEquals(2.5f, again.getFloat("ratio", 0f), 0f);
        assertEquals(1748000000000L, again.getLong("stamp", 0L));
        assertEquals("Lisbon2025!", again.getEncryptedString("secret", null));
        assertEquals(4242, again.getEncryptedInt("secretNumber", 0));
        assertTrue(again.getSecureBoolean("secretFlag"));
        UserInfo read = again.getUserInfo(context);
        assertEquals("Claire Martin", read.name);
        assertEquals("claire@example.com", read.getEmail(context));
        assertEquals(101, AppSettings.getUserId(context));
        assertTrue(AppSettings.hasCredentials(context));

        // Encrypted values and the profile are not in the preference file as plain text.
        for (Object value : stored().values()) {
            String text = String.valueOf(value);
            assertFalse(text, text.contains("Lisbon2025") || text.contains("4242") || text.contains("claire")
                    || text.contains("tok-claire") || text.contains("Martin"));
        }
        assertEquals("plain text", stored().get("note"));
        String cipher = again.getPlainString("Lisbon2025!");
        assertEquals("Lisbon2025!", again.getPlainValue(cipher));
    }

    @Test
    public void removesPlainAndSecureKeysAndAnswersDefaults() {
        AppSettings settings = AppSettings.getInstance(context);
        settings.putString("a", "1");
        settings.putInt("b", 2);
        settings.putEncryptedString("c", "3");
        settings.putEncryptedString("d", "4");
        settings.removeKey("a");
        settings.removePrefs("b");
        settings.removeSecureKeys("c");
        assertFalse(settings.hasKey("a") || settings.hasKey("b") || settings.hasKey("c"));
        assertTrue(settings.hasKey("d"));
        assertEquals("none", settings.getString("a", "none"));
        assertEquals(-1, settings.getInt("b", -1));
        assertEquals("none", settings.getEncryptedString("c", "none"));
        // A plain value read as an encrypted one gives the default, not the stored text.
        settings.putString("e", "not encrypted");
        assertEquals("none", settings.getEncryptedString("e", "none"));
        assertFalse(restart().hasKey("c"));
    }

    @Test
    public void userWithoutCredentialsOrNamesFallsBack() {
        AppSettings settings = AppSettings.getInstance(context);
        assertFalse(AppSettings.hasCredentials(context));
        assertEquals(-1, AppSettings.getUserId(context));
        UserInfo user = new UserInfo();
        user.setEmail("claire@example.com", context);
        user.setTopPoiName("ab", context);
        user.setRoyalty("Atlantic Voyages", context);
        settings.saveUserInfo(user, context);
        // A token of two characters is not a credential; no first or last name gives the royalty.
        assertFalse(AppSettings.hasCredentials(context));
        assertEquals("Atlantic Voyages", restart().getUserInfo(context).name);
        AppSettings.setUserName("Claire", context);
        assertEquals("Claire", restart().getUserInfo(context).name);
    }

    @Test
    public void languageIsKeptAndNorwegianVariantsAreOne() {
        AppSettings settings = AppSettings.getInstance(context);
        assertEquals("de", settings.setLocale("de").getLanguage());
        assertEquals("de", AppSettings.getLanguageCode(context));
        assertEquals(Locale.GERMAN.getLanguage(), restart().locale.getLanguage());
        assertEquals(new Locale("no", "NO"), restart().setLocale("nb"));
        assertEquals(new Locale("no", "NO"), restart().locale);
        assertEquals("no", AppSettings.normalizeLanguage("nn"));
        assertEquals("en", AppSettings.normalizeLanguage(""));
        assertEquals("pt", AppSettings.normalizeLanguage("pt"));
    }

    @Test
    public void languageFromUserStartsTheLanguageUpdateOnlyWhenItChanges() {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        AppSettings.getInstance(context).setLocale("fr");
        // No guide offers French here, so the language falls back to English: a change.
        AppSettings.setLanguageFromUser(context, DatabaseHelper.getInstance(context));
        assertEquals("en", AppSettings.getLanguageCode(context));
        assertEquals("en", restart().getString("langKey", null));
        assertEquals(1, jobs.getAllPendingJobs().size());
        jobs.cancelAll();
        AppSettings.setLanguageFromUser(context, DatabaseHelper.getInstance(context));
        assertEquals(0, jobs.getAllPendingJobs().size());
    }

    @Test
    public void unitsFollowTheCountryUntilChosen() {
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertFalse(AppSettings.isMetricDistance(context));
            assertFalse(AppSettings.isCelsius(context));
            Locale.setDefault(Locale.FRANCE);
            assertTrue(AppSettings.isMetricDistance(context));
            assertTrue(AppSettings.isCelsius(context));
            AppSettings.getInstance(context).putBoolean("distance_unit_key", false);
            restart();
            assertFalse(AppSettings.isMetricDistance(context));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void migrationsAndVersionFlagsHoldUntilMarked() {
        assertTrue(AppSettings.isFirstRun(context));
        assertFalse(AppSettings.isVersionChanged(context));
        assertTrue(AppSettings.needsMigrationV1(context) && AppSettings.needsMigrationV2(context)
                && AppSettings.needsMigrationV3(context) && AppSettings.needsMigrationV4(context)
                && AppSettings.needsMigrationV5(context) && !AppSettings.isDbDone(context));
        AppSettings.markMigrationV1Done(context);
        AppSettings.markMigrationV2Done(context);
        AppSettings.markMigrationV3Done(context);
        AppSettings.markMigrationV4Done(context);
        AppSettings.markMigrationV5Done(context);
        AppSettings.markDbDone(context);
        AppSettings.setVersion(context);
        restart();
        assertFalse(AppSettings.needsMigrationV1(context) || AppSettings.needsMigrationV2(context)
                || AppSettings.needsMigrationV3(context) || AppSettings.needsMigrationV4(context)
                || AppSettings.needsMigrationV5(context) || !AppSettings.isDbDone(context));
        assertFalse(AppSettings.isFirstRun(context));
        assertFalse(AppSettings.isVersionChanged(context));
        AppSettings.getInstance(context).putInt("app_version_code", NetworkUtils.getVersionCode(context) + 1);
        assertTrue(AppSettings.isVersionChanged(context));
    }
}
