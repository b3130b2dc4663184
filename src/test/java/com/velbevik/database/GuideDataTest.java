package com.velbevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.velbevik.BackendRule;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.offline.query.PoiQueryBuilder;
import com.velbevik.osm.geo.BoundingBox;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.guide.CheckInDialogFragment;
import com.velbevik.view.guide.model.GuideItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A guide package downloaded from the backend stand-in, selected and read as the guide screens do. */
@RunWith(RobolectricTestRunner.class)
public class GuideDataTest {

    private static final String LISBON = "com.globaltravel.lisbon";

    @Rule
    public final BackendRule backend = new BackendRule();

    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(context);
        SeedData.downloadGuides(context, "global_travel_app", LISBON);
        AppSettings.getInstance(context).putString("currencyKey", "USD");
        // As TravelNavigation does when a destination's guide is opened.
        GuideQueries.applySelectedTrip(LISBON, -1, -1, -1, false, -1, null, db);
        DebugLog.getInstance(context).refresh(context);
    }

    @Test
    public void downloadedGuideFillsTheGuideScreen() {
        assertTrue(GuideQueries.isGuideReady(db, LISBON, true, false, true));
        assertEquals(LISBON, GuideQueries.getSelectedSku(db));

        List<String> titles = new ArrayList<>();
        for (GuideItem item : SubjectItem.loadGuideScreenItems(db)) {
            titles.add(item.title);
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Sights", "Restaurants", "Hotels",
                "Currency converter", "Electricity", "Emergency numbers", "Drinking water")));
    }

    @Test
    public void mainCityAndSubjectsAroundAPosition() {
        BoundingBox.rebuild(db);
        assertTrue(CityQueries.setMainCity(db, 12));
        assertEquals("lisbon", CityQueries.getSelectedCitySku(db));
        int belemTower = DatabaseHelper.getIdByRemoteId(880012, "ZPOI", db);
        assertEquals("Lisbon", CityQueries.getPoiCityName(belemTower, db));

        // 5 km around Belem Tower: the tower and the Pasteis de Belem, not the hotel downtown.
        List<String> subjects = new ArrayList<>();
        try (Cursor c = SubjectItem.querySubjectsInBounds(new org.mapsforge.a.a.a_2(38.6916, -9.2160), db)) {
            while (c.moveToNext()) {
                subjects.add(c.getString(c.getColumnIndex("ZSUBJECT_TRANSLATION")));
            }
        }
        assertEquals(List.of("Sights", "Restaurants"), subjects);
    }

    @Test
    public void pricesConvertFromTheGuideCurrencyToTheHomeCurrency() {
        Currency2 euro = Currency2.getSelected(db);
        assertEquals("EUR", euro.name);
        assertTrue(euro.isValid());
        assertEquals("USD", Currency2.getCurrent(db).name);
        // 92 EUR at rate 0.92 is 100 USD at rate 1.
        String price = TripUtils.formatPriceWithConversion(92, euro, db);
        assertTrue(price, price.startsWith("€92") && price.contains("100)"));

        AppSettings.getInstance(context).putString("currencyKey", "EUR");
        DebugLog.getInstance(context).refresh(context);
        assertEquals("€92", TripUtils.formatPriceWithConversion(92, euro, db));
    }

    @Test
    public void guideListAndUpdateTimeReadWhatWasWritten() {
        db.execSQL("UPDATE ZGUIDE SET ZDOWNLOADSTATUS=10 WHERE ZSKU='" + LISBON + "'");
        ArrayList<CheckInDialogFragment.CheckInItem> guides = GuideQueries.getGuideListItems(db);
        assertEquals(1, guides.size());
        assertEquals(10, guides.get(0).status);

        GuideQueries.setUserUpdate(1_900_000_000_000L, LISBON, db);
        assertEquals(1_900_000_000_000L, GuideQueries.getUserUpdateMillis(db, LISBON));
    }

    @Test
    public void subjectColoursAreParsedFromTheColourColumns() {
        SubjectItem hotels = SubjectItem.loadAccommodationSubject(db);
        assertEquals(Color.parseColor("#6D4C41"), hotels.color);
        assertEquals(hotels.color, hotels.accentColor);

        // Colours are stored with or without their '#'.
        db.execSQL("UPDATE ZSUBJECT SET ZCOLOR='E53935' WHERE ZIDMTRIP=2");
        SubjectItem restaurants = SubjectItem.loadSubjectItem(2, db);
        assertNotNull(restaurants);
        assertEquals(Color.parseColor("#E53935"), restaurants.color);

        db.execSQL("INSERT INTO ZANCILLARY (ZIDMTRIP, ZNAME, ZURL, ZCOLOR, ZISACTIVE) VALUES (505, 'More', 'mtrip://specific/more_guides', '8E24AA', 1)");
        db.execSQL("INSERT INTO ZGUIDESCREENITEM (ZSCREENITEMCONF, ZSECTION, ZPOSITION, ZANCILLARY) VALUES (1, 3, 1, 505)");
        GuideItem myTrip = null;
        for (GuideItem item : SubjectItem.loadGuideScreenItems(db)) {
            myTrip = item.extraCode == 900007 ? item : myTrip;
        }
        assertEquals(Color.parseColor("#8E24AA"), myTrip.color);
    }

    @Test
    public void tripPoisComeWithTheirCityArea() {
        db.execSQL("INSERT INTO ZCITY (ZIDMTRIP, ZNAME, ZGUIDE, ZREGIONTYPE, ZPARENTREGION) VALUES (120, 'Belem', 2, 3, 12)");
        db.execSQL("UPDATE ZPOI SET ZCITYAREA=120 WHERE ZIDMTRIP=880012");
        // day 2 of the Lisbon package's trip: Belem Tower
        try (Cursor c = new PoiQueryBuilder().withFilter(-1, -1, null, 1, null, null, null, null, 2, -1, null,
                false, false, null, null, db).query()) {
            assertTrue(c.moveToFirst());
            assertEquals("Belem Tower", c.getString(c.getColumnIndex("ZA_ZNAME")));
            assertEquals("Belem", c.getString(c.getColumnIndex("ZCITYAREA_ZNAME")));
        }
    }

    @Test
    public void tourPictureComesFromATourPoiLinkedToAVisiblePoi() {
        // A tour stop with a picture, tagged as the active tour ancillary (55) asks, leads to
        // Belem Tower, whose hidden flag is not set.
        db.execSQL("INSERT INTO ZSUBJECT (ZIDMTRIP, ZNAME, ZTYPE, ZISACTIVE) VALUES (9, 'Tours', 'tour', 1)");
        db.execSQL("INSERT INTO ZSUBJECTCONFITEM (ZSUBJECTCONF, ZSUBJECT) VALUES (1, 9)");
        db.execSQL("INSERT INTO ZANCILLARY (ZIDMTRIP, ZISACTIVE) VALUES (55, 1)");
        db.execSQL("INSERT INTO ZPICTURE (ZIDMTRIP, ZIMAGEFILENAME) VALUES (7, 'walk.jpg')");
        db.execSQL("INSERT INTO ZPOI (ZIDMTRIP, ZSUBJECT, ZCITY, ZPICTURE, ZISACTIVE) VALUES (990001, 9, 12, 7, 1)");
        db.execSQL("INSERT INTO ZMODELTAG (ZMODELTYPE, ZMODELID, ZTAG) VALUES ('poi', 990001, 352)");
        db.execSQL("INSERT INTO ZPOIRELATION (ZFROMPOI, ZTOPOI) VALUES (990001, 880012)");

        Object[] picture = SubjectItem.findTourPoiPicture(db, 1);
        assertNotNull(picture);
        assertEquals("walk.jpg", picture[1]);
        assertEquals(990001, picture[2]);
    }

    @Test
    public void sharedTripSelectionWithNothingLeftToWriteStillSelects() {
        db.execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP) VALUES (5001)");
        GuideQueries.applySelectedTrip(LISBON, -1, 5001, -1, true, -1, null, db);
        assertFalse(db.getWritableDatabase().inTransaction());
        assertEquals(LISBON, GuideQueries.getSelectedSku(db));
        assertEquals(5001, VoyageQueries.getMainVoyageId(db));
    }
}
