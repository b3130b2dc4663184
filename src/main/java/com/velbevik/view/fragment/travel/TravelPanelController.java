package com.velbevik.view.fragment.travel;

import com.velbevik.database.model.ItemEvent;

/**
 * Callbacks of a voyage's detail panel to the screen that hosts it.
 */
public final class TravelPanelController {

    private TravelPanelController() {
    }

    public interface VoyageDetailListener {
        /** A notification item of the voyage was tapped. */
        void handleNotification(ItemEvent event);
    }
}
