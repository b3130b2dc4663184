package com.velbevik.view.journal;

/**
 * The current journal opened from the trip screens (after a picture was added there, or the
 * journal was switched): the same screen as GuideTripJournalActivity.
 */
public class GuideTripJournalTravelActivity extends GuideTripJournalActivity {
}
