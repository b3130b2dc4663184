package com.velbevik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velbevik.BackendRule;
import com.velbevik.f.http.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: trip edits and info calls of the signed-in traveller (claire, voyages 5001 and 5002) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripApiTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tripEditsChangeTheTravellersVoyages() throws Exception {
        BackendRule.loginClaire();
        // 2025-09-01 .. 2025-09-08 (GMT)
        ApiResponse<String> created = TripApi.createTraveler("Azores", 1756684800000L, 1757289600000L, app);
        JSONObject voyage = new JSONObject(created.body);
        assertEquals("2025-09-01", voyage.getString("start_date"));
        assertEquals("type_4", voyage.getString("voyage_type"));
        assertEquals(77, voyage.getInt("agency_id"));
        int id = voyage.getInt("id");
        assertEquals("Azores islands", new JSONObject(TripApi.updateTraveler(id, "Azores islands", 1756684800000L, 1757462400000L, app).body).getString("name"));
        assertTrue(TripApi.getUserVoyagesWithTransport(app).body.contains("Azores islands"));

        // A trip taken off the account answers 203 until it is imported again with its code.
        assertEquals(200, TripApi.deleteGuide(5002, app).statusCode);
        assertEquals(203, TripApi.getVoyage(5002, -1, app).statusCode);
        assertEquals(5002, new JSONObject(TripApi.importGuide("ROME-0915", app).body).getInt("id"));
        assertEquals(200, TripApi.getVoyage(5002, -1, app).statusCode);
    }

    @Test
    public void activitiesAreAddedUpdatedAndDeleted() throws Exception {
        BackendRule.loginClaire();
        int id = new JSONObject(TripApi.addActivity(5001, new JSONObject().put("name", "Tram 28"), app).body).getInt("id");
        JSONArray two = new JSONArray(TripApi.addActivities(5001,
                new JSONArray().put(new JSONObject().put("name", "Fado night")).put(new JSONObject().put("name", "Sintra")), app).body);
        assertEquals(2, two.length());
        assertEquals("Tram 28 ride", new JSONObject(TripApi.updateActivity(5001, id, new JSONObject().put("name", "Tram 28 ride"), app).body).getString("name"));
        assertEquals(200, TripApi.deleteActivity(5001, id, app).statusCode);
        assertEquals(404, TripApi.deleteActivity(5001, id, app).statusCode);
    }

    @Test
    public void infoCallsAnswerForTheTravellersVoyages() throws Exception {
        BackendRule.loginClaire();
        assertTrue(TripApi.getTracking(5001, app).body.matches("https://.*/5001/tracking\\?user=101"));
        assertTrue(TripApi.getOtherTravellersOverview(5001, app).body.matches("https://.*/5001/other_travellers_overview\\?user=101"));
        JSONArray menu = new JSONArray(TripApi.getVoyageListMenuItems(77, app).body);
        assertTrue(menu.length() > 0);
        assertNull(TripApi.getVoyageListMenuItems(0, app));
        assertEquals("[]", TripApi.getVoyageApprovals(app).body);
        assertEquals(200, TripApi.shareFlightAlerts(new JSONObject().put("TP1351", true), 5001, app).statusCode);
        assertEquals(200, TripApi.sendLocation(38.7139, -9.1394, 12f, 1750000000000L, app).statusCode);
        // the chat token for a voyage
        assertTrue(TokenClient.fetchToken(5001, app).body.startsWith("claire-101-5001-"));
    }

    @Test
    public void callsOutsideTheAccountAreRefused() throws Exception {
        // not signed in
        assertEquals(401, TripApi.getTracking(5001, app).statusCode);
        assertEquals(401, TokenClient.fetchToken(5001, app).statusCode);
        BackendRule.loginClaire();
        // a voyage of another traveller
        assertEquals(404, TripApi.getTracking(5003, app).statusCode);
        assertEquals(404, TripApi.updateActivity(5003, 1, new JSONObject(), app).statusCode);
    }
}
