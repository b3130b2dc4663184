package com.velbevik.view.fragment.journal.list;

/**
 * Constants of the journal list screens.
 */
final class DateTimeConstants {
    /** Pull distance, in pixels, that starts a journal sync. */
    static final int SYNC_DISTANCE_TO_TRIGGER_SYNC = 250;

    private DateTimeConstants() {
    }
}
