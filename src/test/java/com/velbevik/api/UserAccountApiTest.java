package com.velbevik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.tools.AppSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2, API side: the account calls against the backend stand-in (seed users in stubs/backend/data/users.json). */
@RunWith(RobolectricTestRunner.class)
public class UserAccountApiTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        db = DatabaseHelper.getInstance(app);
    }

    private int count(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The Firebase user once the asynchronous custom-token sign-in is done. */
    private static String firebaseUid() throws InterruptedException {
        for (int i = 0; i < 150 && FirebaseAuth.getInstance().getCurrentUser() == null; i++) {
            Thread.sleep(20);
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    @Test
    public void bookingAndSingleSignOnLoginsStoreTheTraveller() throws Exception {
        assertEquals(200, UserAccountApi.loginWithBookingId("Claire", "Martin", "BK5001", db, app));
        assertEquals(101, AppSettings.getUserId(app));
        assertEquals("claire@example.com", AppSettings.getInstance(app).getUserInfo(app).getEmail(app));
        assertEquals(1, count("SELECT count(*) FROM ZGROUPINFO WHERE ZUSER=101"));
        assertEquals(1, count("SELECT count(*) FROM ZANCILLARY WHERE ZIDMTRIP=301"));
        assertEquals("101", firebaseUid());

        // The server names the sign-in method of an e-mail; an Azure account then signs in with its token.
        ApiResponse<String> mode = UserAccountApi.getUserLoginMode("sophie@example.com", app);
        assertEquals("msal", new JSONObject(mode.body).getString("login_mode"));
        FirebaseAuth.getInstance().signOut();
        assertEquals(200, UserAccountApi.loginWithMsal("sophie@example.com", "azure-eyJvaWQiOiJzb3BoaWUifQ", db, app));
        // the earlier account was logged out first
        assertEquals(103, AppSettings.getUserId(app));
        assertEquals("sophie@example.com", AppSettings.getInstance(app).getUserInfo(app).getEmail(app));
        assertEquals("103", firebaseUid());
    }

    @Test
    public void refusedLoginsStoreNoAccount() throws Exception {
        // The backend refuses a wrong password (401), an unknown booking and a wrong SSO token.
        assertEquals(201, UserAccountApi.loginWithEmailPassword("claire@example.com", "Porto2025!", db, app));
        assertNotEquals(200, UserAccountApi.loginWithBookingId("Claire", "Durand", "BK5001", db, app));
        assertEquals(201, UserAccountApi.loginWithMsal("sophie@example.com", "azure-forged", db, app));
        assertFalse(AppSettings.hasCredentials(app));
        assertFalse(AppSettings.getInstance(app).getBoolean("KEY_HAS_NOTIF_SENDED", false));
        assertEquals(0, count("SELECT count(*) FROM ZGROUPINFO"));
        assertNull(firebaseUid());
        assertEquals(404, UserAccountApi.getUserLoginMode("nobody@example.com", app).statusCode);
    }

    @Test
    public void registeringWithStatus55StoresTheAccountOnlyOnceKnown() {
        // Without both e-mail and password nothing is sent.
        assertEquals(-1, UserAccountApi.registerUser(55, "tom", "tom@example.com", "", app));
        // 55: a new account (200) is not stored
        assertEquals(200, UserAccountApi.registerUser(55, "tom", "tom@example.com", "Azores2025!", app));
        assertFalse(AppSettings.hasCredentials(app));
        // registering again with the same password (208) stores the account the server holds
        assertEquals(208, UserAccountApi.registerUser(55, "tom", "tom@example.com", "Azores2025!", app));
        assertTrue(AppSettings.hasCredentials(app));
        assertEquals("tom@example.com", AppSettings.getInstance(app).getUserInfo(app).getEmail(app));
        assertTrue(AppSettings.getUserId(app) > 103);
    }
}
