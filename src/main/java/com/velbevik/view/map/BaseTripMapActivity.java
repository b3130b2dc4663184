/*
 * Shows the current trip's visits for one day, as a swipeable gallery of rows over a map fragment.
 * All three loaders run one query for the trip session's trip and day. The LOADER_SHOW result
 * fills the gallery through applyCursor. The LOADER_FACEBOOK result fills it through
 * applyCursorSimple and chains LOADER_ACTION, whose cursor becomes map markers. Paging the gallery
 * puts that row's marker on the map, and tapping a row saves the selection in the background, then
 * opens the trip dialog. Preference keys are built from the trip activity class name and, for most
 * of them, the current guide key.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.CursorQueries;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.PoiDao;
import com.velbevik.database.TripSession;
import com.velbevik.database.TripSubjectStore;
import com.velbevik.database.TripVisitUpdater;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.offline.query.PoiQueryBuilder;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.DistanceCalculator;
import com.velbevik.tools.DistanceFormatter;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FontHelper;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringFormatter;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.adapter.CursorRowAdapter;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.calendar.CalendarFragment;
import com.velbevik.view.deeplink.DeepLinkHandler;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.fragment.list.choice.ChoiceDialogFragment;
import com.velbevik.view.fragment.map.MapFragment;
import com.velbevik.view.fragment.map.MapFragmentFactory;
import com.velbevik.view.fragment.period.PeriodListFragment.PeriodHolder;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.loader.CursorTaskLoader;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.dialog.TripDialogHelper;

/**
 * Generic over the concrete map fragment type; the map is reached through the inherited
 * mapFragment field.
 */
public abstract class BaseTripMapActivity<T extends MapFragment> extends BaseMapViewActivity<T> implements
        LoaderManager.LoaderCallbacks<Cursor>, DeepLinkHandler.Listener, MapFragment.Callbacks,
        TripDialogHelper.TripDialogListener {

    /**
     * Loader ids only pick what onLoadFinished does with the cursor; onCreateLoader builds the
     * same query for each of them.
     */
    private static final int LOADER_FACEBOOK = 3;
    private static final int LOADER_SHOW = 0;
    private static final int LOADER_ACTION = 4;

    /**
     * Base adapter whose helpers scan the shared cursor and then put it back where they found it,
     * since bindView runs with the cursor parked on the row being bound.
     */
    protected abstract class CursorAdapterBase extends CursorRowAdapter {

        /**
         * A single slot, so save and restore cannot nest: a second save before the restore
         * overwrites the first. It starts at 0.
         */
        private int savedCursorPosition;

        public CursorAdapterBase(Cursor c) {
            super(c);
        }

        /**
         * @param id the id to search for
         * @return the position, or -1 if not found
         */
        public final int findPositionById(int id) {
            // Ids of zero or less return -1 without touching the cursor.
            if (id <= 0) {
                return -1;
            }
            Cursor cursor = getCursor();
            if (cursor == null) {
                return -1;
            }
            // Linear scan over every row, reading the "_id" column, so the cost grows with the
            // cursor's row count.
            saveCursorPosition();
            cursor.moveToPosition(-1);
            int count = getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                if (cursor.getInt(cursor.getColumnIndex("_id")) == id) {
                    // The found index is read before the restore moves the cursor back.
                    int found = cursor.getPosition();
                    restoreCursorPosition();
                    return found;
                }
            }
            restoreCursorPosition();
            return -1;
        }

        protected final void saveCursorPosition() {
            Cursor cursor = getCursor();
            if (cursor != null) {
                savedCursorPosition = cursor.getPosition();
            }
        }

        /**
         * Restores only a saved index within [0, getCount()). For example, a saved -1 (cursor
         * before the first row) is not restored, and the cursor stays where the scan left it.
         */
        protected final void restoreCursorPosition() {
            if (savedCursorPosition >= 0 && savedCursorPosition < getCount()) {
                Cursor cursor = getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(savedCursorPosition);
                }
            }
        }
    }

    /**
     * Adapter for the gallery rows; each row's click saves the selection and opens the trip dialog
     * for that POI.
     */
    protected final class TripRowAdapter extends CursorAdapterBase {

        public TripRowAdapter(Cursor cursor) {
            super(cursor);
        }

        @Override
        public final View newView(Cursor cursor, ViewGroup parent) {
            Context context = parent.getContext();
            final View view =
                    LayoutInflater.from(context).inflate(R.layout.trip_activity_map_row, parent, false);
            final PoiRowHolder holder = new PoiRowHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // Read from the holder at click time, so it reflects the row's most recent
                    // bind, not the row it was created for.
                    final int poiId = holder.poiId;
                    if (poiId >= 0) {
                        // For a GoogleMtripMap the zoom is read here, on the UI thread, before the
                        // background task starts; other maps read it inside the task, and -1 is
                        // only a placeholder for them.
                        final int currentZoom = mapFragment.map instanceof GoogleMtripMap ? mapFragment.getZoomLevel() : -1;

                        // The selection is saved off the UI thread, and the dialog is shown only
                        // after it finishes, so the dialog sees the stored values.
                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public final Object doInBackground() throws Exception {
                                return saveSelection();
                            }

                            @Override
                            public final void onPostExecute(Object o) {
                                // saveSelection always returns null, so the cast cannot fail.
                                super.onPostExecute((Void) o);
                                // No dialog is shown once the activity is finishing.
                                if (isFinishing()) {
                                    return;
                                }
                                TripDialogHelper.show(poiId, holder.subjectId, holder.hasYelp,
                                        holder.cursorPosition, holder.isVisited, getSupportFragmentManager());
                            }

                            private Void saveSelection() {
                                try {
                                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                                    // A fresh TripSession is loaded from the database here; the
                                    // activity's own tripSession field is only updated at the end,
                                    // and only its visit.
                                    TripSession tripSession = TripSession.load(db);

                                    // store the current day period
                                    tripSession.day = currentDayPeriod();
                                    // store the row period
                                    tripSession.visit = holder.dayPeriod;
                                    // The day and visit period are persisted, together with the
                                    // unchanged trip id and sort order.
                                    TripSession.save(tripSession.day, tripSession.visit, tripSession.tripId,
                                            tripSession.sortOrder, db);

                                    // save preferences
                                    AppSettings settings = AppSettings.getInstance(getApplicationContext());
                                    settings.putInt(poiKey(), poiId);
                                    if (mapFragment.map instanceof GoogleMtripMap) {
                                        settings.putInt(zoomKey(), currentZoom);
                                    } else {
                                        settings.putInt(zoomKey(), mapFragment.getZoomLevel());
                                    }
                                    settings.putInt(getSubjectKey(), holder.subjectId);
                                    settings.putInt(positionKey(), holder.cursorPosition);

                                    // Rows are numbered from 1, so rowPosition 1 is the first row.
                                    // For any other row, selectedPosition becomes the previous
                                    // row's id: rowPosition 3 calls getIdAtPosition(2), which
                                    // reads cursor index 1. onShowMap reads both fields later.
                                    firstPeriod = holder.rowPosition == 1;
                                    if (!firstPeriod) {
                                        selectedPosition = TripRowAdapter.this.getIdAtPosition(holder.rowPosition - 1);
                                    }

                                    BaseTripMapActivity.this.tripSession.visit = holder.dayPeriod;
                                } catch (Exception e) {
                                    ErrorLogger.log(e, false);
                                }
                                return null;
                            }
                        });

                    }
                }
            });
            // Key -111 holds the row holder, and the plain tag holds the cursor position.
            // pageListener finds the current page's view by the plain tag and then reads the
            // holder through -111.
            view.setTag(-111, holder);
            view.setTag(cursor.getPosition());
            return view;
        }

        @Override
        public final void bindView(View view, Cursor cursor) {
            PoiRowHolder holder = (PoiRowHolder) view.getTag(-111);
            // The position tag is refreshed on every bind because views are reused for other rows.
            view.setTag(cursor.getPosition());

            Context context = getApplicationContext();
            final int currentPoiId = cursor.getInt(cursor.getColumnIndex("_id"));
            // Rows whose _id is not positive are not bound at all.
            boolean validPoi = currentPoiId > 0;
            if (!validPoi)
                return;
            int position = cursor.getPosition();
            // bind the row
            holder.bind(1 + position, visitState, cursor, rowSpacing, context);

            // hide the walking time until a distance is known
            holder.timeView.setVisibility(View.GONE);
            holder.walkIcon.setVisibility(View.GONE);

            boolean currentPoi = visitState != null && currentPoiId == visitState.id;

            // For the first row, the distance is measured from the current visit's location to
            // this POI rather than from a previous row. It is skipped when this row is the current
            // visit itself, is out of range, or no visit location exists.
            if (holder.rowPosition == 1) {
                if (!currentPoi && visitState != null && holder.withinRange && visitState.hasLocation()) {
                    double distance = DistanceCalculator.distance(
                            visitState.projectTo(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")),
                                    cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"))));

                    // The distance is shown only when at most 60, and it is truncated to int
                    // first; for example, 42.7 is passed to the formatter as 42.
                    if (distance <= 60) {
                        String val = DistanceFormatter.formatDistance((int) distance, true, context);
                        if (!StringUtils2.isBlank(val)) {
                            holder.walkIcon.setVisibility(View.VISIBLE);
                            holder.timeView.setVisibility(View.VISIBLE);
                            holder.timeView.setText(val);
                        }
                    }
                }
                // The first row never uses the previous-row distance below.
                return;
            }
            // distance to the previous element
            org.mapsforge.a.a.a_2 previousPoint = null;
            // The previous row's coordinates are read by moving the shared cursor back one row. It
            // is then restored so the caller's cursor stays on this row.
            if (position > 0 && getCount() > 1) {
                Cursor positionCursor = getCursor();
                saveCursorPosition();
                positionCursor.moveToPosition(position - 1);
                int id = positionCursor.getInt(positionCursor.getColumnIndex("_id"));
                if (id >= 0) {
                    previousPoint = new org.mapsforge.a.a.a_2(
                            positionCursor.getDouble(positionCursor.getColumnIndex("ZA_ZLATITUDE")),
                            positionCursor.getDouble(positionCursor.getColumnIndex("ZA_ZLONGITUDE")));
                }
                restoreCursorPosition();
            }

            // set the distance
            if (holder.withinRange && DistanceCalculator.isValid(previousPoint)) {
                double distance = DistanceCalculator.distance(previousPoint.c(
                        cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")),
                        cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"))));
                if (distance <= 60) {
                    String val = DistanceFormatter.formatDistance((int) distance, true, context);
                    if (!StringUtils2.isBlank(val)) {
                        holder.walkIcon.setVisibility(View.VISIBLE);
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(val);
                    }
                }
            }
        }

        /**
         * Takes a 1-based position and returns the "_id" at cursor index position - 1. Position 0,
         * or an index the cursor cannot move to, yields -1.
         */
        public final int getIdAtPosition(int position) {
            if (position == 0) {
                return -1;
            }
            Cursor cursor = getCursor();
            this.saveCursorPosition();
            cursor.moveToPosition(-1);

            int id = -1;
            if (cursor.moveToPosition(position - 1)) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            this.restoreCursorPosition();
            return id;
        }
    }

    /**
     * Caches a row's views; bind fills both the views and the PoiRowData fields that the click
     * handler and pageListener read back.
     */
    static final class PoiRowHolder extends PoiRowData {

        final TextView timeView;
        final View walkIcon;

        private final View pictureSpace;
        private final PeriodHolder periodHolder;
        private final TextView positionView;
        private final RatingTextView ratingView;

        private final TextView titleView;
        private final TextView addressView;
        /**
         * Both values are only passed on to TripDialogHelper.show when the row is tapped.
         */
        String hasYelp;
        boolean isVisited;

        public PoiRowHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.poiTitleTV);
            this.ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
            this.addressView = ((TextView) view.findViewById(R.id.poiAdressTV));
            this.periodHolder = new PeriodHolder(false, false, view);
            // guide
            this.timeView = (TextView) view.findViewById(R.id.poiTimeTV);
            this.positionView = (TextView) view.findViewById(R.id.positionTV);
            walkIcon = view.findViewById(R.id.walkIV);
            pictureSpace = view.findViewById(R.id.pictureEndSpace);
        }

        @Override
        public final String toString() {
            if (titleView != null) {
                return titleView.getText().toString();
            } else {
                return super.toString();
            }
        }

        /**
         * Fills the row from the cursor at its current position; rowPosition is the 1-based number
         * shown in the label.
         */
        public final void bind(int rowPosition, PoiDao visit, Cursor cursor, int rowSpacing, Context context) {

            // title
            titleView.setText(SqlDatabase.getString(cursor, "ZA_ZNAME"));
            boolean hasPicture = !StringUtils2.isBlank(SqlDatabase.getString(cursor, "ZA_ZPICTURE"));
            // Rows in category "Not classified", with no picture and type "activity"
            // (case-insensitive) hide their address and period views but keep the picture space
            // visible.
            if ("Not classified".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME")))
                    && !hasPicture
                    && "activity".equalsIgnoreCase(SqlDatabase.getString(cursor, "ZTYPE"))){
                addressView.setVisibility(View.GONE);
                periodHolder.setVisibility(View.GONE);
                pictureSpace.setVisibility(View.VISIBLE);
            } else {
                if (!hasPicture) {
                    pictureSpace.setVisibility(View.GONE);
                } else {
                    pictureSpace.setVisibility(View.VISIBLE);
                }
                periodHolder.setVisibility(View.VISIBLE);
                periodHolder.bind(cursor);
                // category
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(SqlDatabase.getString(cursor, "ZCATEGORY_ZNAME"));
            }
            // hide guide components
            walkIcon.setVisibility(View.INVISIBLE);
            this.rowPosition = rowPosition;
            positionView.setVisibility(View.VISIBLE);

            // properties
            int poiId = cursor.getInt(cursor.getColumnIndex("_id"));
            // A subject id of 0 in ZSUBJECT_ZIDMTRIP falls back to ZA_ZSUBJECT.
            int subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
            if (subjectId == 0) {
                subjectId = cursor.getInt(cursor.getColumnIndex("ZA_ZSUBJECT"));
            }

            cursorPosition = cursor.getPosition();
            this.subjectId = subjectId;
            symbol = SqlDatabase.getString(cursor, "ZSYMBOL");
            // An unparsable color falls back to 0.
            color = NetworkUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")), 0);
            latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
            longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
            // withinRange gates the distance display in bindView.
            withinRange = LocationUtils.isValid(latitude, longitude);
            this.poiId = poiId;
            dayPeriod = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZPERIODTYPE"));

            // The current visit's row shows its symbol in bold; every other row shows its row
            // number.
            boolean isCurrentVisit = visit != null && poiId == visit.id;

            // guide
            positionView.setBackgroundColor(color);
            if (isCurrentVisit) {
                positionView.setTypeface(FontHelper.getBoldTypeface(context));
                positionView.setText(cursor.getString(cursor.getColumnIndex("ZSYMBOL")));
            } else {
                positionView.setTypeface(FontHelper.getTypeface(R.style.Subhead, context));
                positionView.setText(StringFormatter.format(context, "%d", Integer.valueOf(rowPosition)));
            }
            hasYelp = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
            // rowSpacing is the value restoreState reads from AppSettings.getUserId.
            isVisited = TripVisitUpdater.isVisited(rowSpacing, cursor);
        }
    }

    /**
     * Row data shared between binding and the listeners; the private constructor means instances
     * exist here only as PoiRowHolder.
     */
    static class PoiRowData {

        public int dayPeriod;
        int cursorPosition;
        protected int color;
        public double latitude;
        boolean withinRange;
        public int poiId;
        public double longitude;
        public int subjectId;
        protected String symbol;

        int rowPosition;

        private PoiRowData() {
        }

        @Override
        public String toString() {
            return "position: " + rowPosition + " id " + poiId + " dayPeriod : " + dayPeriod;
        }
    }

    protected boolean initialized;

    /**
     * Read from preferences in restoreState, then reset to -1 each time a cursor is applied to the
     * gallery.
     */
    protected int savedPosition;
    protected int savedZoom;
    private int rowSpacing;
    /**
     * Suppresses centering the map for one page selection, then is cleared in onPageSelected.
     */
    protected boolean skipNextSelect = false;

    protected boolean useMetric;

    /**
     * Starts true, so the first onPageSelected call is swallowed and only clears the flag.
     */
    boolean ignoreScroll = true;
    /**
     * The previous row's id from the last row tap; -1 until a row other than the first is tapped.
     */
    int selectedPosition = -1;
    /**
     * Written by the loader's background query with the day it used.
     */
    int dayPeriodId = 0;

    protected BannerGallery bannerGallery;
    protected TripSession tripSession;

    protected PoiDao visitState;
    private String[] columns = new String[]{
            "_id",
            "ZA_ZRATING",
            "ZA_ZNAME",
            "ZA_ZPICTURE",
            "ZCATEGORY_ZNAME",
            "ZVISIT_ZDAYNUMBER",
            "ZVISIT_ZPERIODTYPE",
            "ZA_ZLATITUDE",
            "ZA_ZLONGITUDE",
            "ZVISIT_ZORDERINPERIOD",
            "ZA_ZIDMTRIP",
            "ZCITYAREA_ZNAME",
            "ZA_ZSUBJECT"

    };

    /**
     * Written by the row-click task and read by onShowMap.
     */
    private boolean firstPeriod;

    private CalendarFragment calendarFragment;
    private int bannerHeight;

    @Override
    public String getTertiaryKey() {
        return null;
    }

    @Override
    public String getQuaternaryKey() {
        return null;
    }

    @Override
    public String getSecondaryKey() {
        return null;
    }

    /**
     * Built from tripActivityClass, while poiKey always uses TripActivity, so a subclass that
     * overrides tripActivityClass changes this key but not the POI key.
     */
    public final String zoomKey() {
        return "id_poi_zoom_key_of_br_" + tripActivityClass().getName();
    }

    /**
     * Each call reloads AppConfig before reading currentGuide, so the key follows the guide that
     * is currently configured.
     */
    @Override
    public String getSubjectKey() {
        String className = tripActivityClass().getName();
        // AppConfig.load runs before appKey is read.
        AppConfig.load(getApplicationContext());
        String appKey = AppConfig.currentGuide;
        return "KY_CURRENT_SUBJECT_" + className + "_" + appKey;
    }

    @Override
    public Class tripActivityClass() {
        return TripActivity.class;
    }

    /**
     * Same pattern as getSubjectKey: a prefix, the class name and the current guide.
     */
    @Override
    public String messageKey() {
        String className = tripActivityClass().getName();
        AppConfig.load(getApplicationContext());
        String appKey = AppConfig.currentGuide;
        return "mess_" + className + "_" + appKey;
    }

    @Override
    public String selectionKey() {
        String className = tripActivityClass().getName();
        AppConfig.load(getApplicationContext());
        String appKey = AppConfig.currentGuide;
        return "current_selection_" + className + "_" + appKey;
    }


    /**
     * @return the preference key for the current POI id
     */
    @Override
    public String poiKey() {
        // Has no guide suffix, unlike the position and subject keys, so all guides share it.
        return "id_poi_key_of_br_" + TripActivity.class.getName();
    }


    @Override
    public String getDetailKey() {
        return null;
    }

    /**
     * @return the preference key for the current POI position
     */
    @Override
    public String positionKey() {
        // Written by the row-click task with the row's cursor position.
        String className = tripActivityClass().getName();
        AppConfig.load(getApplicationContext());
        String appKey = AppConfig.currentGuide;
        return "CURRENT_POSITION_POI_" + className + "_" + appKey;
    }

    @Override
    public String getFooterKey() {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Destroys all three loaders and detaches the gallery adapter, so no loader result or page
     * callback reaches a destroyed activity's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(LOADER_SHOW);
        getSupportLoaderManager().destroyLoader(LOADER_FACEBOOK);
        getSupportLoaderManager().destroyLoader(LOADER_ACTION);
        if (bannerGallery != null) {
            bannerGallery.setAdapter(null);
            bannerGallery = null;
        }

        visitState = null;
        // The column array is cleared and dropped here.
        StringUtils2.clearArray(columns);
        columns = null;
        tripSession = null;
    }

    protected final int currentDayPeriod() {
        // Falls back to day 1 while no session is loaded.
        return tripSession == null ? 1 : tripSession.day;
    }

    @Override
    public final void onDaySelected(int dayNumber) {
        if (mapFragment == null) {
            return;
        }
        reloadCursor();
    }

    /**
     * The new day is taken from calendarFragment, which initViews must already have set whenever a
     * session exists. It is saved to the database, and LOADER_FACEBOOK is restarted; its
     * completion refreshes the gallery and then the map markers.
     */
    private void reloadCursor() {
        // Set before the reload; applyCursorSimple clears it again once the new cursor arrives.
        ignoreScroll = true;
        if (tripSession != null) {
            tripSession.day = calendarFragment.getSelectedPeriod();
            TripSession.saveDayPeriod(DatabaseHelper.getInstance(getApplicationContext()), tripSession.day,
                    tripSession.tripId, tripSession.sortOrder);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("facebook-session", true);
        getSupportLoaderManager().restartLoader(LOADER_FACEBOOK, bundle, this);
    }

    @Override
    public void onDeepLinkLoaded() {
        reloadCursorNoSession();
    }

    /**
     * Handles the delete-visit confirmation; the tag carries the POI id as text, and a non-numeric
     * tag makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public final void onDialogPositiveClick(int dialogId, String tag, Object value) {
        if (dialogId == R.string.Do_you_want_to_delete_this_visit_from_your_trip__
                && !StringUtils2.isBlank(tag)) {
            int poiId = Integer.valueOf(tag);
            if (poiId > 0) {
                // The session's visit value is passed as the trip id for the subject check and the
                // single-visit update; the session's tripId is passed separately. A loaded
                // tripSession is required here.
                int tripId = tripSession.visit;
                int dayPeriod = tripSession.day;

                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                boolean updated;
                // When the trip has a subject, every visit of the session's trip is removed, and
                // the current visit is reloaded. If none is left, the old visitState gets id -8
                // before it is replaced with null. Otherwise, only this POI's visit is updated.
                if (TripSubjectStore.hasSubject(db, tripId)) {
                    updated = TripVisitUpdater.removeVisits(tripSession.tripId, db);
                    if (updated) {
                        PoiDao dao = PoiDao.load(db);
                        if (dao == null && visitState != null) {
                            // no visit left: invalidate the previous one
                            visitState.id = -8;
                        }
                        visitState = dao;
                    }
                } else {
                    updated = TripVisitUpdater.updateVisit(poiId, dayPeriod, tripId, true, true, tripSession.tripId, true,
                            true, db);
                }

                // Only a successful change shows the toast and reloads the gallery and markers.
                if (updated) {
                    TripUtils.showShortResToast(R.string.Removed_from_your_itinerary, this);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("facebook-session", true);
                    getSupportLoaderManager().restartLoader(LOADER_FACEBOOK, bundle, this);
                }
            }
            return;
        }
        // Dialogs other than the delete confirmation go to the base class.
        super.onDialogPositiveClick(dialogId, tag, value);
    }

    @Override
    public final void onReady() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 30 and 43 refresh the map and return without calling super. Codes 304 and 645 pass
        // the result to CursorQueries and then still reach super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 30 || requestCode == 43) {
                refreshMapView();
                return;
            }
            if (requestCode == 304 || requestCode == 645) {
                CursorQueries.handleResult(data, AppSettings.getEndPoiId(getApplicationContext()), this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        AppSettings settings = AppSettings.getInstance(getApplicationContext());

        // set the map mode
        settings.putBoolean("IS_MAP_MODE", true);

        // restore state
        savedPosition = settings.getInt(poiKey(), 0);
        savedZoom = settings.getInt(zoomKey(), -1);

        settings.removePrefs(new String[]{poiKey(), zoomKey()});

        Context context = getApplicationContext();
        DebugLog debugLog = DebugLog.getInstance(context);
        int width = settings.displayWidth;

        useMetric = debugLog.enabled;
        // The banner height is seven eighths of the display width; for example, 1080 - 1080 / 8 =
        // 1080 - 135 = 945.
        bannerHeight = width - width / 8;

        initialized = true;
        // rowSpacing is later passed to TripVisitUpdater.isVisited for each row.
        rowSpacing = AppSettings.getUserId(context);
    }

    @Override
    protected void initViews() {

        // reloadCursor depends on this fragment being found.
        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.tripDateFragment);
        bannerGallery = MapFragmentFactory.setupGallery((BannerGallery) findViewById(R.id.horzListView1),
                this.pageListener, false);

        findViewById(R.id.listBtn).setOnClickListener(new ListButtonClickListener(this));
    }

    @Override
    public final void onShowList(int typeOfList, int epoiId, int query) {
        ListFragmentLauncher.showListFragment(21000, typeOfList, epoiId, true,
                query, getSupportFragmentManager());
    }


    @Override
    public final void onItemSelected(int dayPeriod) {
        ChoiceDialogFragment.show(getSupportFragmentManager(), dayPeriod, false);
    }

    /**
     * Looks up the period order for selectedPosition, the previous row's id from the last tap, or
     * -1. firstPeriod and its inverse are passed as flags.
     */
    @Override
    public final void onShowMap(int requestCode) {
        Context context = getApplicationContext();
        int position = selectedPosition;
        int selectedPeriod =
                PoiDao.getPeriodOrder(position, DatabaseHelper.getInstance(context.getApplicationContext()));
        NavigationHelper.downloadOrShowDialog(requestCode, position, selectedPeriod, this, firstPeriod,
                !firstPeriod, 465, getSupportFragmentManager());
    }

    /**
     * Shows the marker for the page the gallery settles on and records its POI id.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public final void onPageSelected(final int pos) {
            if (isFinishing()) {
                return;
            }
            // A pending ignoreScroll is consumed by exactly one page change, which does nothing
            // else.
            if (ignoreScroll) {
                ignoreScroll = false;
                return;
            }
            // Finds the page view by the cursor-position tag that newView and bindView set.
            View selectedView = bannerGallery.findViewWithTag(bannerGallery.getCurrentItem());
            if (selectedView == null) {
                return;
            }

            PoiRowData holder = (PoiRowData) selectedView.getTag(-111);
            if (holder == null) {
                return;
            }

            double latitude = holder.latitude;
            double longitude = holder.longitude;

            // Rows without valid coordinates get no marker and leave the stored POI id unchanged.
            if (!LocationUtils.isValid(latitude, longitude)) {
                return;
            }

            Location poiLocation = new Location("");
            poiLocation.setLatitude(latitude);
            poiLocation.setLongitude(longitude);
            // The marker label is the row number as text.
            mapFragment.showPoiMarker(poiLocation, "" + holder.rowPosition, holder.subjectId, holder.color,
                    holder.symbol, true, holder.poiId, false);
            // ignoreScroll is already false at this point, so centering depends only on
            // skipNextSelect, which is reset right after.
            if (!ignoreScroll && !skipNextSelect) {
                mapFragment.centerOn(poiLocation);
            }
            skipNextSelect = false;
            // Stored under poiKey, which restoreState reads back into savedPosition.
            AppSettings.getInstance(getApplicationContext()).putInt(poiKey(), holder.poiId);
            ignoreScroll = false;
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The loader id and arguments are ignored, so every loader runs the same query for the
     * session's trip and day.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorTaskLoader(this) {
            @Override
            public final Cursor loadInBackground() {
                // The session is loaded lazily on the loader thread; without one, the loader
                // delivers null.
                if (tripSession == null) {
                    tripSession = TripSession.load(DatabaseHelper.getInstance(getApplicationContext()));
                }
                if (tripSession == null) {
                    return null;
                }
                dayPeriodId = tripSession.day;
                return NetworkUtils.runQuery(new PoiQueryBuilder().withFilter(0, -1, null, tripSession.tripId, null,
                        null, null, null, tripSession.day, -1, null, false, false, null, null,
                        DatabaseHelper.getInstance(getApplicationContext())));
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        if (isFinishing()) {
            return;
        }
        // LOADER_SHOW fills the gallery only. LOADER_FACEBOOK fills it and chains LOADER_ACTION,
        // whose cursor goes to the map as markers.
        if (loader.getId() == LOADER_SHOW) {
            applyCursor(data);
        }
        if (loader.getId() == LOADER_FACEBOOK) {
            getSupportLoaderManager().restartLoader(LOADER_ACTION, null, this);
            applyCursorSimple(data);
        }

        if (loader.getId() == LOADER_ACTION) {
            mapFragment.showPois(data);
        }
    }

    /**
     * Replaces the gallery adapter, selects the first page, and hides the gallery when there is no
     * cursor or the adapter reports no rows.
     */
    public final void applyCursor(Cursor cursor) {
        TripRowAdapter adapter = new TripRowAdapter(cursor);
        bannerGallery.setAdapter(adapter);

        ignoreScroll = false;
        bannerGallery.setSelection(0);
        savedPosition = -1;
        bannerGallery.setVisibility(View.VISIBLE);

        if (cursor == null || bannerGallery.getCount() <= 0) {
            bannerGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Same as applyCursor, except that emptiness is judged by the cursor's own count and
     * ignoreScroll is cleared before the adapter is set.
     */
    public final void applyCursorSimple(Cursor cursor) {
        ignoreScroll = false;
        TripRowAdapter adapter = new TripRowAdapter(cursor);

        bannerGallery.setAdapter(adapter);
        bannerGallery.setSelection(0);
        savedPosition = -1;
        bannerGallery.setVisibility(View.VISIBLE);

        if (cursor == null || cursor.getCount() <= 0) {
            bannerGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Only a reset of LOADER_SHOW detaches the gallery adapter.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (isFinishing()) {
            return;
        }
        if (loader.getId() == LOADER_SHOW) {
            bannerGallery.setAdapter(null);
        }
    }

    @Override
    public void showSetupOrGuide() {
        // With a shared group, the voyage screen opens; without one, the travel login opens with
        // request code 44. Any exception opens GuideActivity instead.
        try {
            boolean showList = GroupInfo.hasShare(DatabaseHelper.getInstance(getApplicationContext()));
            if (!showList) {
                NavigationHelper.openTravelLogin(44, this);
            } else {
                NavigationHelper.openVoyage(true, false, this);
            }
        } catch (Exception e) {
            NavigationHelper.startActivityClass(GuideActivity.class, true, this);
        }
    }

    /**
     * Sums the row's minimum height, one margin and 30 pixels twice, then takes the larger of that
     * and the gallery's measured height. For example, 72 + 16 + 30 + 30 = 148; the gallery's
     * measured height is 0 until it has been measured.
     */
    public final int computeHeaderHeight() {
        Resources res = getResources();
        int buttonHeight = (int) res.getDimension(R.dimen.trip_activity_row_min_height);
        int topBottomMargin = (int) res.getDimension(R.dimen.md_default_margin);

        int paddings = 30;
        int totalHeight = buttonHeight + topBottomMargin + paddings + paddings;
        if (bannerGallery != null) {
            return Math.max(totalHeight, bannerGallery.getMeasuredHeight());
        }
        return totalHeight;
    }

    /**
     * Reloads through LOADER_SHOW without saving the day first, so only the gallery is refreshed,
     * not the map markers.
     */
    protected final void reloadCursorNoSession() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("facebook-session", false);
        getSupportLoaderManager().restartLoader(LOADER_SHOW, bundle, this);
    }

    protected void openTripList() {
        NavigationHelper.startActivityClass(TripActivity.class, true, this);
    }

    /**
     * Handled like onDaySelected: the selected period is saved and the cursors are reloaded.
     */
    @Override
    public final void onPeriodSelected(int dayPeriod) {
        if (mapFragment == null) {
            return;
        }
        reloadCursor();
    }

    /**
     * Also reloads from the calendar's selected period; visitId is not used.
     */
    @Override
    public final void onVisitSelected(int visitId) {
        if (mapFragment == null) {
            return;
        }
        reloadCursor();
    }
}
