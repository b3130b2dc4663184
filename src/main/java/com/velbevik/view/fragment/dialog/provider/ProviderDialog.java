package com.velbevik.view.fragment.dialog.provider;

import androidx.fragment.app.FragmentManager;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Provider entry of the guide ("add a place", provider owner of a point of interest). The app
 * only opens it; nothing gives it content.
 */
public class ProviderDialog extends BaseDialogFragment {

    public static void show(FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, ProviderDialog.class.toString());
        new ProviderDialog().show(fragmentManager, ProviderDialog.class.toString());
    }
}
