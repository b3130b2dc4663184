package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.TripSession;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.trip.adapter.BaseTripAdapter;

/**
 * Base of the trip day list. The subclass loads the day's cursors (loadCursors: [0] the rows,
 * [1] the accommodation rows, [2] one row with the trip's has-visit flag) off the main thread
 * into cursors, then reloadAt shows them: the rows in listView, the accommodation rows above it
 * and the empty message when the trip has no visit. Dialog answers that carry a result code go
 * to handleResult.
 */
public abstract class BaseTripListFragment extends BaseFragment {

    protected volatile Cursor[] cursors;
    /** False after a premium move: the list then jumps to the visit instead of scrolling. */
    protected volatile boolean interactive = true;
    protected volatile boolean destroyed;
    protected RecyclerView listView;

    private TripViewModel viewModel;
    /** The cursors on screen, closed once others replace them. */
    private Cursor[] shown;
    private ViewGroup accommodationView;
    private View emptyView;

    protected abstract Cursor[] loadCursors(int dayNumber);

    protected abstract BaseTripAdapter createAdapter(Cursor cursor);

    /** Binds an accommodation row; false leaves the row out. */
    protected abstract boolean bindViewHolder(View view, Cursor cursor);

    /** The place picker that adds a visit. */
    public abstract void showPickerDialog(int direction, int poiId, int visitId);

    /** Results of the list's dialogs (request 1040 and a code); the subclass handles its codes. */
    public void handleResult(int requestCode, int dialogCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TripViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_list_fragment, container, false);
        listView = view.findViewById(R.id.recyclerViewList);
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        accommodationView = view.findViewById(R.id.accommodationLL);
        emptyView = view.findViewById(R.id.emptyTV);
        view.findViewById(R.id.addBtn).setOnClickListener(v -> showPickerDialog(1, -1, -1));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDay(-1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
        Cursor[] current = cursors;
        cursors = null;
        if (current != null) for (Cursor c : current) close(c);
        if (shown != null) for (Cursor c : shown) close(c);
    }

    public final TripViewModel getViewModel() {
        return viewModel;
    }

    protected final boolean isViewDestroyed() {
        return destroyed || getView() == null;
    }

    /** Shows the day (stored as the trip's current day); -1 shows the current day again. */
    public final void showDay(final int day) {
        TaskRunner.execute(new BackgroundTask<Cursor[]>() {
            @Override
            public Cursor[] doInBackground() {
                TripSession session = getViewModel().getSession();
                if (day > 0) {
                    session.day = day;
                    TripSession.save(session.day, session.visit, session.tripId, session.sortOrder,
                            DatabaseHelper.getInstance(getContext()));
                }
                return loadCurrentCursors();
            }

            @Override
            public void onPostExecute(Cursor[] loaded) {
                // handed over on the main thread, so that a second day asked meanwhile loses no cursor
                cursors = loaded;
                if (isViewDestroyed()) {
                    for (Cursor c : loaded) close(c);
                } else {
                    reloadAt(-1, -1, 0);
                }
            }
        });
    }

    protected final Cursor[] loadCurrentCursors() {
        return loadCursors(getViewModel().getSession().day);
    }

    /**
     * After a move the list follows the visit: direction 0 loads the day before, 1 the same
     * day, 2 the day after, which becomes the session's day.
     */
    protected final Cursor[] loadCursorsForMode(int direction) {
        TripSession session = getViewModel().getSession();
        session.day = Math.max(1, session.day + direction - 1);
        return loadCursors(session.day);
    }

    /**
     * Shows the loaded cursors, then brings into view the row of visitId (else the row at
     * position), moved by offset rows.
     */
    protected final void reloadAt(int visitId, int position, int offset) {
        Cursor[] loaded = cursors;
        if (listView == null || loaded == null) return;
        BaseTripAdapter adapter = createAdapter(loaded[0]);
        listView.setAdapter(adapter);
        if (shown != null && shown != loaded) for (Cursor c : shown) close(c);
        shown = loaded;

        accommodationView.removeAllViews();
        Cursor accommodation = loaded[1];
        LayoutInflater inflater = LayoutInflater.from(listView.getContext());
        for (int i = 0; accommodation != null && accommodation.moveToPosition(i); i++) {
            View row = inflater.inflate(R.layout.trip_list_fragment_accommodation_row, accommodationView, false);
            if (bindViewHolder(row, accommodation)) accommodationView.addView(row);
        }
        boolean hasVisits = loaded[2] != null && loaded[2].moveToFirst() && SqlDatabase.getInt(loaded[2], "ZVISIT_HAS_VISIT") == 1;
        emptyView.setVisibility(hasVisits ? View.GONE : View.VISIBLE);

        int row = rowOf(adapter, visitId);
        if (row < 0) row = position;
        if (row >= 0 && adapter.getItemCount() > 0) {
            scrollTo(Math.max(0, Math.min(adapter.getItemCount() - 1, row + offset)), interactive);
        }
    }

    /** Redraws the row of visitId (else the row at position) and brings it into view. */
    protected final void reloadVisit(int visitId, int position, boolean animate) {
        if (listView == null || !(listView.getAdapter() instanceof BaseTripAdapter)) return;
        BaseTripAdapter adapter = (BaseTripAdapter) listView.getAdapter();
        int row = rowOf(adapter, visitId);
        if (row < 0) row = position;
        if (row < 0 || row >= adapter.getItemCount()) return;
        adapter.notifyItemChanged(row);
        scrollTo(row, animate);
    }

    @Override
    public void onDialogPositiveClick(int idDialog, String tag, Object data) {
        if (data instanceof Integer) {
            handleResult(idDialog, (Integer) data);
            return;
        }
        super.onDialogPositiveClick(idDialog, tag, data);
    }

    private void scrollTo(int row, boolean smooth) {
        if (smooth) {
            listView.smoothScrollToPosition(row);
        } else {
            listView.scrollToPosition(row);
        }
    }

    private static int rowOf(BaseTripAdapter adapter, int visitId) {
        if (visitId <= 0 || adapter.cursor == null) return -1;
        int row = -1;
        adapter.beginRead();
        for (int i = 0; adapter.cursor.moveToPosition(i); i++) {
            if (SqlDatabase.getInt(adapter.cursor, "_id") == visitId) {
                row = i;
                break;
            }
        }
        adapter.endRead();
        return row;
    }

    private static void close(Cursor c) {
        if (c != null && !c.isClosed()) c.close();
    }
}
