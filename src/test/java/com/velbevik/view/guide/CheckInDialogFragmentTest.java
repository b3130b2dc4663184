package com.velbevik.view.guide;

import static com.velbevik.view.guide.GuideTestData.find;
import static com.velbevik.view.guide.GuideTestData.settle;
import static com.velbevik.view.guide.GuideTestData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.dao.DaoManager;
import com.velbevik.offline.FileStorage;
import com.velbevik.view.GuideIAMtripActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J42: the check-in dialog picks the downloaded guide to check in at. */
@RunWith(RobolectricTestRunner.class)
public class CheckInDialogFragmentTest {

    /** A screen that asks for the check-in, as the journal does. */
    public static class Host extends Fragment implements CheckInDialogFragment.SelectionListener {
        String chosen;
        int viewId;

        @Override
        public void onSelected(int viewId, String key) {
            this.viewId = viewId;
            this.chosen = key;
        }
    }

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;
    private Host host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GuideTestData.downloadLisbon(app);
        FragmentActivity activity = Robolectric.buildActivity(GuideIAMtripActivity.class).setup().get();
        host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "journal").commitNow();
    }

    @Test
    public void theOnlyGuideIsCheckedInWithoutAsking() throws Exception {
        CheckInDialogFragment.showCheckInDialog(host.getChildFragmentManager());
        settle();
        assertEquals(GuideTestData.LISBON, host.chosen);
        assertEquals(R.string.Check_In, host.viewId);
        assertNull(find(CheckInDialogFragment.class, host.getChildFragmentManager()));
    }

    @Test
    public void severalGuidesAreListedAndTheTappedOneChosen() throws Exception {
        assertTrue(DaoManager.from(app).downloadPackage(new String[]{"en"}, "com.globaltravel.porto", false, null,
                false, false, false, false, null, null, new double[]{0, 1}));
        CheckInDialogFragment.showCheckInDialog(host.getChildFragmentManager());
        settle();
        CheckInDialogFragment dialog = find(CheckInDialogFragment.class, host.getChildFragmentManager());
        RecyclerView list = dialog.requireView().findViewById(R.id.recyclerViewList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Lisbon|Porto|", texts(list).replaceAll("[~]\\|", ""));
        // a row's picture: the graphic's file name in the URL, the graphics folder on the device
        assertEquals(FileStorage.getInstance(app).getGraphicsDirectory() + "/com.globaltravel.porto.jpg",
                list.getChildAt(1).findViewById(R.id.travelImg).getTag());

        list.getChildAt(1).performClick();
        settle();
        assertEquals("com.globaltravel.porto", host.chosen);
        assertNull(find(CheckInDialogFragment.class, host.getChildFragmentManager()));
    }
}
