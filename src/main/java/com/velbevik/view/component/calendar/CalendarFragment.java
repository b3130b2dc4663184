package com.velbevik.view.component.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.TripQueries;
import com.velbevik.database.TripSession;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.list.choice.ChoiceDialogFragment;

/**
 * Day bar of the trip screens: the selected day of the trip with previous and next buttons. It
 * starts on the trip's current day; a tap on the day asks the host for the day chooser, whose
 * answer comes back here. The host (Listener) hears the day once the trip's days are loaded, then
 * each change.
 */
public class CalendarFragment extends Fragment {

    public interface Listener {
        void onDaySelected(int dayNumber);

        /** The day was tapped: the host shows the chooser for it. */
        void onItemSelected(int dayPeriod);
    }

    private int selected = 1;
    private Integer[] days;
    private TextView dayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParentFragmentManager().setFragmentResultListener(ChoiceDialogFragment.RESULT_KEY, this,
                (key, result) -> select(result.getInt(ChoiceDialogFragment.RESULT_KEY)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_calendar_fragment, container, false);
        dayView = view.findViewById(R.id.dayTV);
        dayView.setOnClickListener(v -> {
            if (getActivity() instanceof Listener) ((Listener) getActivity()).onItemSelected(selected);
        });
        view.findViewById(R.id.prevBtn).setOnClickListener(v -> step(-1));
        view.findViewById(R.id.nextBtn).setOnClickListener(v -> step(1));
        final Context context = inflater.getContext().getApplicationContext();
        TaskRunner.execute(new BackgroundTask<Integer[]>() {
            @Override
            public Integer[] doInBackground() {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                TripSession session = TripSession.load(db);
                if (session == null) return null;
                selected = session.day;
                return TripQueries.getTripDayNumbers(session.tripId, db);
            }

            @Override
            public void onPostExecute(Integer[] result) {
                days = result;
                // the host shows the trip's day once it is known (the map its markers too)
                if (result != null && isAdded()) {
                    select(selected);
                } else if (isAdded()) {
                    showDay();
                }
            }
        });
        showDay();
        return view;
    }

    /** Moves to the previous (-1) or next (1) day of the trip. */
    private void step(int direction) {
        if (days == null || days.length == 0) {
            if (selected + direction >= 1) select(selected + direction);
            return;
        }
        for (int i = direction > 0 ? 0 : days.length - 1; i >= 0 && i < days.length; i += direction) {
            if (direction > 0 ? days[i] > selected : days[i] < selected) {
                select(days[i]);
                return;
            }
        }
    }

    private void select(int day) {
        selected = day;
        showDay();
        if (getActivity() instanceof Listener) ((Listener) getActivity()).onDaySelected(day);
    }

    private void showDay() {
        if (dayView != null) dayView.setText(getString(R.string.Day__d, selected));
    }

    public int getSelectedPeriod() {
        return selected;
    }
}
