package com.velbevik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.velbevik.BackendRule;
import com.velbevik.offline.FileStorage;
import com.velbevik.view.guide.model.GuideItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * J25: the guide store catalogue, from the backend stand-in (stubs/backend/data/catalog.json: Lisbon, Porto, hidden
 * Rome), its cached copy, or the one bundled in assets (data/mapping_file: Lisbon and Porto).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideCatalogTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    private static List<String> titles(List<GuideItem> guides) {
        List<String> out = new ArrayList<>();
        for (GuideItem g : guides) out.add(g.title);
        return out;
    }

    @Test
    public void catalogueIsDownloadedCachedOrBundled() {
        // online: downloaded; the hidden Rome guide is left out (not owned) but can be looked up
        assertEquals(List.of("Your Guides", "Lisbon", "Available Guides", "Porto"), titles(GuideCatalog.loadGuides(false, "global_travel_app", app)));
        assertEquals("Rome", GuideCatalog.findGuide("com.globaltravel.rome", "global_travel_app", app).title);
        assertNull(GuideCatalog.findGuide("com.globaltravel.oslo", "global_travel_app", app));

        // offline: the cached copy, until a forced reload drops it for the bundled catalogue
        offline();
        assertEquals("Rome", GuideCatalog.findGuide("com.globaltravel.rome", "global_travel_app", app).title);
        assertEquals(List.of("Your Guides", "Lisbon", "Available Guides", "Porto"), titles(GuideCatalog.loadGuides(true, "global_travel_app", app)));
        assertNull(GuideCatalog.findGuide("com.globaltravel.rome", "global_travel_app", app));
    }

    @Test
    public void firstRunCopiesEveryGuidesBundledPictures() {
        offline();
        GuideCatalog.copyBundledAssets("en", "global_travel_app", app);
        FileStorage fs = FileStorage.getInstance(app);
        for (String f : new String[] {"lisbon_container_thumb", "lisbon_header_img", "porto_container_thumb", "porto_header_img"}) {
            assertTrue(f, new File(fs.getStoreDir(), f).isFile());
        }
        assertTrue(new File(fs.rootPath + "/graphics/transport_map_lisbon").isFile());
        assertTrue(new File(fs.rootPath + "/graphics/transport_map_porto").isFile());
    }

    @Test
    public void buildUrlPicksTheHost() {
        assertEquals("https://update.guidebook.example/graphics/lisbon.jpg", GuideCatalog.buildUrl("lisbon.jpg", "Graphics", app));
        assertEquals("https://cdn.example/w.json", GuideCatalog.buildUrl("ignored", "https://cdn.example/w.json", app));
        assertTrue(GuideCatalog.buildUrl("lisbon.zip", "store", app).matches("https://iosdata\\.guidebook\\.example/[^/]+/Store/lisbon\\.zip"));
    }
}
