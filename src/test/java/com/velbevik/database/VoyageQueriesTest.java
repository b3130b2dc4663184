package com.velbevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.model.AccountInfo;
import com.velbevik.offline.TrackingLauncher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voyages stored from the server's JSON (the seed voyages of the backend stand-in) and read back. */
@RunWith(RobolectricTestRunner.class)
public class VoyageQueriesTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a get_voyage answer as SyncHandler does and opens it as TravelNavigation does. */
    private JSONObject storeMainVoyage(JSONObject body) throws Exception {
        int id = body.getJSONObject("voyage").getInt("id");
        assertEquals(TrackingLauncher.STORED, TrackingLauncher.importVoyage(id, false, null, body, db));
        GuideQueries.applySelectedTrip("com.globaltravel.lisbon", -1, id, -1, false, -1, null, db);
        return body.getJSONObject("voyage");
    }

    @Test
    public void serverVoyageIsReadBackAsTheMainAccount() throws Exception {
        storeMainVoyage(SeedData.voyage(5001));

        assertEquals(5001, VoyageQueries.getMainVoyageId(db));
        AccountInfo account = VoyageQueries.loadMainAccount(true, true, db);
        assertEquals("Lisbon and Porto", account.name);
        assertEquals("traveler", account.role);
        assertEquals("confirmed", account.bookingStatus);
        assertEquals("smooch-jwt-5001", account.smoochToken);
        assertEquals(77, account.groupId);
        assertTrue(account.canManageFlight);
        assertEquals("Atlantic Voyages", GroupInfo.loadCurrent(db).name);
    }

    @Test
    public void serverUpdateMergesIntoTheStoredVoyage() throws Throwable {
        JSONObject body = SeedData.voyage(5001);
        body.getJSONObject("voyage").put("booking_status", "pending");
        JSONObject voyage = storeMainVoyage(body);
        // Not confirmed: the account screens stay closed.
        assertTrue(VoyageQueries.isMainAccessible(true, db));

        voyage.put("booking_status", "confirmed");
        assertTrue(VoyageQueries.updateVoyageFromJson(5001, voyage, db));
        assertFalse(VoyageQueries.isMainAccessible(true, db));
        // The same answer again changes nothing.
        assertFalse(VoyageQueries.updateVoyageFromJson(5001, voyage, db));
    }

    @Test
    public void aPastVoyageOpensThePastTripsTab() throws Exception {
        JSONObject body = SeedData.voyage(5002);
        body.getJSONObject("voyage").put("id", 1).put("start_date", "2020-03-01").put("end_date", "2020-03-08");
        TrackingLauncher.importVoyage(1, false, null, body, db);

        assertEquals("[COMING_TRIP, PAST_TRIP]", VoyageQueries.getVoyageTabs(db).toString());
    }

    @Test
    public void deletingAVoyageDropsTheAirportGuidesOnlyItFlies() {
        // The main voyage flies CDG-LIS, the other one CDG-FCO; neither has dates, so both count
        // as current.
        db.execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZISMAIN) VALUES (5001, 1), (5002, 0)");
        db.execSQL("INSERT INTO ZDESTINATIONS (ZVOYAGEID, ZTRANSPORT_TYPE, ZDEPARTURE_IATA, ZARRIVAL_IATA)"
                + " VALUES (5001, 'Plane', 'CDG', 'LIS'), (5002, 'Plane', 'CDG', 'FCO')");
        db.execSQL("INSERT INTO ZGUIDE (ZIDMTRIP, ZSKU) VALUES (31, 'cdg_airport'), (32, 'lis_airport'), (33, 'fco_airport')");

        VoyageQueries.deleteVoyage(5002, true, db);

        assertTrue(db.hasRows("ZGUIDE", "ZSKU='cdg_airport'", null));
        assertTrue(db.hasRows("ZGUIDE", "ZSKU='lis_airport'", null));
        assertFalse(db.hasRows("ZGUIDE", "ZSKU='fco_airport'", null));
        assertFalse(VoyageQueries.hasVoyage(db, 5002));
    }
}
