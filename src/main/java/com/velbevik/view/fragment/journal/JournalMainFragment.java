package com.velbevik.view.fragment.journal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.component.FabMenuController;
import com.velbevik.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's journals: tap one to make it current, delete the current one in edit mode, add a new
 * one, pull to sync the journal settings. Choices go to the parent fragment (JournalListDialog),
 * else the activity, through OnTitleChangedListener.
 */
public class JournalMainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<JournalMainFragment.JournalRow>> {

    public interface OnTitleChangedListener {
        void onTitleChanged(String title);

        void onJournalsChanged();
    }

    public interface OnDeletedListener {
        void onDeleted();
    }

    public interface SyncListener {
        void onJournalSynced();
    }

    boolean editMode;
    FabMenuController fabMenu;
    TextView editButton;
    JournalAdapter adapter;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.mainColor);
        swipeRefresh.setOnRefreshListener(new JournalRefreshListener(this));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new JournalAdapter(this);
        recyclerView.setAdapter(adapter);

        editButton = view.findViewById(R.id.editBtn);
        editButton.setOnClickListener(v -> setEditMode(!editMode));
        view.findViewById(R.id.addJournalBtn).setOnClickListener(new JournalAddClickListener(this));

        fabMenu = new FabMenuController(view.findViewById(R.id.shadowView), view, getContext());
        fabMenu.clickListener = new JournalItemClickListener(this);

        getLoaderManager().initLoader(0, null, this);
        // The journal settings are synced on open when the account allows it.
        TaskRunner.execute(new SyncSettingsOnOpenTask(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fabMenu != null) {
            fabMenu.release();
            fabMenu = null;
        }
        swipeRefresh = null;
        editButton = null;
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        fabMenu.setMode(edit ? 1 : 0);
        editButton.setText(getString(edit ? R.string.Done : R.string.edit_icon));
        adapter.notifyDataSetChanged();
    }

    /**
     * A new journal becomes the current one and is reported up like a chosen journal.
     */
    final void openAddJournal() {
        TaskRunner.execute(new AddJournalTask(this));
    }

    final void reloadJournals() {
        getLoaderManager().restartLoader(0, null, this);
    }

    private void notifyJournalsChanged() {
        if (getParentFragment() instanceof OnTitleChangedListener) {
            ((OnTitleChangedListener) getParentFragment()).onJournalsChanged();
        } else if (getActivity() instanceof OnTitleChangedListener) {
            ((OnTitleChangedListener) getActivity()).onJournalsChanged();
        }
    }

    /** Swipe to refresh: settings sync, then reload. */
    static void refreshJournals(JournalMainFragment fragment) {
        TaskRunner.execute(new SyncSettingsOnRefreshTask(fragment));
    }

    static void onFabMenuClick(JournalMainFragment fragment, View view) {
        int id = view.getId();
        if (id == R.id.fabAddJournalLL || id == R.id.fabAddJournalTitleTV) {
            fragment.openAddJournal();
        } else if (id == R.id.fabEditJournalLL || id == R.id.fabEditJournalTitleTV) {
            fragment.setEditMode(!fragment.editMode);
        }
    }

    static void onJournalDeleted(JournalMainFragment fragment, int position) {
        if (fragment.isInactive()) return;
        fragment.adapter.remove(position);
        fragment.notifyJournalsChanged();
    }

    /**
     * The check-in action of a journal FAB menu is offered only while the journal has no guide.
     */
    public static void updateFabMenu(boolean hasGuide, View root, FabMenuController fabMenu, Context context) {
        if (root == null || fabMenu == null) return;
        for (View item : new View[]{root.findViewById(R.id.fabCheckInLL), root.findViewById(R.id.fabCheckInTitleTV)}) {
            if (item == null) continue;
            if (hasGuide) {
                fabMenu.items.remove(item);
                item.setVisibility(View.GONE);
            } else if (!fabMenu.items.contains(item)) {
                fabMenu.addItem(item);
            }
        }
    }

    @NonNull
    @Override
    public Loader<List<JournalRow>> onCreateLoader(int id, Bundle args) {
        return new JournalsLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<JournalRow>> loader, List<JournalRow> rows) {
        if (isInactive() || adapter == null) return;
        adapter.setRows(rows);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<JournalRow>> loader) {
        if (adapter != null) adapter.setRows(null);
    }

    /** One journal of the list. skipVoyage: the journal is not the main voyage's. */
    static final class JournalRow {
        final String title;
        final boolean skipVoyage;
        final boolean current;

        JournalRow(String title, boolean skipVoyage, boolean current) {
            this.title = title;
            this.skipVoyage = skipVoyage;
            this.current = current;
        }
    }

    static final class JournalsLoader extends AsyncTaskLoader<List<JournalRow>> {
        JournalsLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public List<JournalRow> loadInBackground() {
            List<JournalRow> rows = new ArrayList<>();
            DatabaseHelper db = DatabaseHelper.getInstance(getContext());
            GroupSync current = GroupSync.findCurrent(db);
            for (GroupSync group : GroupSync.listJournals(db)) {
                boolean isCurrent = current != null && current.id == group.id;
                rows.add(new JournalRow(group.name, group.voyageId <= 0, isCurrent));
            }
            return rows;
        }
    }

    static final class AddJournalTask extends BackgroundTask<Object> {
        private final JournalMainFragment fragment;
        private final String newName;

        AddJournalTask(JournalMainFragment fragment) {
            this.fragment = fragment;
            this.newName = fragment.getString(R.string.New_journal);
        }

        /** Without a current journal, the main voyage's one is made; else a new one named New journal. */
        @Override
        public Object doInBackground() throws Exception {
            DatabaseHelper db = DatabaseHelper.getInstance(fragment.getContext());
            if (GroupSync.findCurrent(db) == null) {
                return GroupSync.getOrCreate(true, db);
            }
            return GroupSync.create(newName, -1, db);
        }

        @Override
        public void onPostExecute(Object result) {
            if (fragment.isInactive()) return;
            fragment.reloadJournals();
            fragment.notifyJournalsChanged();
            String title = result != null ? ((GroupSync) result).name : null;
            if (fragment.getParentFragment() instanceof OnTitleChangedListener) {
                ((OnTitleChangedListener) fragment.getParentFragment()).onTitleChanged(title);
            } else if (fragment.getActivity() instanceof OnTitleChangedListener) {
                ((OnTitleChangedListener) fragment.getActivity()).onTitleChanged(title);
            }
        }
    }

    /** Rows of the journal list; in edit mode the current journal shows its delete button. */
    static final class JournalAdapter extends RecyclerView.Adapter<JournalAdapter.JournalViewHolder> {
        final JournalMainFragment fragment;
        private final List<JournalRow> rows = new ArrayList<>();

        JournalAdapter(JournalMainFragment fragment) {
            this.fragment = fragment;
        }

        void setRows(List<JournalRow> newRows) {
            rows.clear();
            if (newRows != null) rows.addAll(newRows);
            notifyDataSetChanged();
        }

        void remove(int position) {
            if (position < 0 || position >= rows.size()) return;
            rows.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @NonNull
        @Override
        public JournalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new JournalViewHolder(this,
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.journal_main_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull JournalViewHolder holder, int position) {
            JournalRow row = rows.get(position);
            holder.title = row.title;
            holder.skipVoyage = row.skipVoyage;
            holder.titleTV.setText(row.title);
            holder.currentTV.setVisibility(row.current ? View.VISIBLE : View.GONE);
            holder.deleteBtn.setVisibility(fragment.editMode && row.current ? View.VISIBLE : View.GONE);
        }

        static final class JournalViewHolder extends RecyclerView.ViewHolder {
            final JournalAdapter adapter;
            final TextView titleTV;
            final View currentTV;
            final View deleteBtn;
            boolean skipVoyage;
            String title;

            JournalViewHolder(JournalAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                titleTV = view.findViewById(R.id.titleTV);
                currentTV = view.findViewById(R.id.currentTV);
                deleteBtn = view.findViewById(R.id.deleteBtn);
                view.setOnClickListener(new JournalEditClickListener(this));
                deleteBtn.setOnClickListener(v -> TaskRunner.execute(
                        new DeleteCurrentJournalTask(adapter.fragment, getAdapterPosition())));
            }
        }
    }
}
