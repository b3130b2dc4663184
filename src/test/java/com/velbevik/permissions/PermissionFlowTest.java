package com.velbevik.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * J6: the permission dialogs and their follow-ups, run from the voyage documents screen (a
 * BaseMtripActivity: dialog answers and permission results come back to it).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private GuideVoyageDocumentsActivity screen;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideVoyageDocumentsActivity.class)
                .putExtra("facebook-session", 5001);
        screen = Robolectric.buildActivity(GuideVoyageDocumentsActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /** The user answers the last system permission prompt; rationale: the system may ask again. */
    private void answer(boolean grant, boolean rationale) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String p = request.requestedPermissions[i];
            if (grant) {
                shadowOf(screen.getApplication()).grantPermissions(p);
            } else {
                shadowOf(screen.getApplication()).denyPermissions(p);
            }
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(p, rationale);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private Intent startedForResult(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("nothing started for result", started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void addingADocumentAsksForStorageThenOpensThePicker() {
        screen.findViewById(R.id.addBtn).performClick();
        AlertDialog d = dialog();
        assertEquals(screen.getString(R.string.Access_to_your_photo_library_is_used_to_save_pictures_taken_in_the_app_on_your_device_and_to_be_able_to_add_pictures_to_the_app__), message(d));
        press(d, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(812, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        answer(true, false);
        Intent picker = startedForResult(812);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("*/*", picker.getType());
    }

    @Test
    public void refusalIsExplainedAgainOrSentToTheAppSettings() {
        screen.findViewById(R.id.addBtn).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Refused, but the system may still ask: the explanation with OK comes back.
        answer(false, true);
        AlertDialog again = dialog();
        assertEquals(screen.getString(R.string.OK), again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(again, AlertDialog.BUTTON_POSITIVE);
        // Refused for good: only the app's settings can grant it now.
        answer(false, false);
        AlertDialog settings = dialog();
        assertTrue(message(settings).startsWith(screen.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
                screen.getString(R.string.app_icone_name))));
        press(settings, AlertDialog.BUTTON_POSITIVE);
        Intent intent = startedForResult(812);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.globaltravel.app", intent.getDataString());
    }

    @Test
    public void cameraAndPictureResultsLeadToTheirScreens() {
        PermissionResultHandler.onPermissionsResult(84, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED}, screen);
        // No rationale left: the camera settings dialog, whose button opens the app settings.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedForResult(84).getAction());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionResultHandler.onPermissionsResult(84, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED}, screen));
        Intent camera = startedForResult(84);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(AppSettings.getInstance(screen).getString("C_IMAGE_FILE_NAME_", "").contains("camera_"));

        assertTrue(PermissionResultHandler.onPermissionsResult(81, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED}, screen));
        assertNotNull(startedForResult(81));
        // A result for a code the activity result registry made is left to it.
        assertFalse(PermissionResultHandler.onPermissionsResult(0x10051, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED}, screen));
    }

    @Test
    public void locationDialogOffersDontAskAgainFromTheSecondTimeAndKeepsIt() {
        PermissionDialogs.showLocationDialog(771, false, screen.getSupportFragmentManager(), screen);
        AlertDialog first = dialog();
        assertFalse(first.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        press(first, AlertDialog.BUTTON_NEGATIVE);

        PermissionDialogs.showLocationDialog(771, false, screen.getSupportFragmentManager(), screen);
        Button dontAsk = dialog().getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(screen.getString(R.string.Don_t_ask_again), dontAsk.getText().toString());
        dontAsk.performClick();
        idle();
        assertTrue(AppSettings.getInstance(screen).getBoolean("K_DA_AG0_771", false));

        PermissionDialogs.showLocationDialog(771, false, screen.getSupportFragmentManager(), screen);
        assertNull(dialog());
        // Only the flags of 772, 780 and 793 are reset; forcing still shows it.
        PermissionResultHandler.resetPermissionFlags(screen);
        PermissionDialogs.showLocationDialog(771, false, screen.getSupportFragmentManager(), screen);
        assertNull(dialog());
        PermissionDialogs.showLocationDialog(771, true, screen.getSupportFragmentManager(), screen);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(771, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void backgroundLocationIsExplainedThenAskedAgainUnder793() {
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        PermissionDialogs.showBackgroundLocationNotice(true, screen);
        AlertDialog notice = dialog();
        assertTrue(message(notice).endsWith(screen.getString(R.string.You_may_change_this_option_later_on_by_going_to__Settings___)));
        // Location is off on this device: the way on is "Next" (else "OK"); "Later" declines.
        assertEquals(screen.getString(R.string.Next), notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(screen.getString(R.string.Later), notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(notice, AlertDialog.BUTTON_NEGATIVE);

        String background = "android.permission.ACCESS_BACKGROUND_LOCATION";
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(background, true);
        assertTrue(PermissionResultHandler.onPermissionsResult(793, new String[]{background},
                new int[]{PackageManager.PERMISSION_DENIED}, screen));
        AlertDialog explained = dialog();
        assertEquals(screen.getString(R.string.Don_t_ask_again), explained.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(explained, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(793, request.requestCode);
        assertArrayEquals(new String[]{background}, request.requestedPermissions);
    }

    @Test
    public void locationSettingsAnswerUnder703WithTheParentCode() {
        assertTrue(PermissionResultHandler.handleRequestCode(703, "799", screen));
        Intent intent = startedForResult(703);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.getAction());
        assertEquals(799, intent.getIntExtra("request_parent_code", -1));
        assertFalse(PermissionResultHandler.handleRequestCode(12, "799", screen));
    }
}
