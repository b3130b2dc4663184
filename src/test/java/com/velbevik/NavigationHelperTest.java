package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.web.NoBrowserDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** J5: NavigationHelper's screen, picker, browser and support-mail helpers. */
@RunWith(RobolectricTestRunner.class)
public class NavigationHelperTest {

    private ActivityController<BaseMainMtripActivity> controller;
    private BaseMainMtripActivity activity;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        controller = Robolectric.buildActivity(BaseMainMtripActivity.class).setup();
        activity = controller.get();
    }

    /** Waits for TaskRunner work and returns the next activity the host started. */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void openBrowserUrlReturnCodes() {
        assertEquals(0, NavigationHelper.openBrowserUrl("not a url", activity));
        assertEquals(-1, NavigationHelper.openBrowserUrl("https://www.travelapp.example/help", activity));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.travelapp.example/help"), view.getData());

        // no app can open the link: the no-browser dialog tells so
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(-9, NavigationHelper.openBrowserUrl("https://www.travelapp.example/help", activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NoBrowserDialog.class.getName()));

        controller.pause();
        assertEquals(0, NavigationHelper.openBrowserUrl("https://www.travelapp.example/help", activity));
    }

    @Test
    public void takePhotoAsksForTheCameraThenStartsTheCapture() {
        NavigationHelper.takePhoto(33, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getName()));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NavigationHelper.takePhoto(33, activity);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(33, capture.requestCode);
        String path = AppSettings.getInstance(activity).getString("C_IMAGE_FILE_NAME_", null);
        assertTrue(new File(path).isFile());
        assertEquals(new File(path).getName(), ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
    }

    @Test
    public void imagePickerAsksForImagesUnderCode81() {
        NavigationHelper.openImagePicker(true, activity);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(81, pick.requestCode);
    }

    @Test
    public void supportMailCarriesTheDeviceReport() throws Exception {
        TaskRunner.execute(new MailIntentTask(activity));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@agency.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android version : "));

        NavigationHelper.sendErrorEmail("User request report", activity);
        mail = nextStarted();
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User request report"));
    }

    @Test
    public void tripOrMapFollowsTheStoredChoice() {
        NavigationHelper.openTripOrMap(false, activity);
        assertEquals(TripActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        AppSettings.getInstance(activity).putBoolean("IS_MAP_MODE", true);
        NavigationHelper.openTripOrMap(true, activity);
        assertEquals(TripMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void journalOpensTheJournalListOnlyWhenThereIsOne() throws Exception {
        NavigationHelper.checkJournalMainPage(activity);
        assertEquals(GuideTripJournalMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        setUp();
        DatabaseHelper.getInstance(activity).execSQL("INSERT INTO ZJOURNAL (ZNAME) VALUES ('Portugal')");
        NavigationHelper.checkJournalMainPage(activity);
        assertEquals(GuideTripJournalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
