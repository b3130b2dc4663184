package com.velbevik.view.guide;

import static com.velbevik.view.guide.GuideTestData.find;
import static com.velbevik.view.guide.GuideTestData.openGuide;
import static com.velbevik.view.guide.GuideTestData.row;
import static com.velbevik.view.guide.GuideTestData.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.detail.DetailFragment;
import com.velbevik.view.fragment.guide.subjects.SubjectListFragment;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.web.WebDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J41: what the guide's links open (items, subjects, coupons, articles, booking searches). */
@RunWith(RobolectricTestRunner.class)
public class GuideUtilsTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(app);
        GuideTestData.downloadLisbon(app);
    }

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Opens the item (an ancillary) as the guide screen's row does. */
    private void openItem(GuideActivity guide, int ancillaryId) throws InterruptedException {
        TaskRunner.execute(new OpenItemUrlTask(guide, ancillaryId, guide.getSupportFragmentManager()));
        settle();
    }

    private String webPage(GuideActivity guide) throws InterruptedException {
        WebDialogFragment page = find(WebDialogFragment.class, guide.getSupportFragmentManager());
        String data = page.requireArguments().getString("data");
        String url = page.requireArguments().getString("url");
        page.dismiss();
        settle();
        return data != null ? data : url;
    }

    @Test
    public void bookingRowSearchesForTheTripsDates() throws Exception {
        // the main voyage, 1 to 10 June 2030 (no main trip: the voyage's dates)
        db.execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZISMAIN, ZSTARTDATE, ZENDDATE) VALUES (5001, 1, 1906545600000, 1907323200000)");
        GuideActivity guide = openGuide();
        row(guide, "Book a hotel").performClick();
        settle();
        assertEquals("https://m.booking.com/searchresults.html?city=-2167973&checkin_monthday=1&checkin_year_month=2030-6"
                + "&checkout_monthday=10&checkout_year_month=2030-6&do_availability_check=1&order=popularity", webPage(guide));
    }

    @Test
    public void itemLinksOpenByTheirForm() throws Exception {
        db.execSQL("INSERT INTO ZANCILLARY (ZIDMTRIP, ZURL, ZISACTIVE) VALUES (601, 'https://agency.example/map.pdf', 1),"
                + " (602, 'mtrip://subjects?type=restaurant', 1), (603, 'mtrip://article/301', 1),"
                + " (604, 'https://www.visitlisboa.example', 1), (605, 'mtrip://tag/7', 1)");
        GuideActivity guide = openGuide();
        openItem(guide, 602);
        assertEquals("restaurant", find(SubjectListFragment.class, guide.getSupportFragmentManager())
                .requireArguments().getString("type"));
        openItem(guide, 603);
        assertTrue(webPage(guide).contains("Santa Justa"));
        openItem(guide, 604);
        assertEquals("https://www.visitlisboa.example", webPage(guide));
        openItem(guide, 601);
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals("https://agency.example/map.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
        // a tag: the list of its places, in place of the guide
        openItem(guide, 605);
        assertEquals("GuideBrowserListActivity", nextActivity());
    }

    @Test
    public void couponOpensTheOfferListOnlyOnceOwned() throws Exception {
        GuideActivity guide = openGuide();
        // not owned, one offer: the offer itself
        row(guide, "Coupons").performClick();
        settle();
        ListFragmentLauncher list = find(ListFragmentLauncher.class, guide.getSupportFragmentManager());
        assertEquals(1520040, list.requireArguments().getInt("list"));
        assertEquals(4, list.requireArguments().getInt("echo"));
        assertEquals("10% off the Tram 28 tour|", GuideTestData.places(list));
        list.dismiss();
        settle();

        // owned (as a purchase records it): the subject's list, and it stays owned
        db.execSQL("UPDATE ZSUBJECT SET ZDOWNLOADSTATUS=2 WHERE ZIDMTRIP=4");
        row(guide, "Coupons").performClick();
        settle();
        assertEquals(4, find(ListFragmentLauncher.class, guide.getSupportFragmentManager()).requireArguments().getInt("list"));
        assertTrue(com.velbevik.database.SkuQueries.isOwned(4, db));

        // not owned, offers in two categories: the coupon list on that subject
        db.execSQL("UPDATE ZSUBJECT SET ZDOWNLOADSTATUS=0 WHERE ZIDMTRIP=4");
        db.execSQL("INSERT INTO ZPOI (ZIDMTRIP, ZNAME, ZSUBJECT, ZCATEGORY, ZCITY, ZISACTIVE) VALUES (880402, 'Free pastel', 4, 3, 12, 1)");
        row(guide, "Coupons").performClick();
        settle();
        assertEquals("GuideBrowserCouponListActivity", nextActivity());
        // the offers of the first category only
        assertEquals("Free pastel|", GuideTestData.places(GuideTestData.list(com.velbevik.view.browse.GuideBrowserCouponListActivity.class)));
    }

    @Test
    public void subjectOpensItsListOrItsTextAndTheLanguageFileItsDetail() throws Exception {
        GuideActivity guide = openGuide();
        GuideActivityFragment home = (GuideActivityFragment) guide.getSupportFragmentManager().findFragmentById(com.globaltravel.app.R.id.guideFragment);
        home.onItemRequested(1);
        settle();
        assertEquals("GuideBrowserListActivity", nextActivity());

        // a subject without places: its text
        db.execSQL("INSERT INTO ZSUBJECT (ZIDMTRIP, ZNAME, ZTYPE, ZISACTIVE) VALUES (8, 'Practical info', 'practical_info', 1)");
        db.execSQL("INSERT INTO ZARTICLE (ZIDMTRIP, ZGUIDE, ZSUBJECT) VALUES (302, 2, 8)");
        db.execSQL("INSERT INTO ZDESCRIPTION (ZARTICLE, ZLANGUAGE, ZTEXTHTML) VALUES (302, 'en', '<p>Pharmacies open late</p>')");
        home.onItemRequested(8);
        settle();
        assertTrue(webPage(guide).contains("Pharmacies open late"));

        GuideUtils.loadLanguageFile(301, home);
        settle();
        assertTrue(find(DetailFragment.class, guide.getSupportFragmentManager()).requireArguments().toString().contains("Santa Justa"));
    }
}
