package com.velbevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** findContacts has no caller in the app: the booking contacts of a POI of the Lisbon guide. */
@RunWith(RobolectricTestRunner.class)
public class BookingContactQueryTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void findsTheBookingContactsOfAPoi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SeedData.downloadGuides(context, "com.globaltravel.lisbon");
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        BookingContact hotel = BookingContactQuery.findContacts(880301, db);
        assertEquals("+351 21 321 8100", hotel.phone);
        assertEquals("https://www.avenidapalace.example", hotel.website);
        assertEquals("reservations@avenidapalace.example", hotel.email);
        assertNull(BookingContactQuery.findContacts(880012, db));
    }
}
