package com.velbevik.view.guide.adapter;

import static com.velbevik.view.guide.GuideTestData.find;
import static com.velbevik.view.guide.GuideTestData.openGuide;
import static com.velbevik.view.guide.GuideTestData.row;
import static com.velbevik.view.guide.GuideTestData.settle;
import static com.velbevik.view.guide.GuideTestData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.dialog.LocationDisabledDialog;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.guide.GuideTestData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J40: the currency converter and the country info rows of the guide screen. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyHolderTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GuideTestData.downloadLisbon(app);
    }

    @Test
    public void infoRowsShowTheCountryAndEmergencyNumbersDial() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GuideActivity guide = openGuide();
        assertEquals("e|Electricity|230 V|50 Hz|C|F|", texts(row(guide, "Electricity")));
        assertTrue(texts(row(guide, "Drinking water")).endsWith("Tap water is safe to drink.|"));
        assertTrue(texts(row(guide, "Vaccinations")).endsWith("Hepatitis A (recommended)|"));
        assertTrue(texts(row(guide, "Weather")).contains("Mon  16° / 24°  Sunny|"));

        row(guide, "Emergency numbers").findViewById(R.id.policeLL).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());

        // the location alerts row: its switch shows the device's location, off here, and a tap says so
        View alerts = row(guide, "Nearby alerts");
        assertFalse(((CompoundButton) alerts.findViewById(R.id.activeSB)).isChecked());
        alerts.performClick();
        settle();
        assertNotNull(find(LocationDisabledDialog.class, guide.getSupportFragmentManager()));
    }

    @Test
    public void converterWorksBothWaysAndKeepsTheLastAmount() throws Exception {
        // Lisbon's euro (0.92 to the dollar) in the first field, the home dollar in the second
        View converter = row(openGuide(), "Currency converter");
        EditText euros = converter.findViewById(R.id.localeCurrencyEditText);
        EditText dollars = converter.findViewById(R.id.guideCurrencyEditText);
        assertEquals("1|€|1.09|$|", texts(converter).substring(texts(converter).indexOf("1|")));

        dollars.setText("100");
        assertEquals("92", euros.getText().toString());
        euros.setText("46");
        assertEquals("50", dollars.getText().toString());
        assertEquals("46", AppSettings.getInstance(app).getString("KEY_LOCALE_RATE", ""));
        assertEquals("", AppSettings.getInstance(app).getString("KEY_GUIDE_RATE", ""));

        // the next visit starts from the amount typed last, in either field
        dollars.setText("10");
        View again = row(openGuide(), "Currency converter");
        assertEquals("10", ((EditText) again.findViewById(R.id.guideCurrencyEditText)).getText().toString());
        assertEquals("9.2", ((EditText) again.findViewById(R.id.localeCurrencyEditText)).getText().toString());
    }
}
