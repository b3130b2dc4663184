package com.velbevik.view.fragment.journal.list.adapter;

/**
 * Callbacks from the journal rows to the fragment that shows the list.
 */
public interface JournalItemListener {
    /** Id of the signed-in user; the rows of this author get the options button. */
    int getUserId();

    void onAccountSelected(int accountId, long id);

    void onJournalOptions(String journalId);

    void onJournalChanged(String journalId);

    void onJournalSelected(String journalId);

    void onPictureClicked(String fullUrl);

    void onAddEntry();

    boolean isBusy();

    void onVideoClicked(String videoUrl, String thumbnailUrl, int w, int h, int seconds, String placeTitle);
}
