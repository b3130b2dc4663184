/*
 * Shows the user's journal entries in a recycler view with section headers, loaded through loader
 * 0, whose background work syncs groups and then reads journals from the local database. Refresh
 * requests and a successful journal update both restart that loader. An inner listener turns item
 * actions into child dialogs, picture or video viewers, or a login prompt, and skips some of them
 * while the host reports busy. Journal-updated and entry-posted events go up to the parent
 * fragment when it implements the matching listener, otherwise to the activity. onDestroy tears
 * down the loader and the recycler view.
 */
package com.velbevik.view.fragment.journal.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.globaltravel.app.R;
import com.velbevik.VideoLauncher;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.offline.viewer.PictureViewer;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DistanceFormatter;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.journal.list.adapter.JournalItemListener;
import com.velbevik.view.fragment.journal.list.dialog.JournalDetailDialog;
import com.velbevik.view.fragment.journal.list.dialog.NewJournalEntryDialog;
import com.velbevik.view.fragment.journal.list.dialog.options.AccountJournalDialog;
import com.velbevik.view.fragment.journal.list.dialog.options.JournalOptionsDialog;
import com.velbevik.view.fragment.journal.model.JournalItem;
import com.velbevik.view.fragment.login.LoginDialogFragment;
import com.velbevik.view.fragment.refresh.RefreshDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class JournalGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<JournalItem>>, RefreshDialog.OnRefreshListener,
        JournalOptionsDialog.Listener, NewJournalEntryDialog.Listener {

    // Layout Stuff
    private StickyListHeadersRecyclerGridView recyclerView;

    /**
     * Current user's id, read once in onCreate and handed to item views through the listener's
     * getUserId.
     */
    private int userId;

    /**
     * First visible row recorded just before each loader restart, or -1 when no recycler view
     * exists at that moment.
     */
    private int firstVisiblePosition;

    /**
     * Read in onCreate and used by the background loader, so it exists before the loader can start
     * and is cleared only in onDestroy.
     */
    private SimpleDateFormat simpleDateFormat;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getContext();
        this.userId = AppSettings.getUserId(context);
        this.simpleDateFormat = DistanceFormatter.getDateFormat(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroys loader 0, the one started in onViewCreated, so the loader manager no longer
        // keeps it for this fragment.
        this.getLoaderManager().destroyLoader(0);

        // The field is set only once onViewCreated has run, so the release is skipped when no view
        // was ever created.
        if (recyclerView !=null) {
            recyclerView.release();
            recyclerView = null;
        }
        simpleDateFormat = null;
        // The listener is an inner object that refers back to this fragment; clearing it drops
        // that reference.
        this.listener = null;
    }

    /**
     * Listener -> Callbacks from the Views to the Dialogs
     */
    private JournalItemListener listener = new JournalItemListener() {

        @Override
        public final int getUserId() {
            return userId;
        }

        @Override
        public final void onAccountSelected(final int accountId, final long id) {
            AccountJournalDialog.show(accountId, id, JournalGridFragment.this.getChildFragmentManager());
        }

        @Override
        public final void onJournalOptions(final String journalId) {
            JournalOptionsDialog.show(journalId, getChildFragmentManager());
        }

        @Override
        public final void onJournalChanged(final String journalId) {
            // The update runs in doInBackground. onPostExecute restarts the loader only when the
            // fragment is still active and the result is non-null, so a null result leaves the
            // shown list unchanged.
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public final void onPostExecute(final Object result) {
                    final Boolean status = (Boolean) result;
                    
                    if (!JournalGridFragment.this.isInactive() && status!=null) {
                        restartLoader();
                    }
                }

                @Override
                public final Object doInBackground() throws Exception {
                    return JournalEntryDao.updateJournal(journalId, DatabaseHelper.getInstance(JournalGridFragment.this.getContext()));
                }
            });
        }

        @Override
        public final void onJournalSelected(final String journalId) {
            // Ignored while the parent fragment or activity reports busy; see isBusy.
            if (JournalGridFragment.this.isBusy()) return;

            JournalDetailDialog.show(journalId, getChildFragmentManager());
        }

        @Override
        public final void onPictureClicked(final String fullUrl) {
            final BaseMtripActivity activity = (BaseMtripActivity) getActivity();

            PictureViewer.open(fullUrl, activity);
        }
        
        @Override
        public final void onAddEntry() {
            // Stops here when the activity's connection check, given the not-connected message,
            // returns false. The cast requires the host to be a BaseMtripActivity.
            if (!((BaseMtripActivity) getActivity()).checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) return;

            // Signed-in users get the new-entry dialog as a child of this fragment; others get the
            // login dialog on the host fragment manager instead.
            if (AppSettings.hasCredentials(getContext())) {
                NewJournalEntryDialog.show(getChildFragmentManager());
            } else {
                LoginDialogFragment.show(53, 53, getHostFragmentManager());
            }

        }
        
        @Override
        public final boolean isBusy() {
            return JournalGridFragment.this.isBusy();
        }

        @Override
        public final void onVideoClicked(final String videoUrl, final String thumbnailUrl, final int w, final int h, final int seconds, final String placeTitle) {
            if (JournalGridFragment.this.isBusy()) return;

            VideoLauncher.openVideo(videoUrl, thumbnailUrl, w, h, seconds, placeTitle, getActivity());
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recycler_view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();
        recyclerView = view.findViewById(R.id.recyclerViewList);
        
        UtilsRecyclerView.setup(recyclerView, true, 2, context);
        UtilsRecyclerView.setUpHeaders(recyclerView);

        // Reuses loader 0 if the loader manager already holds it; otherwise it is built through
        // onCreateLoader, with this fragment as the callbacks.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final Loader<ArrayList<JournalItem>> onCreateLoader(int id, Bundle args) {

        return new AsyncTaskLoader<ArrayList<JournalItem>>(getActivity()) {
            @Override
            protected final void onStartLoading() {
                super.onStartLoading();

                // Forcing a load on every start means each start runs a fresh sync and read rather
                // than keeping an earlier result.
                forceLoad();
            }

            @Override
            public final ArrayList<JournalItem> loadInBackground() {
                // Sync and read run in the same background call with sync first, so the read
                // always starts after the sync returns.
                GroupSync.sync(DatabaseHelper.getInstance(JournalGridFragment.this.getContext()));

                // The unqualified getContext() here resolves to the loader's own method, inherited
                // by this anonymous subclass, not to the fragment's.
                return JournalEntryDao.loadJournals(simpleDateFormat, false, DatabaseHelper.getInstance(JournalGridFragment.this.getContext()), getContext());
            }
        };

    }

    @Override
    public final void onLoadFinished(final Loader<ArrayList<JournalItem>> loader, final ArrayList<JournalItem> data) {
        isInactive();
    }

    @Override
    public final void onLoaderReset(final Loader<ArrayList<JournalItem>> loader) {
        // Once the fragment is inactive the view is not touched; otherwise the adapter is detached
        // so the recycler drops the reset data.
        if (isInactive()) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public final void onJournalUpdated(final String journalId, final boolean unmodeated) {
        // The parent fragment takes precedence, and the activity is tried only when the parent
        // does not implement the listener. With neither, the event is dropped.
        if (getParentFragment() instanceof JournalOptionsDialog.Listener) {
            ((JournalOptionsDialog.Listener) getParentFragment()).onJournalUpdated(journalId, unmodeated);
        }else if (getActivity() instanceof JournalOptionsDialog.Listener) {
            ((JournalOptionsDialog.Listener) getActivity()).onJournalUpdated(journalId, unmodeated);
        }
    }
    
    @Override
    public final void onRefresh() {
        restartLoader();
    }
    private void restartLoader() {
        this.firstVisiblePosition = this.recyclerView != null ? this.recyclerView.getFirstVisiblePosition() : -1;

        // restartLoader drops any load in progress for id 0 and starts a new one built by
        // onCreateLoader.
        this.getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final void onEntryPosted() {
        // Same order as onJournalUpdated: the parent fragment first, then the activity.
        if (getParentFragment() instanceof NewJournalEntryDialog.Listener) {
            ((NewJournalEntryDialog.Listener)getParentFragment()).onEntryPosted();
        }else if (getActivity() instanceof NewJournalEntryDialog.Listener) {
            ((NewJournalEntryDialog.Listener) getActivity()).onEntryPosted();
        }
    }

    /**
     * A parent fragment implementing BusyStateProvider answers alone, even with false. The
     * activity is asked only otherwise, and with neither provider the answer is false.
     */
    private boolean isBusy() {
        if (this.getParentFragment() instanceof BusyStateProvider) {
            return ((BusyStateProvider) this.getParentFragment()).isBusy();
        }
        if (this.getActivity() instanceof BusyStateProvider) {
            return ((BusyStateProvider) this.getActivity()).isBusy();
        }
        return false;
    }

}
