package com.velbevik.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.UserInfo;
import com.velbevik.database.VoyageQueries;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.deeplink.DeepLinkRouter;
import com.velbevik.view.trip.TripGeniusActivity;

import io.smooch.core.LoginResult;
import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

/** J7: the live chat session (SmoochSession through the chat SDK stand-in) and opening the chat. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        Smooch.logout(null);
        UserInfo user = new UserInfo();
        user.id = 101;
        user.setFirstName("Claire", context);
        user.setLastName("Martin", context);
        AppSettings.getInstance(context).saveUserInfo(user, context);
    }

    /** The seed voyage 5001 stored as the main voyage, as a voyage download leaves it. */
    private void storeMainVoyage() throws Throwable {
        JSONArray seed = new JSONArray(backend.Backend.datesFromToday(new String(Files.readAllBytes(new File("stubs/backend/data/voyages.json").toPath()), "UTF-8")));
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        ContentValues row = new ContentValues();
        row.put("ZIDMTRIP", 5001);
        row.put("ZISMAIN", 1);
        db.getWritableDatabase().insert("ZVOYAGE", null, row);
        VoyageQueries.fillVoyageValues(5001, seed.getJSONObject(0), new ContentValues(), db);
    }

    @Test
    public void openingTheChatLogsInWithTheTripAndShowsTheConversation() throws Throwable {
        storeMainVoyage();
        TripGeniusActivity screen = Robolectric.buildActivity(TripGeniusActivity.class).setup().get();
        DeepLinkRouter.openSmoochChat(screen);
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("the conversation did not open", started);
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        User user = User.getCurrentUser();
        assertEquals("101", user.getUserId());
        assertEquals("Claire", user.getFirstName());
        assertEquals("Martin", user.getLastName());
        Map<String, Object> metadata = user.getMetadata();
        assertEquals("Lisbon and Porto", metadata.get("Trip name"));
        assertEquals("LIS-PORTO-0601", metadata.get("Booking reference"));
        assertEquals("en", metadata.get("Language"));
        assertEquals(java.time.LocalDate.now().plusDays(31).toString(), metadata.get("Start date"));
        assertEquals(java.time.LocalDate.now().plusDays(40).toString(), metadata.get("End date"));
        assertTrue(String.valueOf(metadata.get("Trip")).endsWith("/en/manage/voyages/5001"));
    }

    @Test
    public void loginNeedsAJwtAndIsNotRepeatedForTheSameUser() {
        SmoochSession.loginAndSetUserData(5001, null, "Lisbon and Porto", "en", "101", "BK", "", context);
        assertNull(User.getCurrentUser());
        assertEquals(LoginResult.ERROR, Smooch.getLastLoginResult());

        SmoochSession.loginAndSetUserData(5001, new Date[]{new Date(0), new Date(86400000L)}, "Lisbon and Porto", "en", "101", "BK", "jwt-1", context);
        User first = User.getCurrentUser();
        assertEquals("1970-01-02", first.getMetadata().get("End date"));
        // The same user (any case) keeps the session; only the metadata is written again.
        SmoochSession.loginAndSetUserData(5002, null, "A week in Rome", "it", "101", "BK2", "jwt-2", context);
        assertTrue(first == User.getCurrentUser());
        assertEquals("A week in Rome", first.getMetadata().get("Trip name"));
        SmoochSession.setLanguageMetadata("fr");
        assertEquals("fr", first.getMetadata().get("Language"));
    }

    @Test
    public void logoutEndsTheChatSession() {
        SmoochSession.loginAndSetUserData(5001, null, "Lisbon and Porto", "en", "101", "BK", "jwt-1", context);
        SmoochSession.logout();
        assertNull(User.getCurrentUser());
        assertNull(Smooch.getLastLoginResult());
    }
}
