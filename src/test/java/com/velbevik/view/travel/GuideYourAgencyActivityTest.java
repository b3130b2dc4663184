package com.velbevik.view.travel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.web.WebDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: the agency of the user's group (contact rows, description) and the about-your-trip page. */
@RunWith(RobolectricTestRunner.class)
public class GuideYourAgencyActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void agencyContactRowsDialMailAndOpenTheSite() {
        TravelTestData.logIn();
        // a number with its national prefix in parentheses is dialed without it
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .execSQL("UPDATE ZGROUPINFO SET ZPHONE='+33 (0)1 40 00 00 00', ZTWPAGE=NULL WHERE ZGROUPID=77");
        GuideYourAgencyActivity activity = Robolectric.buildActivity(GuideYourAgencyActivity.class).setup().get();
        TripTestData.await(() -> text(activity, R.id.titleTV).length() > 0);
        assertEquals("Atlantic Voyages", text(activity, R.id.titleTV));
        assertEquals("12 rue de Rivoli, Paris, 75004, France", text(activity, R.id.addressTV));
        assertEquals(View.GONE, activity.findViewById(R.id.twitterITV).getVisibility());

        activity.findViewById(R.id.phoneITV).performClick();
        assertEquals("tel:+33140000000", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.mailITV).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:contact@atlanticvoyages.example", mail.getDataString());
        activity.findViewById(R.id.websiteITV).performClick();
        WebDialogFragment site = TravelTestData.shown(activity, WebDialogFragment.class);
        assertEquals("https://www.atlanticvoyages.example", site.requireArguments().getString("url"));
    }

    @Test
    public void aboutYourTripShowsTheGivenText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideAboutYourVoyageActivity.class)
                .putExtra("KY_TEXT", "Ten days between Lisbon and Porto.");
        GuideAboutYourVoyageActivity activity = Robolectric.buildActivity(GuideAboutYourVoyageActivity.class, intent).setup().get();
        assertEquals("Ten days between Lisbon and Porto.", text(activity, R.id.descriptionTV));
    }
}
