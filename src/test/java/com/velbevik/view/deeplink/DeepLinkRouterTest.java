package com.velbevik.view.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.UserInfo;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.help.HelpDialogFragment;
import com.velbevik.view.fragment.notice.NoticeDialog;
import com.velbevik.view.fragment.profile.ProfileDialogFragment;
import com.velbevik.view.fragment.setting.MoreMenuDialogFragment;
import com.velbevik.view.travel.GuideAboutYourVoyageActivity;
import com.velbevik.view.travel.GuideLoadVoyageActivity;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.travel.GuideYourAgencyActivity;
import com.velbevik.view.travel.TravelTestData;
import com.velbevik.view.web.NoBrowserDialog;
import com.velbevik.view.web.WebDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** J10: the voyage menu's items, each routed by DeepLinkRouter.handleMenuItem. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private GuideVoyageActivity activity;

    @Before
    public void openVoyage() {
        activity = TravelTestData.openVoyage("Lisbon and Porto");
    }

    private void tap(String action) throws Exception {
        DeepLinkRouter.handleMenuItem(false, new ItemEvent(new JSONObject().put("title", "item").put("action", action)), activity);
        TripTestData.await(() -> true);
    }

    private Intent started() {
        TripTestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The web page shown last, closed. */
    private WebDialogFragment page() {
        WebDialogFragment page = TravelTestData.shown(activity, WebDialogFragment.class);
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        return page;
    }

    @Test
    public void menuItemsOpenTheirScreensAndDialogs() throws Exception {
        tap("mtrip://profile");
        TravelTestData.shown(activity, ProfileDialogFragment.class);
        tap("mtrip://settings");
        TravelTestData.shown(activity, MoreMenuDialogFragment.class);
        // help: the app package's FAQ article as its text; the travellers overview's link dialog titled in words
        DatabaseHelper.getInstance(activity).execSQL("INSERT INTO ZDESCRIPTION (ZARTICLE, ZLANGUAGE, ZTEXTHTML) VALUES (11, 'en', '<p>Offline? Yes.</p>')");
        tap("mtrip://help");
        assertEquals("Offline? Yes.", shadowOf((AlertDialog) TravelTestData.shown(activity, HelpDialogFragment.class).getDialog()).getMessage());
        tap("mtrip://travellers_overview");
        assertEquals("No browser found", shadowOf(TravelTestData.shown(activity, NoBrowserDialog.class).getDialog()).getTitle());
        tap("mtrip://notice");
        TravelTestData.shown(activity, NoticeDialog.class);

        tap("mtrip://agency_info");
        assertEquals(GuideYourAgencyActivity.class.getName(), started().getComponent().getClassName());
        // the account's agency page, started from the activity
        tap("mtrip://account");
        assertEquals(GuideYourAgencyActivity.class.getName(), started().getComponent().getClassName());
        tap("mtrip://about_trip");
        Intent about = started();
        assertEquals(GuideAboutYourVoyageActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("Ten days between Lisbon and Porto, with a day trip to Sintra.", about.getStringExtra("KY_TEXT"));
        // no guide downloaded yet, online: back to the voyage list to download them
        tap("mtrip://load_guides");
        assertEquals(GuideLoadVoyageActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void linksOpenInTheWebViewThePdfViewerOrThroughTheAgencySignIn() throws Exception {
        tap("https://www.atlanticvoyages.example/advice/pt");
        assertEquals("https://www.atlanticvoyages.example/advice/pt", page().requireArguments().getString("url"));

        tap("https://www.atlanticvoyages.example/policy.pdf");
        Intent pdf = started();
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://www.atlanticvoyages.example/policy.pdf", pdf.getDataString());

        // the Atriis sign-in page gets the user's group, with the user's Authorization header
        tap("mtrip://atriis_sso");
        WebDialogFragment atriis = page();
        assertEquals("https://portal.agency.example/travelers/atriis_sso_auth?group_id=77", atriis.requireArguments().getString("url"));
        HashMap<?, ?> headers = (HashMap<?, ?>) atriis.requireArguments().getSerializable("headers");
        assertEquals("application/json", headers.get("Content-Type"));
        assertNotNull(headers.get("Authorization"));
        // Umbrella's does not
        tap("mtrip://umbrella_sso");
        assertEquals("https://api.travelapp.example/v1/travelers/umbrella_sso_auth", page().requireArguments().getString("url"));

        // the stored booking page routed as its http link (the waiting dialog goes: no fragment is left below)
        tap("mtrip://booking_page");
        assertEquals("https://www.atlanticvoyages.example/hotels", page().requireArguments().getString("url"));

        // an app page without its ?ap= opens nothing
        tap("mtrip://app_page");
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());

        // no booking page stored, or the chat token refused: the waiting dialog goes and no page opens
        DatabaseHelper.getInstance(activity).execSQL("DELETE FROM ZANCILLARY WHERE ZTYPE='booking_page'");
        tap("mtrip://booking_page");
        TripTestData.await(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
        AppSettings.getInstance(activity).saveUserInfo(new UserInfo(), activity);
        tap("mtrip://claire_chat");
        TripTestData.await(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
