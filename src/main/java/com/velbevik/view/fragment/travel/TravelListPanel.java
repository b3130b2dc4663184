package com.velbevik.view.fragment.travel;

/**
 * Callbacks of the voyage list to the screen that hosts it.
 */
public final class TravelListPanel {

    private TravelListPanel() {
    }

    public interface VoyageListListener {
        /** The stored voyages were cleared. */
        void onDataCleared();
    }
}
