package com.velbevik.view.journal;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.journal.JournalMainFragment;
import com.velbevik.view.fragment.journal.JournalSettingsDialog;
import com.velbevik.view.fragment.journal.list.BusyStateProvider;
import com.velbevik.view.fragment.journal.list.JournalListFragment;
import com.velbevik.view.fragment.journal.list.JournalListFragment2;
import com.velbevik.view.fragment.journal.list.JournalListener;
import com.velbevik.view.fragment.journal.list.dialog.NewJournalEntryDialog;
import com.velbevik.view.fragment.journal.list.dialog.note.NoteDialogFragment;
import com.velbevik.view.fragment.journal.list.dialog.options.JournalOptionsDialog;

/**
 * The current journal: its name, its entries (JournalListFragment) with the add actions, and the
 * edit, sync and settings buttons. Events of the journal fragments and dialogs end here.
 */
public class GuideTripJournalActivity extends BaseMtripActivity implements JournalListener, NoteDialogFragment.Listener,
        JournalMainFragment.SyncListener, JournalMainFragment.OnTitleChangedListener, BusyStateProvider,
        JournalSettingsDialog.JournalSettingsListener, JournalOptionsDialog.Listener, NewJournalEntryDialog.Listener {

    private JournalListFragment listFragment;
    private boolean editMode;
    private boolean syncing;

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.guide_trip_journal_activity);
        findViewById(R.id.backBtn).setOnClickListener(v -> exit());
        findViewById(R.id.settingsBtn).setOnClickListener(v -> JournalSettingsDialog.show(getSupportFragmentManager()));
        findViewById(R.id.syncBtn).setOnClickListener(v -> {
            if (syncing || !checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) return;
            syncing = true;
            listFragment.syncJournal();
        });
        findViewById(R.id.editBtn).setOnClickListener(v -> {
            editMode = !editMode;
            ((TextView) v).setText(editMode ? R.string.Done : R.string.Edit);
            listFragment.setEditMode(editMode);
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // the settings may have renamed the journal
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof JournalSettingsDialog) loadTitle();
            }
        }, false);
        listFragment = (JournalListFragment) fragmentManager.findFragmentByTag(JournalListFragment.class.toString());
        if (listFragment == null) {
            listFragment = new JournalListFragment();
            Bundle args = new Bundle();
            args.putBoolean("isEditMode", false);
            listFragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_journal_container, listFragment, JournalListFragment.class.toString())
                    .commit();
        }
        loadTitle();
    }

    /** Back: the voyage the journal was opened from. */
    @Override
    public void exit() {
        NavigationHelper.openVoyage(true, false, this);
    }

    private void loadTitle() {
        TaskRunner.execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() throws Exception {
                GroupSync group = GroupSync.findCurrent(DatabaseHelper.getInstance(getApplicationContext()));
                return group != null ? group.name : "";
            }

            @Override
            public void onPostExecute(String title) {
                if (!isFinishing()) ((TextView) findViewById(R.id.titleTV)).setText(title);
            }
        });
    }

    private void reloadEntries() {
        if (listFragment != null && !listFragment.isInactive()) listFragment.loadJournal();
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * A note was saved or a sync changed the journal: its entries are read again (without a new
     * sync, which would report back here) and its name.
     */
    @Override
    public void onJournalChanged() {
        Fragment list = listFragment == null ? null
                : listFragment.getChildFragmentManager().findFragmentByTag(JournalListFragment2.class.toString());
        if (list instanceof JournalListFragment2) ((JournalListFragment2) list).onRefresh();
        loadTitle();
    }

    /** Opens the entry's text for editing. */
    @Override
    public void editJournalEntry(String entryUuid, boolean refreshOnly) {
        NoteDialogFragment.show(entryUuid, getSupportFragmentManager());
    }

    @Override
    public void onJournalSynced() {
        syncing = false;
        loadTitle();
    }

    /** Another journal was chosen in the settings. */
    @Override
    public void onTitleChanged(String title) {
        ((TextView) findViewById(R.id.titleTV)).setText(title);
        reloadEntries();
    }

    @Override
    public void onJournalsChanged() {
        loadTitle();
    }

    /** While editing, the entries take no taps and the "add an entry" row is left out. */
    @Override
    public boolean isBusy() {
        return editMode;
    }

    /** The current journal was deleted: the journals page, to choose or add another. */
    @Override
    public void onSettingsChanged() {
        NavigationHelper.startActivityClass(GuideTripJournalMainActivity.class, true, this);
    }

    @Override
    public void onJournalUpdated(String journalId, boolean unmoderated) {
        reloadEntries();
    }

    @Override
    public void onEntryPosted() {
        reloadEntries();
    }
}
