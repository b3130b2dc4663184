package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;
import com.velbevik.api.UserAccountApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.net.HttpClientHolder;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Starts the backend stand-in (stubs/backend) in-process on a free port with its seed data, points
 * the app at it through the system property backend.url, puts the device online (Wi-Fi with
 * internet), starts Firebase as the app's manifest does, and stops it after the test:
 * {@code @Rule public BackendRule backend = new BackendRule();}
 */
public class BackendRule extends ExternalResource {

    private HttpServer server;

    @Override
    protected void before() throws Exception {
        server = backend.Backend.start(0, new File("stubs/backend/data"), new File("src/main/res/values"));
        System.setProperty("backend.url", url());
        HttpClientHolder.reset();
        online();
        startFirebase();
    }

    /**
     * Runs FirebaseInitProvider as Android does at process start (Robolectric creates no providers
     * from the manifest): FirebaseApp and its components (Crashlytics, messaging) come up.
     */
    public static void startFirebase() {
        for (FirebaseApp old : FirebaseApp.getApps(RuntimeEnvironment.getApplication())) {
            old.delete(); // bound to an earlier test's application
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.globaltravel.app.firebaseinitprovider");
    }

    /** Gives the active network internet access (Robolectric's default network has none). */
    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** Signs in the seed traveller claire (voyages 5001 and 5002) through the app's login call. */
    public static void loginClaire() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(200, UserAccountApi.loginWithEmailPassword("claire@example.com", "Lisbon2025!", DatabaseHelper.getInstance(app), app));
    }

    @Override
    protected void after() {
        HttpClientHolder.reset();
        System.clearProperty("backend.url");
        server.stop(0);
    }

    /** http://127.0.0.1:port of the running backend. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
