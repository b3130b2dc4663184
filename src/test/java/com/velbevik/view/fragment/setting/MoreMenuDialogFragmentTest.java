package com.velbevik.view.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.GuideIAMtripActivity;
import com.velbevik.view.web.WebDialogFragment;
import com.velbevik.dao.DaoManager;
import com.velbevik.view.travel.GuideLoadVoyageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J36: the More menu opened from the voyage list's settings button. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuDialogFragmentTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendRule.loginClaire();
    }

    /** Runs the main looper until background tasks have posted back. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /** The More menu as the voyage list's settings button opens it. */
    static MoreMenuDialogFragment openMenu(FragmentActivity activity) throws InterruptedException {
        activity.findViewById(R.id.settingTv).performClick();
        settle();
        return (MoreMenuDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MoreMenuDialogFragment.class.toString());
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void menuListsTheGroupsItemsAndLogsOut() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(GuideLoadVoyageActivity.class).setup().get();
        MoreMenuDialogFragment menu = openMenu(activity);

        RecyclerView list = menu.requireView().findViewById(R.id.recyclerViewList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Settings", ((TextView) list.getChildAt(0).findViewById(R.id.itemTitleTV)).getText().toString());
        assertEquals("Portugal travel advice", ((TextView) list.getChildAt(4).findViewById(R.id.itemTitleTV)).getText().toString());
        assertEquals("Logged in as\nClaire Martin", text(menu, R.id.loggedAsTv));
        assertTrue(text(menu, R.id.poweredByMtripTV), text(menu, R.id.poweredByMtripTV)
                .matches("Powered by mTrip V\\S+"));

        menu.requireView().findViewById(R.id.logoutBtn).performClick();
        settle();
        DialogFragment confirm = (DialogFragment) menu.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(AppSettings.hasCredentials(app));
        assertEquals(GuideContainerSplashScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String page(androidx.fragment.app.FragmentManager fm) throws InterruptedException {
        WebDialogFragment page = (WebDialogFragment) fm.findFragmentByTag(WebDialogFragment.class.getName());
        String data = page.requireArguments().getString("data");
        page.dismiss();
        settle();
        return data != null ? data : page.requireArguments().getString("url");
    }

    @Test
    public void itemsOpenTheirPages() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(GuideLoadVoyageActivity.class).setup().get();
        MoreMenuDialogFragment menu = openMenu(activity);
        RecyclerView list = menu.requireView().findViewById(R.id.recyclerViewList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // no FAQ page before the app package is there
        list.getChildAt(1).performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(WebDialogFragment.class.getName()));
        // the app package holds the FAQ and About articles
        assertTrue(DaoManager.from(app).downloadPackage(new String[]{"en"}, "global_travel_app", true, null,
                false, false, false, false, null, null, new double[]{0, 1}));

        list.getChildAt(1).performClick(); // FAQ, over the menu
        settle();
        assertTrue(page(activity.getSupportFragmentManager()).contains("offline"));
        list.getChildAt(2).performClick(); // About, inside it
        settle();
        assertTrue(page(menu.getChildFragmentManager()).contains("City guides"));
        list.getChildAt(4).performClick(); // a web page of the agency
        settle();
        assertEquals("https://www.atlanticvoyages.example/advice/pt", page(menu.getChildFragmentManager()));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7139);
        here.setLongitude(-9.1335);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        list.getChildAt(3).performClick();
        settle();
        assertTrue(menu.getChildFragmentManager().findFragmentByTag(PositionDialogFragment.class.toString()) != null);
        DialogFragment position = (DialogFragment) menu.getChildFragmentManager().findFragmentByTag(PositionDialogFragment.class.toString());
        assertEquals("38.71390, -9.13350", ((TextView) position.getDialog().findViewById(android.R.id.message)).getText().toString());

        list.getChildAt(5).performClick(); // rate the app: its store page
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=com.globaltravel.app"));
        list.getChildAt(6).performClick(); // restore purchases: the store screen, online only
        settle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideIAMtripActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra("restore_previous_p", false));
        // the store's guides, owned or not; unpaid, nothing is restored
        FragmentActivity guides = Robolectric.buildActivity(GuideIAMtripActivity.class, store).setup().get();
        ListView rows = (ListView) ((ViewGroup) guides.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 50 && rows.getAdapter() == null; i++) settle();
        assertEquals("Lisbon\nOwned", rows.getAdapter().getItem(1));
        assertEquals("Available Guides", rows.getAdapter().getItem(2));
        assertEquals("Porto\nNot owned", rows.getAdapter().getItem(3));
        assertEquals("No purchased guides to restore",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.messageTV)).getText().toString());
    }
}
