package com.velbevik.view.fragment.setting;

import static com.velbevik.view.fragment.setting.MoreMenuDialogFragmentTest.settle;
import static com.velbevik.view.guide.GuideTestData.find;
import static com.velbevik.view.fragment.setting.MoreMenuDialogFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.deeplink.DeepLinkRouter;
import com.velbevik.view.fragment.dialog.ShareStatsDialogFragment;
import com.velbevik.view.fragment.login.LoginDialogFragment;
import com.velbevik.view.travel.GuideLoadVoyageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J38: the profile header, the travel stats and the settings popup. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private BaseMtripActivity loggedIn() {
        BackendRule.loginClaire();
        return Robolectric.buildActivity(GuideLoadVoyageActivity.class).setup().get();
    }

    @Test
    public void profileShowsTheUserAndItsHeaderLogsOut() throws Exception {
        BaseMtripActivity activity = loggedIn();
        DeepLinkRouter.handleMenuItem(false, new ItemEvent(0, "mtrip://profile"), activity);
        settle();
        UserProfileFragment profile = find(UserProfileFragment.class, activity.getSupportFragmentManager());
        assertEquals("Claire Martin", text(profile, R.id.nameTV));
        assertEquals(View.GONE, profile.requireView().findViewById(R.id.loginBtn).getVisibility());

        profile.requireView().performClick();
        settle();
        DialogFragment confirm = (DialogFragment) profile.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(AppSettings.hasCredentials(app));
        assertEquals(GuideContainerSplashScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutProfileOffersLoginAndStatsShareAsksForIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(com.velbevik.view.GuideIAMtripActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserProfileFragment())
                .add(android.R.id.content, new UserProfileStatsFragment()).commitNow();
        settle();
        UserProfileFragment profile = find(UserProfileFragment.class, activity.getSupportFragmentManager());
        assertEquals(View.VISIBLE, profile.requireView().findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.INVISIBLE, profile.requireView().findViewById(R.id.nameTV).getVisibility());

        UserProfileStatsFragment stats = find(UserProfileStatsFragment.class, activity.getSupportFragmentManager());
        assertEquals("0", text(stats, R.id.visitedCityBtn));
        stats.requireView().findViewById(R.id.shareBtn).performClick();
        settle();
        assertNotNull(find(LoginDialogFragment.class, activity.getSupportFragmentManager()));
    }

    @Test
    public void statsCountTheUsersVisitsAndShare() throws Exception {
        BaseMtripActivity activity = loggedIn();
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        db.execSQL("INSERT INTO ZPOI (ZIDMTRIP, ZCITY, ZVISITED, ZUSERID) VALUES (1, 12, 1, 101), (2, 12, 1, 101), (3, 13, 1, 101)");
        db.execSQL("INSERT INTO ZUSERREVIEW (ZIDSHARE, ZUSERID) VALUES (1, 101)");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserProfileStatsFragment()).commitNow();
        settle();
        UserProfileStatsFragment stats = find(UserProfileStatsFragment.class, activity.getSupportFragmentManager());
        assertEquals("2", text(stats, R.id.visitedCityBtn));
        assertEquals("1", text(stats, R.id.reviewsLeftBtn));
        assertEquals("0", text(stats, R.id.picturesSuggestedBtn));
        stats.requireView().findViewById(R.id.shareBtn).performClick();
        settle();
        assertNotNull(find(ShareStatsDialogFragment.class, stats.getChildFragmentManager()));
    }

    @Test
    public void settingPopupHostsTheMorePanel() throws Exception {
        BaseMtripActivity activity = loggedIn();
        new SettingDialogFragment().show(activity.getSupportFragmentManager(), "settings");
        settle();
        MoreMenuDialogFragment panel = find(MoreMenuDialogFragment.class, activity.getSupportFragmentManager());
        assertNotNull(panel);
        RecyclerView list = panel.requireView().findViewById(R.id.recyclerViewList);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(text(panel, R.id.loggedAsTv).endsWith("Claire Martin"));
    }
}
