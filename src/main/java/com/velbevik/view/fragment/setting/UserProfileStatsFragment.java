/*
 * Shows the user's statistics counters filled by StatsLoadTask, hides the trip info block and
 * offers a share button.
 */
package com.velbevik.view.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.globaltravel.app.R;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.BaseFragment;

public class UserProfileStatsFragment extends BaseFragment {

    /**
     * Package-visible so StatsLoadTask can set their text.
     */
    TextView visitedCitiesText, reviewsLeftText, picturesSuggestedText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_profile_stats_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.tripInfoLL).setVisibility(View.GONE);

        view.findViewById(R.id.shareBtn).setOnClickListener(new UserProfileStatsShareListener(this));
        visitedCitiesText = view.findViewById(R.id.visitedCityBtn);
        reviewsLeftText = view.findViewById(R.id.reviewsLeftBtn);
        picturesSuggestedText = view.findViewById(R.id.picturesSuggestedBtn);

        // Started once per view creation; results land only if the fragment is still active.
        TaskRunner.execute(new StatsLoadTask(this));
    }

    /**
     * After the views are dropped, StatsLoadTask depends on isInactive to avoid touching them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        visitedCitiesText = null;
        reviewsLeftText = null;
        picturesSuggestedText = null;
    }
}
