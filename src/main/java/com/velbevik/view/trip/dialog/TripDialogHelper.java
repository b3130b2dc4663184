package com.velbevik.view.trip.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.view.component.calendar.CalendarFragment;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Options of a visit tapped on the trip map: its place in the subject's list, the map, or
 * removal from the trip (after a confirmation whose answer, with the POI id as tag, goes to the
 * host). The host implements TripDialogListener.
 */
public class TripDialogHelper extends BaseDialogFragment {

    public interface TripDialogListener extends CalendarFragment.Listener {
        void onShowList(int typeOfList, int epoiId, int query);

        void onShowMap(int requestCode);

        void onPeriodSelected(int dayPeriod);

        void onVisitSelected(int visitId);
    }

    private static final String TAG = TripDialogHelper.class.getName();

    public static void show(int poiId, int subjectId, String hasYelp, int cursorPosition, boolean isVisited, FragmentManager fm) {
        if (fm == null) return;
        TripDialogHelper f = new TripDialogHelper();
        Bundle args = new Bundle();
        args.putInt("poi", poiId);
        args.putInt("subject", subjectId);
        args.putString("yelp", hasYelp);
        args.putInt("position", cursorPosition);
        args.putBoolean("visited", isVisited);
        f.setArguments(args);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle a = requireArguments();
        final FragmentActivity activity = requireActivity();
        String[] options = {getString(R.string.button_text_visits), getString(R.string.Map), getString(R.string.Delete)};
        return new AlertDialog.Builder(activity).setItems(options, (dialog, which) -> {
            TripDialogListener host = activity instanceof TripDialogListener ? (TripDialogListener) activity : null;
            if (host == null) return;
            int poiId = a.getInt("poi");
            if (which == 0) {
                host.onShowList(a.getInt("subject"), poiId, a.getInt("position"));
            } else if (which == 1) {
                // 43: the map screen refreshes when this request comes back
                host.onShowMap(43);
            } else {
                AlertDialogFragment.show(R.string.Do_you_want_to_delete_this_visit_from_your_trip__, null,
                        getString(R.string.Cancel), getString(R.string.OK),
                        getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__),
                        String.valueOf(poiId), activity.getSupportFragmentManager());
            }
        }).create();
    }
}
