package com.velbevik.view.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.guide.GuideTestData;
import com.velbevik.view.trip.TripActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J43: the trip map shows the day's visits as cards and markers; a card's options delete the visit. */
@RunWith(RobolectricTestRunner.class)
public class TripMapActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private DatabaseHelper db;
    private TripMapActivity activity;
    private BannerGallery gallery;

    @Before
    public void openMap() {
        db = TripTestData.download();
        activity = Robolectric.buildActivity(TripMapActivity.class).setup().get();
        gallery = activity.findViewById(R.id.horzListView1);
        TripTestData.await(() -> markers().size() == 4);
    }

    private List<?> markers() {
        GoogleMtripMap map = (GoogleMtripMap) activity.mapFragment.map;
        return ReflectionHelpers.getField(map, "markers");
    }

    private View card(int position) {
        gallery.setCurrentItem(position, false);
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1080, 300);
        return gallery.findViewWithTag(position);
    }

    private String text(View card, int id) {
        TextView view = card.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Taps the card, picks an option (1 Map, 2 Delete) and returns the dialog it opens. */
    private AlertDialog option(int position, int item) {
        card(position).performClick();
        TripTestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TripTestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != options);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dayVisitsShownAndDeletedAfterConfirmation() {
        assertEquals(4, gallery.getCount());
        assertEquals("Sao Jorge Castle", text(card(0), R.id.poiTitleTV));

        // a tap on the second card saves the selection and shows its options; Delete asks first
        AlertDialog confirm = option(1, 2);
        // the selection was saved: the card's period is the trip's current one
        assertEquals(2, TripTestData.count(db, "SELECT zcurrentperiod FROM ztrip WHERE z_pk=1"));
        assertEquals(activity.getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripTestData.await(() -> gallery.getCount() == 3);

        assertEquals(activity.getString(R.string.Removed_from_your_itinerary),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.messageTV)).getText().toString());
        assertEquals(0, TripTestData.count(db, "SELECT count(*) FROM zvisit WHERE z_pk=12"));
        assertEquals(3, markers().size());

        // a card's Visits option: the places of its subject
        card(0).performClick();
        TripTestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TripTestData.await(() -> GuideTestData.find(ListFragmentLauncher.class, activity.getSupportFragmentManager()) != null);
        TripTestData.await(() -> GuideTestData.places(GuideTestData.find(ListFragmentLauncher.class, activity.getSupportFragmentManager()))
                .equals("Belem Tower|Sao Jorge Castle|Se Cathedral|Calouste Gulbenkian Museum|"));

        // the list button opens the trip as a list
        activity.findViewById(R.id.listBtn).performClick();
        assertEquals(TripActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A card's Map option offers the download; OK downloads the main voyage's guides (action 232). */
    @Test
    public void mapOptionDownloadsTheVoyageGuides() {
        option(1, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripTestData.await(() -> true);
        assertEquals(232, shadowOf(activity.getApplication()).getNextStartedService().getIntExtra("action", 0));
    }

    @Test
    public void walkingTimeShownOnlyUpToAnHour() {
        // Se Cathedral is about 6 minutes from the castle, Belem Tower about 90 from the cathedral
        assertEquals("5 min", text(card(1), R.id.poiTimeTV));
        assertEquals(null, text(card(2), R.id.poiTimeTV));
        // the first card has no card before it
        assertEquals(null, text(card(0), R.id.poiTimeTV));
    }

    @Test
    public void cancelledDeleteKeepsTheVisit() {
        option(0, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TripTestData.await(() -> true);
        assertEquals(4, gallery.getCount());
        assertEquals(4, TripTestData.count(db, "SELECT count(*) FROM zvisit WHERE zdaynumber=1"));
    }
}
