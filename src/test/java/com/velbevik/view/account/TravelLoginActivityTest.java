package com.velbevik.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.travel.GuideLoadVoyageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J2: the login screen against the backend stand-in (seed user claire@example.com). */
@RunWith(RobolectricTestRunner.class)
public class TravelLoginActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private TravelLoginActivity activity;
    private TextView message;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(TravelLoginActivity.class).setup().get();
        message = activity.findViewById(R.id.messageTV);
    }

    /** Fills the form, taps the button and waits for the answer (a message or the next screen). */
    private void submit(String email, String password, int button) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.emailET)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordET)).setText(password);
        message.setText("");
        activity.findViewById(button).performClick();
        for (int i = 0; i < 250 && message.length() == 0 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int count(String sql) {
        try (Cursor c = DatabaseHelper.getInstance(activity).rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void goodLoginStoresTheAccountAndOpensLoadVoyage() throws Exception {
        submit("claire@example.com", "Lisbon2025!", R.id.loginBtn);

        assertEquals(GuideLoadVoyageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSettings.hasCredentials(activity));
        assertEquals(101, AppSettings.getUserId(activity));
        assertEquals(1, count("SELECT count(*) FROM ZGROUPINFO WHERE ZUSER=101"));
        assertEquals(1, count("SELECT count(*) FROM ZANCILLARY WHERE ZIDMTRIP=301"));
        for (int i = 0; i < 100 && FirebaseAuth.getInstance().getCurrentUser() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("101", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        submit("claire@example.com", "Porto2025!", R.id.loginBtn);

        assertEquals(activity.getString(R.string.Wrong_email_or_password), message.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppSettings.hasCredentials(activity));
    }

    @Test
    public void linkWithTheUsersTokenLogsInWithoutTheForm() throws Exception {
        android.content.Intent link = new android.content.Intent(activity, TravelLoginActivity.class)
                .putExtra("branch_data", "{\"user_id\":\"101\",\"user_token\":\"a1f3c9e27b5d4e8f9c0b1a2d\"}");
        activity = Robolectric.buildActivity(TravelLoginActivity.class, link).setup().get();
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(GuideLoadVoyageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(101, AppSettings.getUserId(activity));
    }

    @Test
    public void accountRequestsShowTheBackendAnswer() throws Exception {
        // the e-mail is taken (409), then a new one registers
        submit("claire@example.com", "other", R.id.registerBtn);
        assertEquals(activity.getString(R.string.An_error_occurred_during__registration), message.getText().toString());
        submit("new.traveller@example.com", "Secret123", R.id.registerBtn);
        assertEquals(activity.getString(R.string.Your_account_has_been_created__please_confirm_it_from_the_email_sent),
                message.getText().toString());

        submit("claire@example.com", "", R.id.resetPasswordBtn);
        assertEquals(activity.getString(R.string.An_email_has_been_sent), message.getText().toString());
        submit("nobody@example.com", "", R.id.resendConfirmationBtn);
        assertEquals(activity.getString(R.string.An_error_has_occured__please_try_later), message.getText().toString());
    }
}
