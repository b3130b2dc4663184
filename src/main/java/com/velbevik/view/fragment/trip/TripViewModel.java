package com.velbevik.view.fragment.trip;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.TripQueries;
import com.velbevik.database.TripSession;

/**
 * State of the trip list kept across configuration changes: the trip session (day, period,
 * hidden visits shown), read from the database on first use, and whether the trip is read-only.
 */
public class TripViewModel extends AndroidViewModel {

    private TripSession session;
    private Boolean readOnly;

    public TripViewModel(Application application) {
        super(application);
    }

    public synchronized TripSession getSession() {
        if (session == null) session = TripSession.load(DatabaseHelper.getInstance(getApplication()));
        return session;
    }

    /** Forgets the selected period of the session. */
    public synchronized void resetSelection() {
        if (session != null) session.visit = 0;
    }

    /** A template trip (a suggested itinerary) is shown read-only. */
    public synchronized boolean isReadOnly() {
        if (readOnly == null) {
            readOnly = TripQueries.isTemplateTrip(getSession().tripId, DatabaseHelper.getInstance(getApplication()));
        }
        return readOnly;
    }
}
