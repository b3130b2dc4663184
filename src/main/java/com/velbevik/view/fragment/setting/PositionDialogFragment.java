package com.velbevik.view.fragment.setting;

import androidx.fragment.app.FragmentManager;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Position entry of the More menu. The app only opens it; nothing gives it content.
 */
public class PositionDialogFragment extends BaseDialogFragment {

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, PositionDialogFragment.class.toString());
        new PositionDialogFragment().show(fragmentManager, PositionDialogFragment.class.toString());
    }
}
