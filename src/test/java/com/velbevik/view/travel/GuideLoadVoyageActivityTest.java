package com.velbevik.view.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.notice.NoticeDialog;
import com.velbevik.view.web.WebDialogFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J8: the voyage list after the log in; a voyage opened; the notifications the screen handles. */
@RunWith(RobolectricTestRunner.class)
public class GuideLoadVoyageActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private static String text(GuideLoadVoyageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersVoyagesAndOpensOne() {
        TravelTestData.logIn();
        // both seed voyages are past ones: the list still shows them
        GuideLoadVoyageActivity activity = TravelTestData.voyageList();
        assertEquals("Welcome Claire", text(activity, R.id.welcome_user_tv));
        assertEquals("Atlantic Voyages", text(activity, R.id.groupInfoNameTV));
        // the group's ancillaries offer both create and import
        activity.findViewById(R.id.fabParentID).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabCreateLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabImportLL).getVisibility());
        activity.findViewById(R.id.fabParentID).performClick();

        TravelTestData.click(activity, "Lisbon and Porto");
        TripTestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideVoyageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("FORCE_LOAD_O", false));
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
        assertEquals(5001, VoyageQueries.getMainVoyageId(db));
        assertEquals(4, TripTestData.count(db, "SELECT count(*) FROM ZDESTINATIONS WHERE ZVOYAGEID=5001"));
    }

    @Test
    public void notificationsOpenTheirPageANoticeOrTheLogoutQuestion() throws Exception {
        GuideLoadVoyageActivity activity = Robolectric.buildActivity(GuideLoadVoyageActivity.class).setup().get();
        activity.handleNotification(new ItemEvent(2430981, "https://www.atlanticvoyages.example/news"));
        WebDialogFragment page = TravelTestData.shown(activity, WebDialogFragment.class);
        assertEquals("https://www.atlanticvoyages.example/news", page.requireArguments().getString("url"));

        // a restricted event shows the notice instead of its page
        activity.handleNotification(new ItemEvent(new JSONObject().put("type", 2430983)
                .put("url", "https://www.atlanticvoyages.example/private").put("restricted", true)));
        TravelTestData.shown(activity, NoticeDialog.class);

        activity.handleNotification(new ItemEvent(2430987, null));
        TravelTestData.shown(activity, AlertDialogFragment.class);

        // any other type is left alone
        int shown = activity.getSupportFragmentManager().getFragments().size();
        activity.handleNotification(new ItemEvent(2430984, "https://www.atlanticvoyages.example/other"));
        TripTestData.await(() -> true);
        assertEquals(shown, activity.getSupportFragmentManager().getFragments().size());
    }
}
