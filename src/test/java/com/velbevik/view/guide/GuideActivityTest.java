package com.velbevik.view.guide;

import static com.velbevik.view.guide.GuideTestData.find;
import static com.velbevik.view.guide.GuideTestData.openGuide;
import static com.velbevik.view.guide.GuideTestData.row;
import static com.velbevik.view.guide.GuideTestData.settle;
import static com.velbevik.view.guide.GuideTestData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;
import com.velbevik.BackendRule;
import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.offline.FileStorage;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.BookingFragment;
import com.velbevik.view.fragment.update.GuideUpdateDialog;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.more.MoreSearchPoiListActivity;
import com.velbevik.view.web.WebDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J39: the guide home of the selected guide, its buttons and row actions. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GuideTestData.downloadLisbon(app);
    }

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void guideHomeListsTheGuidesRowsAndOpensThem() throws Exception {
        // an update reloads the package: the guide stays selected, so its home keeps its rows
        assertTrue(DaoManager.from(app).downloadPackage(new String[]{"en"}, GuideTestData.LISBON, false, null, false, false,
                false, false, null, null, new double[]{0, 1}));
        GuideActivity guide = openGuide();
        String all = texts(GuideTestData.list(guide));
        for (String title : new String[]{"Sights", "Restaurants", "Hotels", "Coupons", "Currency converter",
                "Electricity", "Emergency numbers", "Drinking water", "Vaccinations", "Weather", "Book a hotel",
                "Getting around", "Scan a QR code", "Nearby alerts", "My documents", "Travel insurance", "Current guide",
                "Premium Guide"}) {
            assertTrue(title + " in " + all, all.contains(title + "|"));
        }
        assertTrue(all, all.contains("Last update: "));
        // the header: the guide's graphic where the guide download stores it
        assertEquals(FileStorage.getInstance(app).getGraphicsDirectory() + "/com.globaltravel.lisbon.jpg",
                guide.findViewById(R.id.headerIV).getTag());

        row(guide, "Sights").performClick();
        settle();
        assertEquals(GuideBrowserListActivity.class.getName(), nextActivity());
        // the subject's places; a tap shows the place's name and text
        ListFragmentLauncher sights = GuideTestData.list(GuideBrowserListActivity.class);
        assertEquals("Belem Tower|Sao Jorge Castle|Se Cathedral|Calouste Gulbenkian Museum|", GuideTestData.places(sights));
        ((ListView) sights.requireView()).performItemClick(null, 0, 0);
        settle();
        assertTrue(find(BookingFragment.class, sights.getChildFragmentManager()).requireArguments().toString().contains("Belem Tower"));

        row(guide, "Getting around").performClick();
        settle();
        WebDialogFragment article = find(WebDialogFragment.class, guide.getSupportFragmentManager());
        assertTrue(article.requireArguments().getString("data").contains("Santa Justa"));
        // over a local base URL: no button to open it in the browser
        assertFalse(texts(article.requireView()).contains("file:"));

        row(guide, "Scan a QR code").performClick();
        assertTrue(nextActivity().endsWith("BarcodeCaptureActivity"));

        row(guide, "Last update: " + texts(GuideTestData.list(guide)).split("Last update: ")[1].split("\\|")[0])
                .performClick();
        settle();
        assertNotNull(find(GuideUpdateDialog.class, guide.getSupportFragmentManager()));

        // augmented reality needs a camera; this device has none
        guide.findViewById(R.id.augmentedRealityBtn).performClick();
        settle();
        AlertDialog noCamera = (AlertDialog) find(AlertDialogFragment.class, guide.getSupportFragmentManager()).getDialog();
        assertEquals("No camera available", ((TextView) noCamera.findViewById(android.R.id.message)).getText().toString());
        guide.findViewById(R.id.favoriteBtn).performClick();
        assertEquals(GuideBrowserListActivity.class.getName(), nextActivity());
        DatabaseHelper.getInstance(app).execSQL("UPDATE ZPOI SET ZFAVORITE=1 WHERE ZIDMTRIP=880045");
        assertEquals("Sao Jorge Castle|", GuideTestData.places(GuideTestData.list(GuideBrowserListActivity.class)));

        // the premium guide: its store page; the documents: those of the main voyage
        row(guide, "Premium Guide").performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.globaltravel.app", shadowOf(app).getNextStartedActivity().getDataString());
        DatabaseHelper.getInstance(app).execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZISMAIN) VALUES (5001, 1)");
        row(guide, "My documents").performClick();
        settle();
        Intent documents = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideVoyageDocumentsActivity.class.getName(), documents.getComponent().getClassName());
        assertEquals(5001, documents.getIntExtra("facebook-session", 0));

        guide.findViewById(R.id.searchBtn).performClick();
        assertTrue(nextActivity().endsWith("MoreSearchPoiListActivity"));
        ListFragmentLauncher search = GuideTestData.list(MoreSearchPoiListActivity.class);
        ((TextView) search.requireActivity().findViewById(R.id.searchET)).setText("castle");
        settle();
        assertEquals("Sao Jorge Castle|", GuideTestData.places(search));
    }

    /** Scans the code with the camera stand-in and hands its answer back to the guide screen. */
    private void scan(GuideActivity guide, String code) throws InterruptedException {
        row(guide, "Scan a QR code").performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        System.setProperty("barcode.value", code);
        try {
            Activity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, camera).create().get();
            shadowOf(guide).receiveResult(camera, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        } finally {
            System.clearProperty("barcode.value");
        }
        settle();
    }

    @Test
    public void scannedCodeOpensItsListOrItsPage() throws Exception {
        GuideActivity guide = openGuide();
        scan(guide, "mtrip://subjects/880012");
        ListFragmentLauncher list = find(ListFragmentLauncher.class, guide.getSupportFragmentManager());
        assertEquals(61000, list.requireArguments().getInt("list"));
        assertEquals("880012", list.requireArguments().getString("query"));
        assertEquals("Belem Tower|", GuideTestData.places(list));

        scan(guide, "https://www.visitlisboa.example/tram28");
        assertEquals("https://www.visitlisboa.example/tram28",
                find(WebDialogFragment.class, guide.getSupportFragmentManager()).requireArguments().getString("url"));
    }
}
