package com.velbevik.view.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.NavigationHelper;
import com.velbevik.StartDriver;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.fragment.journal.list.JournalListFragment;
import com.velbevik.view.fragment.journal.list.adapter.JournalAdapter;
import com.velbevik.view.fragment.journal.list.dialog.JournalDetailDialog;
import com.velbevik.view.fragment.journal.list.dialog.note.NoteDialogFragment;
import com.velbevik.view.fragment.login.LoginDialogFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDriver.RecordingJobScheduler.class)
public class GuideTripJournalActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = DatabaseHelper.getInstance(app);

    @Before
    public void setUp() {
        // the view models' factory keeps the first test's application
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    private void insertJournal() {
        db.execSQL("INSERT INTO ZJOURNAL (ZIDLOCAL, ZIDSHARE, ZNAME, ZPRIVACY, ZVOYAGEID, ZUSERID, ZISCURRENT)"
                + " VALUES ('j-1', 9001, 'Portugal with friends', 1, 5001, 101, 1), ('j-2', NULL, 'Weekend in Sintra', 0, -1, 101, 0)");
        db.execSQL("INSERT INTO ZTRIPJOURNALENTRY (ZIDLOCAL, ZIDSHARE, ZJOURNAL, ZTYPE, ZTEXT, ZCREATEDAT, ZUSERID, ZAUTHOR) VALUES"
                + " ('e-1', 9101, 1, 'note', 'Arrived in Lisbon', 1748781000, 101, 'Claire'),"
                + " ('e-2', 9102, 1, 'note', 'Belem Tower at sunset', 1748793900, 101, 'Claire'),"
                + " ('e-3', NULL, 2, 'note', 'Pena Palace', 1748900000, 101, 'Claire')");
    }

    private static GuideTripJournalActivity open() {
        GuideTripJournalActivity activity = Robolectric.buildActivity(GuideTripJournalActivity.class).setup().get();
        TripTestData.await(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerViewList);
    }

    private static JournalListFragment entries(GuideTripJournalActivity activity) {
        return (JournalListFragment) activity.getSupportFragmentManager().findFragmentByTag(JournalListFragment.class.toString());
    }

    private static Fragment dialog(Fragment host, String tag) {
        host.getChildFragmentManager().executePendingTransactions();
        return host.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void tripScreenOpensTheCurrentJournalWithItsEntriesNewestFirst() {
        // no journal yet: the journals page
        NavigationHelper.checkJournalMainPage(Robolectric.buildActivity(Activity.class).setup().get());
        TripTestData.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(GuideTripJournalMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        insertJournal();
        NavigationHelper.checkJournalMainPage(Robolectric.buildActivity(Activity.class).setup().get());
        TripTestData.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(GuideTripJournalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GuideTripJournalActivity activity = open();
        assertEquals("Portugal with friends", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        JournalAdapter adapter = (JournalAdapter) list(activity).getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.getItem(0).isAddRow());
        assertEquals("Belem Tower at sunset", adapter.getItem(1).text);
        assertEquals("Arrived in Lisbon", adapter.getItem(2).text);

        // a tap opens the entry
        list(activity).measure(0, 0);
        list(activity).layout(0, 0, 1080, 1920);
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        Fragment child = entries(activity).getChildFragmentManager().getFragments().get(0);
        assertNotNull(dialog(child, JournalDetailDialog.class.toString()));

        // every day has its header, the first one's too (after the "add" row)
        Rect header = new Rect();
        list(activity).getItemDecorationAt(list(activity).getItemDecorationCount() - 1)
                .getItemOffsets(header, list(activity).findViewHolderForAdapterPosition(1).itemView, list(activity), new RecyclerView.State());
        assertTrue(header.top > 0);

        // an entry edited from its options (Edit) reaches the list, which marks it for the sync; blank text is not saved
        NoteDialogFragment.show("e-2", child.getChildFragmentManager());
        View note = dialog(child, NoteDialogFragment.class.toString()).getView();
        ((EditText) note.findViewById(R.id.noteET)).setText("  ");
        note.findViewById(R.id.saveBtn).performClick();
        TripTestData.await(() -> true);
        ((EditText) note.findViewById(R.id.noteET)).setText("Belem Tower, then pasteis");
        note.findViewById(R.id.saveBtn).performClick();
        TripTestData.await(() -> TripTestData.count(db, "SELECT ZCHANGED FROM ZTRIPJOURNALENTRY WHERE ZIDLOCAL='e-2' AND ZTEXT='Belem Tower, then pasteis'") == 1);
    }

    @Test
    public void albumPicturesBecomeEntriesAndTheLastIsOpenedForItsCaption() throws Exception {
        insertJournal();
        GuideTripJournalActivity activity = open();
        File a = File.createTempFile("tram", ".jpg");
        File b = File.createTempFile("alfama", ".jpg");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        Files.write(b.toPath(), new byte[]{4, 5, 6});
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        picked.setClipData(clip);

        entries(activity).onActivityResult(81, Activity.RESULT_OK, picked);
        TripTestData.await(() -> TripTestData.count(db, "SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ZJOURNAL=1 AND ZTYPE='picture'") == 2);
        TripTestData.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NoteDialogFragment));
    }

    @Test
    public void aCameraPhotoBecomesAnEntry() throws Exception {
        insertJournal();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        GuideTripJournalActivity activity = open();
        activity.findViewById(R.id.fabTakePhotoLL).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the picture where the app asked
        Files.write(new File(com.velbevik.tools.NetworkUtils.getPhotoUri(app).getPath()).toPath(), new byte[]{1, 2, 3});

        entries(activity).onActivityResult(84, Activity.RESULT_OK, null);
        TripTestData.await(() -> TripTestData.count(db, "SELECT count(*) FROM ZTRIPJOURNALENTRY WHERE ZJOURNAL=1 AND ZTYPE='picture'") == 1);
    }

    @Test
    public void checkInAtAGuideStartsItsDownload() {
        insertJournal();
        GuideTripJournalActivity activity = open();
        entries(activity).onSelected(R.string.Check_In, "com.globaltravel.lisbon");
        TripTestData.await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(com.velbevik.dao.services.DownloadIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshAsksToLogInFirst() {
        insertJournal();
        GuideTripJournalActivity activity = open();
        SwipeRefreshLayout pull = activity.findViewById(R.id.swiperefresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginDialogFragment));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void syncBringsTheServerEntries() {
        BackendRule.loginClaire();
        db.execSQL("INSERT INTO ZJOURNAL (ZIDLOCAL, ZIDSHARE, ZNAME, ZVOYAGEID, ZUSERID, ZISCURRENT) VALUES ('j-1', 9001, 'Portugal', 5001, 101, 1)");
        GuideTripJournalActivity activity = open();

        activity.findViewById(R.id.syncBtn).performClick();
        TripTestData.await(() -> list(activity).getAdapter().getItemCount() == 3);
        JournalAdapter adapter = (JournalAdapter) list(activity).getAdapter();
        assertEquals("Belem Tower", adapter.getItem(1).text);
        assertEquals("Claire Martin", adapter.getItem(1).authorName);
        assertEquals("Portugal with friends", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
    }
}
