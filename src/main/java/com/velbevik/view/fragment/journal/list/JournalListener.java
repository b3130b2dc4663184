package com.velbevik.view.fragment.journal.list;

/**
 * Journal list events passed up from JournalListFragment to its parent fragment or activity.
 */
public interface JournalListener {
    boolean isEditMode();

    void onJournalChanged();
}
