package com.velbevik.view.fragment.travel.voyage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.api.TripApi;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.fragment.travel.LoadTravelFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Creates a voyage of the user's own (TripApi.createTraveler) from a name and its first and last
 * day (yyyy-MM-dd). The voyage list is fetched again after it was created.
 */
public class CreateVoyageFragment extends BaseDialogFragment {

    /**
     * @param reloadList fetch the voyage list in guideLoadVoyageRoot again once created
     */
    public static void show(boolean reloadList, FragmentManager fm) {
        CreateVoyageFragment fragment = new CreateVoyageFragment();
        Bundle args = new Bundle();
        args.putBoolean("reloadList", reloadList);
        fragment.setArguments(args);
        fragment.show(fm, "CreateVoyageFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(requireContext()).inflate(R.layout.create_voyage_fragment, null);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Create_a_trip)
                .setView(view)
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(R.string.Cancel, null)
                .create();
        // The dialog stays open while the input is incomplete.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            String name = ((EditText) view.findViewById(R.id.nameET)).getText().toString().trim();
            try {
                long start = format.parse(((EditText) view.findViewById(R.id.startDateET)).getText().toString().trim()).getTime();
                long end = format.parse(((EditText) view.findViewById(R.id.endDateET)).getText().toString().trim()).getTime();
                if (!name.isEmpty() && end >= start) {
                    create(name, start, end);
                    dismiss();
                }
            } catch (ParseException e) {
                // incomplete date: keep the dialog open
            }
        }));
        return dialog;
    }

    private void create(final String name, final long start, final long end) {
        final FragmentActivity activity = requireActivity();
        final Context context = activity.getApplicationContext();
        final boolean reloadList = requireArguments().getBoolean("reloadList");
        TaskRunner.execute(new BackgroundTask<ApiResponse<String>>() {
            @Override
            public ApiResponse<String> doInBackground() throws Exception {
                return TripApi.createTraveler(name, start, end, context);
            }

            @Override
            public void onPostExecute(ApiResponse<String> response) {
                super.onPostExecute(response);
                if (activity.isFinishing()) {
                    return;
                }
                if (!ApiResponse.isSuccessful(response)) {
                    TripUtils.showShortResToast(R.string.An_error_has_occured__please_try_later, activity);
                    return;
                }
                Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.guideLoadVoyageRoot);
                if (reloadList && list instanceof LoadTravelFragment) {
                    ((LoadTravelFragment) list).reload();
                }
            }
        });
    }
}
