package com.velbevik.view.fragment.dialog;

/**
 * Guide display options. Nothing in the app opens it; screens showing option lists implement its
 * Listener to reload when an option changes.
 */
public class OptionsDialogFragment extends BaseDialogFragment {

    public interface Listener {
        void onOptionChanged(int id, boolean checked);

        /** An option that needs the screens rebuilt. */
        void restartApp();
    }
}
