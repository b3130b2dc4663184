package com.velbevik.view.fragment.trip;

import static com.velbevik.view.guide.GuideTestData.find;
import static com.velbevik.view.guide.GuideTestData.places;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.trip.TripActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** J44: the trip's day itinerary in TripActivity and what its rows do. */
@RunWith(RobolectricTestRunner.class)
public class TripVisitListFragmentTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private DatabaseHelper db;
    private TripActivity activity;
    private RecyclerView list;

    @Before
    public void seed() {
        db = TripTestData.download();
    }

    private void open() {
        activity = Robolectric.buildActivity(TripActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerViewList);
        TripTestData.await(() -> rows().size() == 5);
    }

    /** The rows on screen: period name, or place name (free text: its text). */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        if (list == null || list.getAdapter() == null) return rows;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.titleTV);
            if (t == null) t = row.findViewById(R.id.textTV);
            if (t == null) t = (TextView) row;
            rows.add(t.getText().toString());
        }
        return rows;
    }

    private View row(int position) {
        rows();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int order(int visitId) {
        return TripTestData.count(db, "SELECT zorderinperiod FROM zvisit WHERE z_pk=" + visitId);
    }

    @Test
    public void dayItineraryShownAndVisitMoved() {
        open();
        assertEquals("[Morning, Sao Jorge Castle, Se Cathedral, Afternoon, Belem Tower]", rows().toString());
        assertEquals("09:30 AM - 11:00 AM", ((TextView) row(1).findViewById(R.id.timeTV)).getText().toString());
        // no agency group that reviews activities: no review
        assertNotEquals(View.VISIBLE, row(1).findViewById(R.id.reviewBtn).getVisibility());
        // walking time from the place before, up to an hour
        assertEquals("5 min", ((TextView) row(2).findViewById(R.id.distanceTV)).getText().toString());
        // Belem Tower is more than an hour's walk away
        assertNotEquals(View.VISIBLE, row(4).findViewById(R.id.distanceTV).getVisibility());
        // the hotel stands above the list as the day's accommodation
        assertEquals("Avenida Palace", ((TextView) activity.findViewById(R.id.accommodationLL).findViewById(R.id.titleTV)).getText());

        row(1).findViewById(R.id.downBtn).performClick();
        TripTestData.await(() -> rows().get(1).equals("Se Cathedral"));
        assertEquals("[Morning, Se Cathedral, Sao Jorge Castle, Afternoon, Belem Tower]", rows().toString());
        assertEquals(2, order(11));

        // the next day
        activity.findViewById(R.id.nextBtn).performClick();
        TripTestData.await(() -> rows().size() == 2);
        assertEquals("[Morning, Belem Tower]", rows().toString());
    }

    @Test
    public void firstVisitCannotMoveEarlier() {
        open();
        row(1).findViewById(R.id.upBtn).performClick();
        TripTestData.await(() -> true);
        assertEquals(1, order(11));
        assertEquals("Sao Jorge Castle", rows().get(1));
    }

    @Test
    public void noteButtonAddsAFreeText() {
        open();
        row(1).findViewById(R.id.noteBtn).performClick();
        TripTestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Lunch at Time Out Market");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripTestData.await(() -> rows().size() == 6);
        // last of the morning
        assertEquals("Lunch at Time Out Market", rows().get(3));
    }

    @Test
    public void addButtonPicksAPlaceOfTheGuide() {
        open();
        activity.findViewById(R.id.addBtn).performClick();
        TripTestData.await(() -> find(ListFragmentLauncher.class, activity.getSupportFragmentManager()) != null);
        ListFragmentLauncher picker = find(ListFragmentLauncher.class, activity.getSupportFragmentManager());
        TripTestData.await(() -> places(picker).equals("Belem Tower|Sao Jorge Castle|Se Cathedral|Calouste Gulbenkian Museum|Pasteis de Belem|"
                + "Avenida Palace|10% off the Tram 28 tour|"));
        ((ListView) picker.requireView()).performItemClick(null, 5, 5);
        // last of the morning
        TripTestData.await(() -> rows().size() == 6);
        assertEquals("Avenida Palace", rows().get(3));
    }

    @Test
    public void optionsDeleteTheVisitOrOpenTheAccommodation() {
        open();
        row(2).performClick();
        TripTestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TripTestData.await(() -> rows().size() == 4);
        assertEquals("[Morning, Sao Jorge Castle, Afternoon, Belem Tower]", rows().toString());
        assertEquals(0, TripTestData.count(db, "SELECT count(*) FROM zvisit WHERE z_pk=12"));

        row(1).performClick();
        TripTestData.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        TripTestData.await(() -> true);
        assertEquals(GuideBrowserListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewableVisitIsReviewed() {
        db.execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZISMAIN, ZGROUPID) VALUES (5001, 1, 77)");
        db.execSQL("INSERT INTO ZGROUPINFO (ZGROUPID, ZHAS_REVIEW_ACTIVITIES) VALUES (77, 1)");
        db.execSQL("UPDATE ZPOI SET ZIDSHARE=7045 WHERE ZIDMTRIP=880045");
        open();
        View review = row(1).findViewById(R.id.reviewBtn);
        assertEquals(View.VISIBLE, review.getVisibility());
        review.performClick();
        TripTestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripTestData.await(() -> TripTestData.count(db, "SELECT count(*) FROM ZUSERREVIEW WHERE ZPOIIDSHARE=7045") == 1);
    }
}
