/*
 * Touch listener on the first distance toggle (labelled Kilometers in applyLabels). Every motion
 * event stores true under "distance_unit_key", and returning true consumes it so the toggle's own
 * touch handling never runs.
 */
package com.velbevik.view.fragment.setting;

import android.view.MotionEvent;
import android.view.View;

final class DistanceUnitEnableListener implements View.OnTouchListener {
    private final GeneralSettingsFragment fragment;

    public DistanceUnitEnableListener(GeneralSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        fragment.settings.putBoolean("distance_unit_key", true);
        return true;
    }
}
