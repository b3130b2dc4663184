/*
 * Click listener that only dismisses the SettingDialogFragment it was built with.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class SettingDialogDismissListener implements View.OnClickListener {

    private final SettingDialogFragment fragment;

    public SettingDialogDismissListener(SettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
