/*
 * Touch listener on the second distance toggle (labelled Miles in applyLabels). Every motion
 * event, down and up alike, stores false under "distance_unit_key", and returning true consumes it
 * so the toggle's own touch handling never runs.
 */
package com.velbevik.view.fragment.setting;

import android.view.MotionEvent;
import android.view.View;

final class DistanceUnitDisableListener implements View.OnTouchListener {
    private final GeneralSettingsFragment fragment;

    public DistanceUnitDisableListener(GeneralSettingsFragment f) {
        this.fragment = f;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        fragment.settings.putBoolean("distance_unit_key", false);
        return true;
    }
}
