package com.velbevik.view.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;
import com.velbevik.view.fragment.travel.ActivityDetailsFragment;
import com.velbevik.view.fragment.travel.CarDetailsFragment;
import com.velbevik.view.fragment.travel.CruiseDetailsFragment;
import com.velbevik.view.fragment.travel.FlightDetailsFragment;
import com.velbevik.view.fragment.travel.PrivateFlightDetailsFragment;
import com.velbevik.view.fragment.travel.TransportDetailsFragment;
import com.velbevik.view.guide.GuideTestData;
import com.velbevik.view.web.WebDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J9: the voyage home's cards and how TravelNavigation routes their taps. */
@RunWith(RobolectricTestRunner.class)
public class GuideVoyageActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static List<String> titles(GuideVoyageActivity activity) {
        RecyclerView cards = activity.findViewById(R.id.recyclerViewList);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.titleTV)).getText().toString());
        }
        return titles;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVoyageCardsAndRoutesTheirTaps() {
        GuideVoyageActivity activity = TravelTestData.openVoyage("Lisbon and Porto");
        assertEquals(Arrays.asList("Plane", "Train", "Lisbon", "Porto"), titles(activity));

        TravelTestData.click(activity, "Plane");
        FlightDetailsFragment flight = TravelTestData.shown(activity, FlightDetailsFragment.class);
        assertTrue(text(flight, R.id.detailsTV).contains("Number: TP433"));
        flight.dismiss();

        // the satisfaction survey of the agency's group
        TravelTestData.click(activity, "Satisfaction survey");
        WebDialogFragment survey = TravelTestData.shown(activity, WebDialogFragment.class);
        assertEquals("https://survey.atlanticvoyages.example/5001", survey.requireArguments().getString("url"));
        survey.dismiss();

        // Lisbon's Info: the itinerary text its destination carries in the voyage
        TravelTestData.click(activity, "Info");
        WebDialogFragment info = TravelTestData.shown(activity, WebDialogFragment.class);
        assertTrue(info.requireArguments().getString("data").startsWith("<h3>Lisbon</h3><p>Day 1: Belem Tower"));
        info.dismiss();

        // "My trip" on the Lisbon card keeps the voyage main: a journal added from there belongs to it
        RecyclerView cards = activity.findViewById(R.id.recyclerViewList);
        cards.getChildAt(2).findViewById(R.id.myTripRL).performClick();
        TripTestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, TripTestData.count(DatabaseHelper.getInstance(activity), "SELECT count(*) FROM ZVOYAGE WHERE ZISMAIN=1 AND ZIDMTRIP=5001"));

        // the screens opened in the voyage home's place: Back reopens it
        for (Class<? extends Activity> screen : Arrays.asList(GuideActivity.class, GuideVoyageDocumentsActivity.class,
                MapViewActivity.class, GuideTripJournalMainActivity.class, GuideTripJournalActivity.class, TripActivity.class)) {
            Activity opened = Robolectric.buildActivity(screen).setup().get();
            opened.onBackPressed();
            assertEquals(GuideVoyageActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theMapOfADownloadedDestinationShowsItsGuidesPlaces() {
        GuideTestData.downloadLisbon(RuntimeEnvironment.getApplication());
        GuideVoyageActivity activity = TravelTestData.openVoyage("Lisbon and Porto");
        TravelTestData.click(activity, "Map");
        TripTestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // the places of the subjects shown on the map: sights and restaurants, not the hotel or the coupon
        View renderer = ((ViewGroup) map.findViewById(R.id.mapContainer)).getChildAt(0);
        TripTestData.await(() -> ((List<?>) ReflectionHelpers.getField(renderer, "markers")).size() == 5);
    }

    @Test
    public void eachTransportTypeOpensItsDetails() {
        GuideVoyageActivity activity = Robolectric.buildActivity(GuideVoyageActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Object[][] types = {{"Plane", FlightDetailsFragment.class}, {"Sea Plane", PrivateFlightDetailsFragment.class},
                {"Car", CarDetailsFragment.class}, {"cruise_type", CruiseDetailsFragment.class},
                {"meeting", ActivityDetailsFragment.class}, {"Train", TransportDetailsFragment.class},
                {"plane", TransportDetailsFragment.class}};
        for (Object[] type : types) {
            TravelNavigation.openTransportByType("{}", (String) type[0], 7101, fm, activity);
            fm.executePendingTransactions();
            assertEquals((String) type[0], type[1], fm.getFragments().get(fm.getFragments().size() - 1).getClass());
            fm.beginTransaction().remove(fm.getFragments().get(fm.getFragments().size() - 1)).commitNow();
        }
        TravelNavigation.openTransportByType("{}", null, 7101, fm, activity);
        fm.executePendingTransactions();
        assertTrue(fm.getFragments().isEmpty());
    }

    @Test
    public void storedItemsOpenByActivityTypeOrAsTheirPage() {
        GuideVoyageActivity activity = Robolectric.buildActivity(GuideVoyageActivity.class).setup().get();
        DatabaseHelper.getInstance(activity).execSQL("INSERT INTO ZDESTINATIONS (ZIDMTRIP, ZVOYAGEID, ZVISITS) VALUES (7301, 5001,"
                + " '{\"id\": 7301, \"transport_type\": \"Bus\", \"activities\": {\"activity_type\": \"restaurant\", \"name\": \"Dinner at Belcanto\"}}')");

        // an item with activities is typed by its activity type, not its transport type
        TravelNavigation.showTransportDetails(7301, activity.getSupportFragmentManager(), activity);
        ActivityDetailsFragment details = TravelTestData.shown(activity, ActivityDetailsFragment.class);
        assertEquals("Dinner at Belcanto", text(details, R.id.titleTV));
        details.dismiss();

        // the trip card: the item's page (HTML), titled with the item's title
        TravelNavigation.showTripCard(activity, 5001, 7301);
        WebDialogFragment card = TravelTestData.shown(activity, WebDialogFragment.class);
        assertEquals("Dinner at Belcanto", card.requireArguments().getString("title"));
        assertTrue(card.requireArguments().getString("data").contains("<b>Name</b>: Dinner at Belcanto"));
        assertNull(card.requireArguments().getString("url"));
        TripTestData.await(() -> true);
    }
}
