package com.velbevik.view.fragment.setting;

/**
 * Receiver of the touches on a pair of setting buttons; each method answers whether the touch is
 * consumed.
 */
interface SettingsTouchHandler {

    boolean onFirstTouched();

    boolean onSecondTouched();

    static boolean handleTouchFirst(SettingsTouchHandler handler) {
        return handler.onFirstTouched();
    }

    static boolean handleTouchSecond(SettingsTouchHandler handler) {
        return handler.onSecondTouched();
    }
}
