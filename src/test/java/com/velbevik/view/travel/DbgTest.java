package com.velbevik.view.travel;

import android.database.Cursor;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void t() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.execSQL("INSERT INTO ZVOYAGE (ZIDMTRIP, ZNAME, ZSTARTDATE, ZENDDATE) VALUES (5001, 'Lisbon', 1, 2)");
        Cursor c = VoyageQueries.getVoyageCursor(false, db);
        System.out.println("COLS " + c.getClass() + c.getColumnIndex("zstartdate") + c.getColumnIndex("ZNAME") + c.getColumnIndex("_id"));
    }
}
