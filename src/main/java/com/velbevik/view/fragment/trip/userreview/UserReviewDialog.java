package com.velbevik.view.fragment.trip.userreview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.ReviewQueries;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * The user's rating and review of a visited place of the trip. Once saved the list hears
 * result 1040 / 900000 (reload).
 */
public class UserReviewDialog extends BaseDialogFragment {

    private static final String TAG = UserReviewDialog.class.getName();

    public static void show(int visitId, FragmentManager fm) {
        if (fm == null) return;
        UserReviewDialog f = new UserReviewDialog();
        Bundle args = new Bundle();
        args.putInt("visit", visitId);
        f.setArguments(args);
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int visitId = requireArguments().getInt("visit");
        final Context context = requireContext().getApplicationContext();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final RatingBar rating = new RatingBar(requireContext());
        rating.setNumStars(5);
        rating.setStepSize(1);
        final EditText text = new EditText(requireContext());
        layout.addView(rating, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(text);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Rate_it__)
                .setView(layout)
                .setPositiveButton(R.string.Save, (dialog, which) -> {
                    final float stars = rating.getRating();
                    final String review = text.getText().toString().trim();
                    changeThenReload(() -> ReviewQueries.saveVisitReview(visitId, stars, review, DatabaseHelper.getInstance(context)));
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
