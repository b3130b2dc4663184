package com.velbevik.view.fragment.dialog.selection;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Subject selection. Nothing in the app opens it; its Listener receives the chosen subject id.
 */
public class SelectionDialog extends BaseDialogFragment {

    public interface Listener {
        void onItemRequested(int id);
    }
}
