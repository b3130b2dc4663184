package com.velbevik.view.fragment.dialog.provider;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Provider form. Nothing in the app opens it; its Listener receives the updated item and value.
 */
public class ProviderFormDialog extends BaseDialogFragment {

    public interface Listener {
        void onItemUpdated(int id, int value);
    }
}
