package com.velbevik.view.trip;

import android.os.Bundle;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.component.calendar.CalendarFragment;
import com.velbevik.view.fragment.list.choice.ChoiceDialogFragment;
import com.velbevik.view.fragment.trip.TripVisitListFragment;
import com.velbevik.view.map.TripMapActivity;

/**
 * The trip as a list: the day bar over the day's itinerary (TripVisitListFragment), and the
 * button to the trip map.
 */
public class TripActivity extends BaseMainMtripActivity implements CalendarFragment.Listener {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // the trip opens as a list from now on (NavigationHelper.openTripOrMap)
        settings.putBoolean("IS_MAP_MODE", false);
        setContentView(R.layout.trip_activity);
        findViewById(R.id.mapBtn).setOnClickListener(
                v -> NavigationHelper.startActivityClass(TripMapActivity.class, true, this));
    }

    /** Back: the voyage the trip was opened from. */
    @Override
    public void exit() {
        NavigationHelper.openVoyage(true, false, this);
    }

    @Override
    public void onDaySelected(int dayNumber) {
        TripVisitListFragment list = (TripVisitListFragment) getSupportFragmentManager().findFragmentById(R.id.tripListFragment);
        if (list != null) list.showDay(dayNumber);
    }

    @Override
    public void onItemSelected(int dayPeriod) {
        ChoiceDialogFragment.show(getSupportFragmentManager(), dayPeriod, false);
    }
}
