package com.velbevik.view.fragment.travel.voyage;

/**
 * Callbacks of the voyage selection to the screen that hosts it.
 */
public final class VoyageSelectFragment {

    private VoyageSelectFragment() {
    }

    public interface VoyageSelectListener {
        /** Runs a screen action (see ActionHandler) for the selection. */
        void handleAction(int actionID);
    }
}
