/*
 * Shows the user's journal entries in a recycler view fed by a fragment-scoped
 * JournalListViewModel. The view model's journals LiveData is observed for the life of the view,
 * and each new list reaches a JournalAdapter through JournalListObserver. Section headers come
 * from a SectionHeaderDecoration that asks JournalSectionCallback, which reads this fragment's
 * recyclerView field. Refreshes and journal updates call reload, which asks the view model to load
 * with the host's busy state. An inner listener routes item actions to dialogs and viewers, and
 * dialog results go to the parent fragment or else the activity.
 */
package com.velbevik.view.fragment.journal.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.VideoLauncher;
import com.velbevik.config.ApiConfig2;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.offline.viewer.PictureViewer;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.SectionHeaderDecoration;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.journal.list.adapter.JournalAdapter;
import com.velbevik.view.fragment.journal.list.adapter.JournalItemListener;
import com.velbevik.view.fragment.journal.list.dialog.JournalDetailDialog;
import com.velbevik.view.fragment.journal.list.dialog.NewJournalEntryDialog;
import com.velbevik.view.fragment.journal.list.dialog.options.AccountJournalDialog;
import com.velbevik.view.fragment.journal.list.dialog.options.JournalOptionsDialog;
import com.velbevik.view.fragment.journal.list.viewmodel.JournalListViewModel;
import com.velbevik.view.fragment.login.LoginDialogFragment;
import com.velbevik.view.fragment.refresh.RefreshDialog;

public class JournalListFragment2 extends BaseFragment implements RefreshDialog.OnRefreshListener,
        JournalOptionsDialog.Listener, NewJournalEntryDialog.Listener {

    private JournalListViewModel viewModel;

    public static JournalListFragment2 newInstance() {
        return new JournalListFragment2();
    }
    
    /**
     * Returns null for an account id of 0 or less. Otherwise it formats an HTTPS URL with
     * ApiConfig2.LOCALE whose path is /user_pictures/<accountId>/journal/<fileName>; for example,
     * account 12 with file a.jpg ends in /user_pictures/12/journal/a.jpg. The file name is
     * inserted as given, with no encoding.
     */
    public static String buildPictureUrl(final int accountId, final String fileName) {
        if (accountId<=0) return null;
        
        return String.format(ApiConfig2.LOCALE, "https://%s/user_pictures/%d/journal/%s", "cdn.photos.example", accountId, fileName);

    }

    // Layout Stuff
    RecyclerView recyclerView;
    /**
     * Current user's id, read in onCreate and returned by the listener's getUserId.
     */
    private int userId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.userId = AppSettings.getUserId(getContext());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        this.listener = null;
        // Cleared after the view is gone; JournalListObserver checks it for null before using it.
        this.recyclerView = null;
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
            AccountJournalDialog.show(accountId, id, JournalListFragment2.this.getChildFragmentManager());
        }

        @Override
        public final void onJournalOptions(final String journalId) {
            JournalOptionsDialog.show(journalId, getChildFragmentManager());
        }

        @Override
        public final void onJournalChanged(final String journalId) {
            // The update runs in doInBackground. onPostExecute calls reload only when the fragment
            // is still active and the result is a non-null Boolean.
            TaskRunner.execute(new BackgroundTask() {

                @Override
                public final void onPostExecute(final Object result) {
                    final Boolean status = (Boolean) result;
                    
                    if (!JournalListFragment2.this.isInactive() && status!=null) {
                        reload();
                    }
                }

                @Override
                public final Object doInBackground() throws Exception {
                    return JournalEntryDao.updateJournal(journalId, DatabaseHelper.getInstance(JournalListFragment2.this.getContext()));
                }
            });
        }

        @Override
        public final void onJournalSelected(final String journalId) {
            if (JournalListFragment2.this.isBusy()) return;

            JournalDetailDialog.show(journalId, getChildFragmentManager());
        }

        @Override
        public final void onPictureClicked(final String fullUrl) {
            final BaseMtripActivity activity = (BaseMtripActivity) getActivity();

            PictureViewer.open(fullUrl, activity);
        }
        
        @Override
        public final void onAddEntry() {
            // Stops here when the activity's connection check returns false. The cast requires a
            // BaseMtripActivity host.
            if (!((BaseMtripActivity) getActivity()).checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) return;

            // Signed-in users get the new-entry dialog; others get the login dialog on the host
            // fragment manager.
            if (AppSettings.hasCredentials(getContext())) {
                NewJournalEntryDialog.show(getChildFragmentManager());
            } else {
                LoginDialogFragment.show(53, 53, getHostFragmentManager());
            }

        }
        
        @Override
        public final boolean isBusy() {
            return JournalListFragment2.this.isBusy();
        }

        @Override
        public final void onVideoClicked(final String videoUrl, final String thumbnailUrl, final int w, final int h, final int seconds, final String placeTitle) {
            if (JournalListFragment2.this.isBusy()) return;

            VideoLauncher.openVideo(videoUrl, thumbnailUrl, w, h, seconds, placeTitle, getActivity());
        }

    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);        

        final Context context = getContext();        
        // The recyclerView field is package-private because JournalListObserver and
        // JournalSectionCallback read it directly.
        this.recyclerView = view.findViewById(R.id.recyclerViewList);
        
        UtilsRecyclerView.setup(this.recyclerView, false, 1, context);

        // Headers are indented by the left-navigation margin dimension. The callback decides for
        // each position whether a header starts there and which title it shows.
        final RecyclerView.ItemDecoration itemDecoration = new SectionHeaderDecoration(context,
                (int) getResources().getDimension(R.dimen.dip_margin_left_nav), new JournalSectionCallback(this));
        this.recyclerView.addItemDecoration(itemDecoration, -1);
        
        // A null factory makes the provider fall back to its default factory. The view model is
        // tied to this fragment, so it outlives re-creation of the view.
        final ViewModelProvider provider = ViewModelProviders.of(this, null);
        this.viewModel = provider.get(JournalListViewModel.class);
        
        
        // A new adapter and observer are made for each created view. Observing with the view's
        // lifecycle owner ends delivery when the view is destroyed, and a new view receives the
        // latest list once it becomes active.
        final JournalAdapter mJournalAdapter = new JournalAdapter(this.listener);
        final JournalListObserver listObserver = new JournalListObserver(this, mJournalAdapter);
        // Observe the journals for the lifetime of the view.
        this.viewModel.journals.observe(getViewLifecycleOwner(), listObserver);

        this.recyclerView.setAdapter(mJournalAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recycler_view_layout, container, false);
    }

    @Override
    public final void onJournalUpdated(final String journalId, final boolean unmodeated) {
        // Reloads this list through the listener's update-then-reload path before passing the
        // event up. The null check covers calls made after onDestroy cleared the listener.
        if (this.listener != null) this.listener.onJournalChanged(journalId);
        if (getParentFragment() instanceof JournalOptionsDialog.Listener) {
            ((JournalOptionsDialog.Listener) getParentFragment()).onJournalUpdated(journalId, unmodeated);
        }else if (getActivity() instanceof JournalOptionsDialog.Listener) {
            ((JournalOptionsDialog.Listener) getActivity()).onJournalUpdated(journalId, unmodeated);
        }
    }

    @Override
    public final void onRefresh() {
        reload();
    }
    final void reload() {
        // Requires onViewCreated to have run, since viewModel is assigned only there; the host's
        // busy state is passed straight to load.
        this.viewModel.load(isBusy());
    }

    private boolean isBusy() {
        // The parent fragment's answer wins when it implements BusyStateProvider, the activity is
        // asked only otherwise, and false is the default.
        boolean isBusy = false;

        if (this.getParentFragment() instanceof BusyStateProvider) {
            isBusy = ((BusyStateProvider)this.getParentFragment()).isBusy();
        }else if (this.getActivity() instanceof BusyStateProvider) {
            isBusy = ((BusyStateProvider)this.getActivity()).isBusy();
        }
        return isBusy;
    }

    @Override
    public final void onEntryPosted() {
        // Forwarded to the parent fragment when it implements the listener, otherwise to the
        // activity; with neither, the event is dropped.
        if (getParentFragment() instanceof NewJournalEntryDialog.Listener) {
            ((NewJournalEntryDialog.Listener)getParentFragment()).onEntryPosted();
        }else if (getActivity() instanceof NewJournalEntryDialog.Listener) {
            ((NewJournalEntryDialog.Listener) getActivity()).onEntryPosted();
        }
    }
    
    public interface Callback {
        public void onRefreshRequested();
    }


}
