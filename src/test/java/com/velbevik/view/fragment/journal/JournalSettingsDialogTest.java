package com.velbevik.view.fragment.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.globaltravel.app.R;
import com.velbevik.StartDriver;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.SettingsSyncService;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDriver.RecordingJobScheduler.class)
public class JournalSettingsDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;
    private GuideTripJournalActivity activity;
    private View view;

    @Before
    public void setUp() {
        StartDriver.RecordingJobScheduler.WORK.clear();
        db = DatabaseHelper.getInstance(app);
        db.execSQL("INSERT INTO ZJOURNAL (ZIDLOCAL, ZIDSHARE, ZNAME, ZPRIVACY, ZVOYAGEID, ZUSERID, ZISCURRENT)"
                + " VALUES ('j-1', 9001, 'Lisbon', 0, 5001, 101, 1), ('j-2', NULL, 'Weekend in Sintra', 0, -1, 101, 0)");
        activity = Robolectric.buildActivity(GuideTripJournalActivity.class).setup().get();
        activity.findViewById(R.id.settingsBtn).performClick();
        TripTestData.await(() -> dialog() != null && dialog().getView() != null
                && dialog().getView().findViewById(R.id.tripJournalPrivacyRG).getVisibility() == View.VISIBLE);
        view = dialog().getView();
    }

    private JournalSettingsDialog dialog() {
        return (JournalSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag(JournalSettingsDialog.class.toString());
    }

    @Test
    public void editsGoToTheJournalAndBackSyncsTheSettings() {
        assertEquals("Lisbon", ((EditText) view.findViewById(R.id.yourTripNameET)).getText().toString());
        ((EditText) view.findViewById(R.id.yourTripNameET)).setText("Lisbon and Porto");
        view.findViewById(R.id.privateJournalRB).performClick();
        view.findViewById(R.id.autoSyncJournalSB).performClick();
        TripTestData.await(() -> TripTestData.count(db, "SELECT ZPRIVACY FROM ZJOURNAL WHERE ZIDLOCAL='j-1'") == 2);

        assertEquals(1, TripTestData.count(db, "SELECT count(*) FROM ZJOURNAL WHERE ZNAME='Lisbon and Porto' AND ZCHANGED=1"));
        assertFalse(AppSettings.isAutoSync(app)); // on by default, switched off
        view.findViewById(R.id.backBtn).performClick();
        TripTestData.await(() -> StartDriver.RecordingJobScheduler.WORK.stream()
                .anyMatch(w -> SettingsSyncService.class.getName().equals(((android.content.Intent) w[1]).getComponent().getClassName())));
        // the journal screen shows the new name
        TripTestData.await(() -> "Lisbon and Porto".equals(((android.widget.TextView) activity.findViewById(R.id.titleTV)).getText().toString()));
    }

    @Test
    public void deletingTheJournalLeadsToTheJournalsPage() {
        view.findViewById(R.id.deleteBtn).performClick();
        dialog().getChildFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripTestData.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(GuideTripJournalMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TripTestData.count(db, "SELECT ZDELETED FROM ZJOURNAL WHERE ZIDLOCAL='j-1'"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherJournalChosenFromTheListBecomesTheTitle() {
        view.findViewById(R.id.journalsListBtn).performClick();
        dialog().getChildFragmentManager().executePendingTransactions();
        JournalListDialog list = (JournalListDialog) dialog().getChildFragmentManager().getFragments().get(0);
        list.getChildFragmentManager().executePendingTransactions();
        androidx.recyclerview.widget.RecyclerView rows = list.getView() != null ? list.getView().findViewById(R.id.recyclerViewList)
                : list.getDialog().findViewById(R.id.recyclerViewList);
        TripTestData.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        TripTestData.await(() -> "Weekend in Sintra".equals(((android.widget.TextView) activity.findViewById(R.id.titleTV)).getText().toString()));
        TripTestData.await(() -> dialog() == null);
    }
}
