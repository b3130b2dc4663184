package com.velbevik.view.popup;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Map popup. Nothing in the app opens it; its Listener receives the point of interest picked.
 */
public class PopupDialog extends BaseDialogFragment {

    public interface Listener {
        void onPoiSelected(int id);

        void onScreenShown();
    }
}
