package com.velbevik.view.fragment.trip;

/**
 * What the rows of the trip list ask of their fragment.
 */
public interface TripItemListener {

    /** A visit moved; direction 0 earlier, 1 in place, 2 later. */
    void onVisitMoved(int visitId, int poiId, int day, int visit, int addedDays, int direction, boolean premium);

    /** A visit was saved; -8 as visitId asks for a new free text instead. */
    void onVisitSaved(int visitId, int poiId, int day, int visit, int addedDays);

    void onShowPicker(int direction, int poiId, int visitId);

    /** The options of a visit. */
    void onShowDialog(int poiId, int visitId);

    void onLinkClicked(String link);

    void onReviewClicked(int visitId);

    void onPositionChanged(int visitId, int position);

    /** The place before the visit shown at that order in the list, null when none. */
    org.mapsforge.a.a.a_2 getPoiLocation(int position);

    /** True once the list is going away: rows then bind without their actions. */
    boolean isFinishing();
}
