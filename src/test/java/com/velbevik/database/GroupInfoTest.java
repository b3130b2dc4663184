package com.velbevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.dao.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's agency group and its ancillaries, as a login answer stores them. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {

    @Test
    public void loginGroupAndAncillariesAreStoredForTheUser() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        JSONObject agency = SeedData.voyage(5001).getJSONObject("voyage").getJSONArray("group_infos").getJSONObject(0);

        GroupInfo.saveFromJson(db, new JSONArray().put(agency), 101, true, false);
        AncillaryInfo.saveAncillaries(new JSONArray("[{\"id\": 301, \"type\": \"claire_chat\", \"name\": \"Chat\"}]"), 77, null, db);

        GroupInfo group = GroupInfo.loadForUser(101, db);
        assertEquals(77, group.groupId);
        assertEquals("Atlantic Voyages", group.name);
        assertEquals("+33 1 40 00 00 00", group.phone);
        assertEquals(77, group.shareId);
        // Neither a main voyage nor a user: no group.
        assertNull(GroupInfo.loadForUser(-1, db));
        assertTrue(AncillaryGroups.hasAncillaryForGroup(77, db));
        assertFalse(AncillaryGroups.hasAncillaryForGroup(78, db));
        assertTrue(AncillaryGroups.hasAnyAncillary(db));
    }
}
