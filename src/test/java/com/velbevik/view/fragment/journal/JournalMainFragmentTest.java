package com.velbevik.view.fragment.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JournalMainFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;
    private GuideTripJournalMainActivity activity;

    @Before
    public void setUp() {
        db = DatabaseHelper.getInstance(app);
        db.execSQL("INSERT INTO ZJOURNAL (ZIDLOCAL, ZIDSHARE, ZNAME, ZPRIVACY, ZVOYAGEID, ZUSERID, ZISCURRENT)"
                + " VALUES ('j-1', 9001, 'Lisbon', 0, 5001, 101, 1), ('j-2', NULL, 'Weekend in Sintra', 0, -1, 101, 0)");
        activity = Robolectric.buildActivity(GuideTripJournalMainActivity.class).setup().get();
        TripTestData.await(() -> rows() == 2);
    }

    private int rows() {
        RecyclerView list = activity.findViewById(R.id.recyclerViewList);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void choosingAJournalMakesItCurrentAndOpensIt() {
        row(1).performClick(); // Weekend in Sintra
        TripTestData.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(GuideTripJournalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TripTestData.count(db, "SELECT ZISCURRENT FROM ZJOURNAL WHERE ZIDLOCAL='j-2'"));
        assertEquals(0, TripTestData.count(db, "SELECT ZISCURRENT FROM ZJOURNAL WHERE ZIDLOCAL='j-1'"));
    }

    @Test
    public void inEditModeTheCurrentJournalIsDeletedAndATapOnlyLeavesEditMode() {
        TextView edit = activity.findViewById(R.id.editBtn);
        edit.performClick();
        View current = row(0);
        assertEquals(View.VISIBLE, current.findViewById(R.id.deleteBtn).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.deleteBtn).getVisibility());

        current.findViewById(R.id.deleteBtn).performClick();
        TripTestData.await(() -> rows() == 1);
        // synced on the server: kept, flagged, until the server confirms
        assertEquals(1, TripTestData.count(db, "SELECT ZDELETED FROM ZJOURNAL WHERE ZIDLOCAL='j-1'"));

        row(0).performClick();
        assertEquals(activity.getString(R.string.edit_icon), edit.getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void addMakesANewCurrentJournal() {
        activity.findViewById(R.id.addJournalBtn).performClick();
        TripTestData.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(1, TripTestData.count(db, "SELECT ZISCURRENT FROM ZJOURNAL WHERE ZNAME='" + activity.getString(R.string.New_journal) + "'"));
        // a second add makes another one
        activity.findViewById(R.id.addJournalBtn).performClick();
        TripTestData.await(() -> TripTestData.count(db, "SELECT count(*) FROM ZJOURNAL WHERE ZNAME='" + activity.getString(R.string.New_journal) + "'") == 2);
    }

    @Test
    public void pullAppliesTheServerJournalSettings() {
        BackendRule.loginClaire();
        SwipeRefreshLayout pull = activity.findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();

        TripTestData.await(() -> "Portugal with friends".equals(((TextView) row(0).findViewById(R.id.titleTV)).getText().toString()));
        assertEquals(1, TripTestData.count(db, "SELECT ZPRIVACY FROM ZJOURNAL WHERE ZIDLOCAL='j-1'"));
    }
}
