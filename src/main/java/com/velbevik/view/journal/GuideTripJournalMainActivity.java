package com.velbevik.view.journal;

import android.os.Bundle;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.journal.JournalMainFragment;

/**
 * The journals page, opened when no journal is current: a JournalMainFragment. Choosing a journal
 * opens it.
 */
public class GuideTripJournalMainActivity extends BaseMtripActivity implements JournalMainFragment.OnTitleChangedListener {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.guide_trip_journal_main_activity);
        findViewById(R.id.backBtn).setOnClickListener(v -> exit());
        if (getSupportFragmentManager().findFragmentByTag(JournalMainFragment.class.toString()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_journal_container, new JournalMainFragment(), JournalMainFragment.class.toString())
                    .commit();
        }
    }

    /** Back: the voyage the journals were opened from. */
    @Override
    public void exit() {
        NavigationHelper.openVoyage(true, false, this);
    }

    @Override
    public void onTitleChanged(String title) {
        NavigationHelper.openJournal(true, this);
    }

    /** The list reloads itself; a journal made current here is opened through onTitleChanged. */
    @Override
    public void onJournalsChanged() {
    }
}
