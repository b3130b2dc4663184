package com.velbevik.view.fragment.journal;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioGroup;

import com.globaltravel.app.R;
import com.velbevik.TripTestData;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.journal.GuideTripJournalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JournalSettingsDialogTest {

    @Test
    public void privacy() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.execSQL("INSERT INTO ZJOURNAL (ZIDLOCAL, ZIDSHARE, ZNAME, ZPRIVACY, ZVOYAGEID, ZUSERID, ZISCURRENT) VALUES ('j-1', 9001, 'Portugal with friends', 1, 5001, 101, 1)");
        GuideTripJournalActivity a = Robolectric.buildActivity(GuideTripJournalActivity.class).setup().get();
        JournalSettingsDialog.show(a.getSupportFragmentManager());
        TripTestData.await(() -> {
            JournalSettingsDialog d = (JournalSettingsDialog) a.getSupportFragmentManager().findFragmentByTag(JournalSettingsDialog.class.toString());
            return d != null && d.getView() != null && d.getView().findViewById(R.id.tripJournalPrivacyRG).getVisibility() == View.VISIBLE;
        });
        JournalSettingsDialog d = (JournalSettingsDialog) a.getSupportFragmentManager().findFragmentByTag(JournalSettingsDialog.class.toString());
        RadioGroup g = d.getView().findViewById(R.id.tripJournalPrivacyRG);
        System.out.println("DBG checked=" + g.getCheckedRadioButtonId() + " pub=" + R.id.publicJournalRB + " attached=" + g.isAttachedToWindow());
        d.getView().findViewById(R.id.privateJournalRB).performClick();
        System.out.println("DBG checked=" + g.getCheckedRadioButtonId());
        TripTestData.await(() -> TripTestData.count(db, "SELECT ZPRIVACY FROM ZJOURNAL") == 2);
    }
}
