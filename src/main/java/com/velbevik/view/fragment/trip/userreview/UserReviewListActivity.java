package com.velbevik.view.fragment.trip.userreview;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Review of the day's activities, opened from the review reminder of UserReviewReceiver.
 */
public class UserReviewListActivity extends BaseMainMtripActivity {
}
