/*
 * Click listener that only dismisses the MoreMenuDialogFragment it was built with.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class MoreMenuDismissListener implements View.OnClickListener {

    private final MoreMenuDialogFragment fragment;

    public MoreMenuDismissListener(MoreMenuDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
