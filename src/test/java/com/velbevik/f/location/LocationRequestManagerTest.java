package com.velbevik.f.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.velbevik.permissions.PermissionResultHandler;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.trip.TripGeniusActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** J6: location requests of a screen's fragment, their permission and the results it hears. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequestManagerTest {

    /** A screen fragment; the hooks BaseFragment turns the results into are written down. */
    public static class Owner extends BaseFragment {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onRequestGranted(int requestCode) {
            heard.add("granted " + requestCode);
        }

        @Override
        public void onRequestDenied(int requestCode) {
            heard.add("denied " + requestCode);
        }

        @Override
        public void onGpsActivated(int requestCode) {
            heard.add("gps on " + requestCode);
        }

        @Override
        public void onLocationFound(int requestCode, Location location) {
            heard.add("found " + requestCode + " " + location.getLatitude());
        }

        @Override
        public void onLocationError(int requestCode, Location location) {
            heard.add("error " + requestCode);
        }
    }

    private TripGeniusActivity screen;
    private Owner owner;
    private ShadowLocationManager device;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationRequestManager.class, "instance", null);
        screen = Robolectric.buildActivity(TripGeniusActivity.class).setup().get();
        owner = new Owner();
        screen.getSupportFragmentManager().beginTransaction().add(owner, "owner").commitNow();
        device = shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private void answerPermission(boolean grant, boolean rationale) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        String permission = request.requestedPermissions[0];
        if (grant) {
            shadowOf(screen.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(screen.getApplication()).denyPermissions(permission);
        }
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRequestAsksForLocationThenReportsTheFix() {
        owner.startRequest(798, true, true);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(true, false);
        device.simulateLocation(at(38.7223, -9.1393));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted 798", "found 798 38.7223"), owner.heard);
    }

    @Test
    public void refusalOrLocationOffIsReported() {
        owner.startRequest(798, true, true);
        answerPermission(false, true);
        assertEquals(List.of("denied 798"), owner.heard);

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.setLocationEnabled(false);
        owner.startRequest(300, true, false);
        assertEquals("error 300", owner.heard.get(1));
    }

    @Test
    public void lastKnownLocationAnswersAtOnceUnlessStrict() {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(41.1579, -8.6291));
        owner.startRequest(5, true, false);
        assertEquals(List.of("found 5 41.1579"), owner.heard);
        owner.startRequest(6, true, true);
        assertEquals(1, owner.heard.size());
        device.simulateLocation(at(41.9028, 12.4964));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("found 6 41.9028", owner.heard.get(1));
    }

    @Test
    public void theLocationSettingsScreenRepeatsTheRequestWhenItComesBack() {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device.setLocationEnabled(false);
        owner.startRequest(799, true, true);
        PermissionResultHandler.handleRequestCode(703, "799", owner);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, new Intent(settings));
        shadowOf(Looper.getMainLooper()).idle();
        device.simulateLocation(at(41.9028, 12.4964));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error 799", "gps on 799", "found 799 41.9028"), owner.heard);
    }
}
