package com.velbevik.view.fragment.setting;

import static com.velbevik.view.fragment.setting.MoreMenuDialogFragmentTest.openMenu;
import static com.velbevik.view.fragment.setting.MoreMenuDialogFragmentTest.settle;
import static com.velbevik.view.fragment.setting.MoreMenuDialogFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.travel.GuideLoadVoyageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37: general settings, opened from the More menu's Settings item. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;
    private MoreMenuDialogFragment menu;
    private GeneralSettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BackendRule.loginClaire();
        // the app package holds the languages and currencies offered
        assertTrue(DaoManager.from(app).downloadPackage(new String[]{"en"}, "global_travel_app", true, null,
                false, false, false, false, null, null, new double[]{0, 1}));
    }

    /** The settings as the More menu's Settings item opens them (again, on the same voyage list). */
    private void openSettings() throws Exception {
        if (menu == null) {
            menu = openMenu(Robolectric.buildActivity(GuideLoadVoyageActivity.class).setup().get());
        }
        RecyclerView list = menu.requireView().findViewById(R.id.recyclerViewList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.getChildAt(0).performClick();
        settle();
        settings = (GeneralSettingsFragment) menu.getChildFragmentManager()
                .findFragmentByTag(SettingsContainerFragment.class.toString()).getChildFragmentManager()
                .findFragmentByTag(GeneralSettingsFragment.class.toString());
    }

    private void click(int id) throws InterruptedException {
        settings.requireView().findViewById(id).performClick();
        settle();
    }

    private void tap(int id) {
        View v = settings.requireView().findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void unitCurrencyAndLanguageAreStored() throws Exception {
        openSettings();
        AppSettings prefs = AppSettings.getInstance(app);
        // currencies by code: EUR, GBP, USD; the home currency (the locale's) is shown first
        assertEquals("USD($)", text(settings, R.id.homeCurrencyTV));
        click(R.id.previousHomeCurrencyBtn);
        assertEquals("GBP(£)", text(settings, R.id.homeCurrencyTV));
        assertEquals("GBP", prefs.getString("currencyKey", null));

        tap(R.id.firstTB);
        assertTrue(prefs.getBoolean("distance_unit_key", false));
        tap(R.id.secondTB);
        assertFalse(prefs.getBoolean("distance_unit_key", true));

        // background location is explained first; "Later" leaves it off
        click(R.id.bkgLocationSwitchBtn);
        DialogFragment notice = (DialogFragment) settings.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(((CompoundButton) settings.requireView().findViewById(R.id.bkgLocationSwitchBtn)).isChecked());

        assertEquals("English", text(settings, R.id.languageTV));
        click(R.id.nextLanguageBtn);
        assertEquals("fr", AppSettings.getLocale(app).getLanguage());
    }

    @Test
    public void ninthTapOnHomeCurrencySendsAReportAtMostFourTimes() throws Exception {
        openSettings();
        for (int report = 1; report <= 5; report++) {
            for (int i = 0; i < 9; i++) {
                settings.requireView().findViewById(R.id.homeCurrencyTitleTV).performClick();
            }
            settle();
            Intent mail = shadowOf(app).getNextStartedActivity();
            if (report <= 4) {
                assertEquals("support@agency.example", mail.getData().getSchemeSpecificPart());
            } else {
                assertNull(mail);
            }
        }
        assertEquals(4, AppSettings.getInstance(app).getInt("userErrorRequest", 0));
    }

    @Test
    public void trackingIsOfferedDuringATripThatAllowsIt() throws Exception {
        // the seed trip ended long ago
        openSettings();
        assertEquals(View.GONE, settings.requireView().findViewById(R.id.trackingLL).getVisibility());

        // the voyage list has stored the voyages: the one opened goes on and allows tracking
        String json = "{\"manage_allow_travellers_tracking\": true, \"prompt_travellers_before_tracking_gps\": true}";
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE ZVOYAGE SET ZISMAIN=1, ZENDDATE=?, ZJSON=? WHERE ZIDMTRIP=5001",
                new Object[]{System.currentTimeMillis() + 86_400_000L, json});
        openSettings();
        assertEquals(View.VISIBLE, settings.requireView().findViewById(R.id.trackingLL).getVisibility());
        click(R.id.trackSwitchBtn);
        AppSettings prefs = AppSettings.getInstance(app);
        assertEquals(3, prefs.getInt("UTA", -1));
        assertTrue(prefs.getBoolean("HAS_TRACKING_ACTIVED", false));
        click(R.id.trackSwitchBtn);
        assertEquals(2, prefs.getInt("UTA", -1));
    }
}
