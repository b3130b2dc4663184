/*
 * Hosts the journal list screen: it embeds JournalListFragment2 as a child, wires up
 * swipe-to-refresh and the floating action menu, and reloads the screen from background tasks.
 * loadJournal and syncJournal both run through TaskRunner, build a LoadResult from database state
 * and end in applyLoadResult, which stops the spinner, updates the fab menu and reloads the child
 * list. A local broadcast received between onResume and onPause takes the same path. Camera and
 * picker results are imported as journal entries off the main thread. Entry edits and change
 * notices go to the parent fragment first and reach the activity only when the parent does not
 * implement the interface.
 */
package com.velbevik.view.fragment.journal.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.globaltravel.app.R;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.AppSyncLauncher;
import com.velbevik.dao.services.sync.JournalSync;
import com.velbevik.database.GroupSync;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.JournalEntry;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.FabMenuController;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.guide.checkin.CheckInResultDialog;
import com.velbevik.view.fragment.journal.JournalMainFragment;
import com.velbevik.view.fragment.journal.JournalUriHelper;
import com.velbevik.view.fragment.journal.list.dialog.SyncAccountDialog;
import com.velbevik.view.fragment.journal.list.dialog.note.NoteDialogFragment;
import com.velbevik.view.guide.CheckInDialogFragment;

/**
 * Handles communication between the journal list, its controller, and the fab menu.
 */
public class JournalListFragment extends BaseFragment implements JournalListener,
        NoteDialogFragment.Listener,
        SyncAccountDialog.Listener,
        CheckInDialogFragment.SelectionListener {

    /**
     * Package-visible because JournalRefreshListener turns its spinner off directly; it is null
     * after onDestroy.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * Embedded list, looked up by its class-name tag on re-creation so that a restored instance is
     * reused instead of added again.
     */
    private JournalListFragment2 listFragment;
    /**
     * While true, applyLoadResult hides the fab menu; the value comes from the "isEditMode"
     * argument or from setEditMode.
     */
    private boolean editMode;
    private FabMenuController fabMenu;
    /**
     * Action of the local broadcast that syncReceiver listens for while the fragment is resumed.
     */
    private IntentFilter syncFilter = new IntentFilter("ba11.com.globaltravel.app");

    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Validate state/inputs
            if (isInactive()) {
                return;
            }
            if (intent != null) {
                // HAS_GUIDE becomes the hasGuide flag for the fab menu and au_sync_j becomes
                // hasNotes; both default to false when the extra is absent.
                applyLoadResult(intent.getBooleanExtra("HAS_GUIDE", false), intent.getBooleanExtra("au_sync_j", false));
            }
        }
    };

    /**
     * Refreshes the screen from the local database, then starts a sync through AppSyncLauncher.
     */
    public final void loadJournal() {
        TaskRunner.execute(new BackgroundTask() {

            @Override
            public void onPreExecute() {
                // The task can outlive the view, so the spinner is only touched while the fragment
                // is active.
                if (isInactive()) {
                    return;
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public Object doInBackground() throws Exception {
                DatabaseHelper db = DatabaseHelper.getInstance(getContext());
                // && binds tighter than ||, so this is hasSyncAccount || (pending > 0 &&
                // autoSync). Example: with no account, 3 pending changes and auto-sync off the
                // result is false; with an account it is true whatever the count.
                boolean needsSync = GroupSync.hasSyncAccount(getContext()) || GroupSync.countPendingChanges(db) > 0 && AppSettings.isAutoSync(getContext());
                DebugLog.trace();
                boolean hasPhotos = GroupSync.hasPhotos(db);
                // The two-argument constructor stores editMode as false, so the result carries
                // only the photo and sync flags.
                return new LoadResult(hasPhotos, needsSync);
            }

            @Override
            public void onPostExecute(Object result) {
                // Validate state/inputs
                if (isInactive()) {
                    return;
                }
                LoadResult loadResult = (LoadResult) result;
                if (loadResult == null) {
                    return;
                }
                // Passes loadResult.editMode, which every LoadResult holds as false, as hasGuide,
                // and passes false as hasNotes, so onJournalChanged is not called from here.
                applyLoadResult(loadResult.editMode, false);
                // The sync starts only after the list has been reloaded; needsSync comes from the
                // background step.
                AppSyncLauncher.startSyncWithPics(0, true, loadResult.needsSync, getContext());
            }
        });
    }

    /**
     * Dereferences refreshLayout, fabMenu and listFragment without null checks, so it must run on
     * the main thread after onViewCreated and before onDestroy clears them.
     */
    private void applyLoadResult(boolean hasGuide, boolean hasNotes) {
        refreshLayout.setRefreshing(false);

        JournalMainFragment.updateFabMenu(hasGuide, getView(), fabMenu, getContext());
        fabMenu.setVisibility(editMode ? View.GONE : View.VISIBLE);
        listFragment.reload();
        // hasNotes can only be true when this is reached from the broadcast receiver.
        if (hasNotes) onJournalChanged();
    }

    /**
     * Value carried from doInBackground to onPostExecute in loadJournal and syncJournal.
     */
    static final class LoadResult {
        final boolean editMode;
        final boolean hasPhotos;
        final boolean needsSync;

        LoadResult(boolean hasPhotos, boolean needsSync) {
            this(false, hasPhotos, needsSync);
        }

        private LoadResult(boolean editMode, boolean hasPhotos, boolean needsSync) {
            // The editMode parameter is not stored; the field is set to false, so every LoadResult
            // has editMode false.
            this.editMode = false;
            this.hasPhotos = hasPhotos;
            this.needsSync = needsSync;
        }
    }

    @Override
    public final boolean isEditMode() {
        return editMode;
    }

    /**
     * Reloads after storing the flag so that applyLoadResult shows or hides the fab menu to match.
     */
    public final void setEditMode(boolean b) {
        this.editMode = b;
        loadJournal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, or without this key, edit mode stays false.
            editMode = args.getBoolean("isEditMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.journal_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.light_light_gray);
        refreshLayout.setColorSchemeResources(R.color.mainColor);
        refreshLayout.setOnRefreshListener(new JournalRefreshListener(this));
        // The pull distance needed to start a refresh comes from
        // DateTimeConstants.SYNC_DISTANCE_TO_TRIGGER_SYNC.
        refreshLayout.setDistanceToTriggerSync(DateTimeConstants.SYNC_DISTANCE_TO_TRIGGER_SYNC);

        fabMenu = new FabMenuController(view.findViewById(R.id.shadowView), view, getContext());
        // Menu taps go to JournalActionClickListener, which calls back into this fragment.
        fabMenu.clickListener = new JournalActionClickListener(this);

        // Bind journal list fragment
        listFragment = (JournalListFragment2) getChildFragmentManager().findFragmentByTag(JournalListFragment2.class.toString());
        // On a first start no tagged child exists yet, so a new list is created and given the same
        // arguments this fragment received.
        if (listFragment == null) {
            listFragment = JournalListFragment2.newInstance();
            listFragment.setArguments(getArguments());
        }
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replacing under the same tag keeps one list in the container and lets the lookup above
        // find it after re-creation.
        transaction.replace(R.id.fragment_journal_list_container, listFragment, JournalListFragment2.class.toString());
        transaction.commit();

        DebugLog.trace();
        loadJournal();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts are handled only while
        // the fragment is in the foreground; the two calls must stay paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, syncFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
    }

    /**
     * Runs a full journal sync on the worker thread, refreshes the screen as loadJournal does,
     * then notifies the host.
     */
    @Override
    public final void syncJournal() {
        TaskRunner.execute(new BackgroundTask() {

            @Override
            public void onPreExecute() {
                if (isInactive()) {
                    return;
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public Object doInBackground() throws Exception {
                Context context = getContext();
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                JournalSync.runSync(true, true, context);
                DebugLog.trace();
                boolean hasPhotos = GroupSync.hasPhotos(db);
                // needsSync is true here, but onPostExecute below does not start another sync.
                return new LoadResult(hasPhotos, true);
            }

            @Override
            public void onPostExecute(Object result) {
                LoadResult loadResult = (LoadResult) result;
                if (isInactive() || loadResult == null) {
                    return;
                }
                // After the refresh, the parent fragment, or failing that the activity, gets
                // onJournalSynced if it implements JournalMainFragment.SyncListener.
                applyLoadResult(loadResult.editMode, false);

                // Let the host know the sync has finished
                if (getParentFragment() instanceof JournalMainFragment.SyncListener) {
                    ((JournalMainFragment.SyncListener) getParentFragment()).onJournalSynced();
                } else if (getActivity() instanceof JournalMainFragment.SyncListener) {
                    ((JournalMainFragment.SyncListener) getActivity()).onJournalSynced();
                }
            }
        });
    }

    /**
     * Request code 84 is a camera photo, 81 is images from the picker and 8181 is videos; any
     * result other than RESULT_OK, such as a cancelled picker, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Verify the result
        if (result != Activity.RESULT_OK) {
            return;
        }
        // Check which request code is present
        switch (requestCode) {
            case 84:
                // The URI of the file the camera wrote is read on the main thread before the task
                // starts.
                final Uri file = NetworkUtils.getPhotoUri(getContext());

                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void onPreExecute() {
                        ((BaseMtripActivity) getActivity()).showProgress(145);
                    }

                    @Override
                    public Object doInBackground() throws Exception {
                        // Waits 1.5 seconds before importing, then returns null without saving if
                        // the fragment is no longer active.
                        Thread.sleep(1500L);

                        // Validate input/state
                        if (isInactive()) {
                            return null;
                        }

                        DatabaseHelper db = DatabaseHelper.getInstance(getContext());
                        int version = 1;
                        // The new entry gets version 1 and the id of the group returned by
                        // GroupSync.getCurrentGroup.
                        JournalEntry journalEntry = new JournalEntry(file, version, GroupSync.getCurrentGroup(true, db).id, getActivity());
                        // The saved entry is returned; a null result leads to the import-error
                        // toast below.
                        return JournalEntryDao.save(journalEntry, file, false, false, db, getActivity());
                    }


                    @Override
                    public void onPostExecute(Object result) {
                        // Validate input/state
                        if (isInactive()) {
                            return;
                        }
                        try {
                            JournalEntry entry = (JournalEntry) result;
                            if (entry != null) {
                                // On success, the new entry is opened for editing through the
                                // parent or activity, and the list is reloaded to show it.
                                editJournalEntry(entry.id, true);
                                loadJournal();
                            } else if (true) {
                                TripUtils.showShortResToast(R.string.An_error_occurred_while_importing_the_picture___Please_try_again__, getActivity());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex, false);
                        } finally {
                            ((BaseMtripActivity) getActivity()).hideProgress(145);
                        }
                    }
                });
                break;
            case 81:
                // Picked images are imported as photos (openFile true) and picked videos as videos
                // (false).
                importSelectedMedia(data, true);
                break;
            case 8181:
                importSelectedMedia(data, false);
                break;
        }
    }

    /**
     * With multiple selection the URIs arrive as ClipData and each is imported in order; otherwise
     * the single getData URI is used. Only the last imported entry is kept, so after picking 3
     * videos there are three importVideo calls and only the third entry is opened for editing.
     */
    private void importSelectedMedia(Intent data, boolean openFile) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void onPreExecute() {
                ((BaseMtripActivity) getActivity()).showProgress(145);
            }

            @Override
            public Object doInBackground() throws Exception {
                JournalEntry entry = null;
                // openFile selects importPhoto; otherwise importVideo handles the URIs.
                if (openFile) {
                    BaseMtripActivity parentActivity = (BaseMtripActivity) getActivity();

                    ClipData listUris = data.getClipData();
                    if (listUris != null) {
                        int itemCount = listUris.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            Uri uri = listUris.getItemAt(i).getUri();
                            entry = JournalUriHelper.importPhoto(uri, parentActivity);
                        }
                    } else {
                        entry = JournalUriHelper.importPhoto(data.getData(), parentActivity);
                    }
                } else {
                    BaseMtripActivity activity = (BaseMtripActivity) getActivity();
                    ClipData listUris = data.getClipData();
                    if (listUris != null) {
                        int i = 0;
                        int itemCount = listUris.getItemCount();
                        for (; i < itemCount; i++) {
                            Uri uri = listUris.getItemAt(i).getUri();
                            entry = JournalUriHelper.importVideo(uri, activity);
                        }
                    } else {
                        entry = JournalUriHelper.importVideo(data.getData(), activity);
                    }
                }
                return entry;
            }

            @Override
            public void onPostExecute(Object result) {
                // Validate input/state
                if (isInactive()) {
                    return;
                }
                try {
                    JournalEntry entry = (JournalEntry) result;
                    // A null result, from no URI imported or a failed import, shows the
                    // import-error toast; the progress indicator is hidden in every case that gets
                    // past the active check.
                    if (entry != null) {
                        editJournalEntry(entry.id, true);
                        loadJournal();
                    } else if (true) {
                        TripUtils.showShortResToast(R.string.An_error_occurred_while_importing_the_picture___Please_try_again__, getActivity());
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex, false);
                } finally {
                    ((BaseMtripActivity) getActivity()).hideProgress(145);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release fields
        refreshLayout = null;
        // The fab menu is released before its reference is dropped; later task callbacks rely on
        // isInactive before using these fields.
        if (fabMenu != null) {
            fabMenu.release();
            fabMenu = null;
        }
        listFragment = null;
    }

    @Override
    public void onJournalChanged() {
        // Goes to the parent fragment if it implements JournalListener; the activity is tried only
        // when the parent does not.
        if (getParentFragment() instanceof JournalListener) {
            ((JournalListener) getParentFragment()).onJournalChanged();
            return;
        }

        if (getActivity() instanceof JournalListener) {
            ((JournalListener) getActivity()).onJournalChanged();
        }
    }

    @Override
    public void editJournalEntry(String entryUuid, boolean refreshOnly) {
        // entryUuid and refreshOnly are passed through unchanged, with the parent fragment taking
        // precedence over the activity.
        if (getParentFragment() instanceof NoteDialogFragment.Listener) {
            ((NoteDialogFragment.Listener) getParentFragment()).editJournalEntry(entryUuid, refreshOnly);
            return;
        }

        if (getActivity() instanceof NoteDialogFragment.Listener) {
            ((NoteDialogFragment.Listener) getActivity()).editJournalEntry(entryUuid, refreshOnly);
        }

    }

    @Override
    public void onSelected(int option, String guideId) {
        // Only the Check_In option acts; every other option is ignored.
        switch (option) {
            case R.string.Check_In:
                // The voyage key is stored on the main thread before the background work starts.
                AppConfig.setVoyageKey(guideId, getContext());
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public Object doInBackground() throws Exception {
                        Context context = getContext();
                        GuideQueries.setSelectedGuide(guideId, DatabaseHelper.getInstance(getContext()));
                        DebugLog.getInstance(context).refresh(context);
                        // Marks the guide as selected, refreshes the DebugLog instance, then
                        // builds the download state for this guide and the main voyage.
                        return OfflineDownloader.buildDownloadState(context, guideId, false, -1, VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(getContext())), false, false);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // Validate input/state
                        if (isInactive()) {
                            return;
                        }

                        DownloadState downloadState = (DownloadState) result;
                        // Complete: the dialog only. Guide installed but not complete: the download
                        // of the rest starts and the dialog is shown. Guide not installed: the
                        // download only. Null: nothing.
                        if (downloadState != null && (downloadState.isComplete() || downloadState.guideReady)) {
                            if (!downloadState.isComplete()) {
                                OfflineDownloader.launchDownload((BaseMtripActivity) getActivity(), downloadState.sku, false, -1, false);
                            }
                            CheckInResultDialog.show(getChildFragmentManager());
                        } else if (downloadState != null) {
                            OfflineDownloader.launchDownload((BaseMtripActivity) getActivity(), downloadState.sku, false, -1, false);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

}
