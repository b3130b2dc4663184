/*
 * Click listener that only dismisses the SettingsContainerFragment it was built with.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class SettingsContainerDismissListener implements View.OnClickListener {

    private final SettingsContainerFragment fragment;

    public SettingsContainerDismissListener(SettingsContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
