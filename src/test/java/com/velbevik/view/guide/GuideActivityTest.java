package com.velbevik.view.guide;

import static com.velbevik.view.guide.GuideTestData.find;
import static com.velbevik.view.guide.GuideTestData.openGuide;
import static com.velbevik.view.guide.GuideTestData.row;
import static com.velbevik.view.guide.GuideTestData.settle;
import static com.velbevik.view.guide.GuideTestData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.view.fragment.update.GuideUpdateDialog;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.web.WebDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J39: the guide home of the selected guide, its buttons and row actions. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GuideTestData.downloadLisbon(app);
    }

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void guideHomeListsTheGuidesRowsAndOpensThem() throws Exception {
        GuideActivity guide = openGuide();
        String all = texts(GuideTestData.list(guide));
        for (String title : new String[]{"Sights", "Restaurants", "Hotels", "Coupons", "Currency converter",
                "Electricity", "Emergency numbers", "Drinking water", "Vaccinations", "Weather", "Book a hotel",
                "Getting around", "Scan a QR code", "Nearby alerts"}) {
            assertTrue(title + " in " + all, all.contains(title + "|"));
        }
        assertTrue(all, all.contains("Last update: "));

        row(guide, "Sights").performClick();
        settle();
        assertEquals(GuideBrowserListActivity.class.getName(), nextActivity());

        row(guide, "Getting around").performClick();
        settle();
        WebDialogFragment article = find(WebDialogFragment.class, guide.getSupportFragmentManager());
        assertTrue(article.requireArguments().getString("data").contains("Santa Justa"));

        row(guide, "Scan a QR code").performClick();
        assertTrue(nextActivity().endsWith("BarcodeCaptureActivity"));

        row(guide, "Last update: " + texts(GuideTestData.list(guide)).split("Last update: ")[1].split("\\|")[0])
                .performClick();
        settle();
        assertNotNull(find(GuideUpdateDialog.class, guide.getSupportFragmentManager()));

        guide.findViewById(R.id.searchBtn).performClick();
        assertTrue(nextActivity().endsWith("MoreSearchPoiListActivity"));
    }
}
