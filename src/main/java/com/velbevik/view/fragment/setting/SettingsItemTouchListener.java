/*
 * Touch listener that passes every touch to SettingsTouchHandler.handleTouchFirst and returns its
 * result as the consumed flag.
 */
package com.velbevik.view.fragment.setting;

import android.view.MotionEvent;
import android.view.View;

final class SettingsItemTouchListener implements View.OnTouchListener {

    private final SettingsTouchHandler handler;

    public SettingsItemTouchListener(SettingsTouchHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return SettingsTouchHandler.handleTouchFirst(handler);
    }
}
