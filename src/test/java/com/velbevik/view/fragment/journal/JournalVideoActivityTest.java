package com.velbevik.view.fragment.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.fragment.journal.list.JournalGridFragment;
import com.velbevik.view.fragment.journal.model.JournalItem;
import com.velbevik.view.journal.GuideTripJournalActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JournalVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        db = DatabaseHelper.getInstance(app);
        db.execSQL("INSERT INTO ZJOURNAL (ZIDLOCAL, ZIDSHARE, ZNAME, ZVOYAGEID, ZUSERID, ZISCURRENT) VALUES ('j-1', 9001, 'Lisbon', 5001, 101, 1)");
        db.execSQL("INSERT INTO ZTRIPJOURNALENTRY (ZIDLOCAL, ZIDSHARE, ZJOURNAL, ZTYPE, ZTEXT, ZCREATEDAT, ZUSERID) VALUES"
                + " ('e-1', 9101, 1, 'note', 'Arrived in Lisbon', 1748781000, 101)");
    }

    @Test
    public void aVideoEntryPlaysItsUploadedCopyWhenNotOnTheDevice() {
        FragmentActivity journal = Robolectric.buildActivity(GuideTripJournalActivity.class).setup().get();
        NavigationHelper.openVideo("Tram28.MP4", "tram28.jpg", 9001, 9103, 101, "e-9", journal);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JournalVideoActivity.class.getName(), started.getComponent().getClassName());

        JournalVideoActivity video = Robolectric.buildActivity(JournalVideoActivity.class, started).setup().get();
        VideoView player = video.findViewById(R.id.videoView);
        assertEquals("https://cdn.photos.example/user_pictures/101/journal/videos/tram28.mp4",
                shadowOf(player).getVideoURIString());
        video.findViewById(R.id.backBtn).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void journalCardShowsTheCurrentJournalWithItsEntries() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JournalDialogFragment.show(host.getSupportFragmentManager());
        host.getSupportFragmentManager().executePendingTransactions();
        JournalDialogFragment dialog = (JournalDialogFragment) host.getSupportFragmentManager().findFragmentByTag(JournalDialogFragment.class.toString());
        TripTestData.await(() -> {
            RecyclerView list = dialog.getView().findViewById(R.id.recyclerViewList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        assertEquals("Lisbon", ((TextView) dialog.getView().findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gridLoadsTheCurrentJournalsEntries() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JournalGridFragment grid = new JournalGridFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();

        AsyncTaskLoader<ArrayList<JournalItem>> loader = (AsyncTaskLoader<ArrayList<JournalItem>>) (Object) grid.getLoaderManager().getLoader(0);
        ArrayList<JournalItem> items = loader.loadInBackground();
        assertEquals(2, items.size());
        assertTrue(items.get(0).isAddRow());
        assertEquals("Arrived in Lisbon", items.get(1).text);
    }
}
