package com.velbevik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Dialog showing a grid of items: subclasses give the layout, the span count, the items (loaded
 * off the main thread by loader 0) and the view holders.
 */
public abstract class RecyclerDialogFragment extends BaseDialogFragment
        implements LoaderManager.LoaderCallbacks<Object> {

    protected RecyclerView recyclerView;

    public abstract int getLayoutId();

    public abstract int getSpanCount();

    public abstract ArrayList<? extends RecyclerItem> loadItems();

    public abstract RecyclerItemHolder createViewHolder(ViewGroup parent, int type);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerViewList);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    /** True once the view is gone or the dialog is leaving. */
    public boolean isUnavailable() {
        return recyclerView == null || getActivity() == null || isRemoving() || !isAdded();
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        return new AsyncTaskLoader<Object>(requireContext()) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public Object loadInBackground() {
                return loadItems();
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        bindResult(loader, data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    /** Shows the loaded items; a null result shows an empty grid. */
    @SuppressWarnings("unchecked")
    public void bindResult(Loader loader, Object result) {
        if (isUnavailable()) {
            return;
        }
        final ArrayList<? extends RecyclerItem> items = result != null
                ? (ArrayList<? extends RecyclerItem>) result : new ArrayList<RecyclerItem>();
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerItemHolder>() {
            @NonNull
            @Override
            public RecyclerItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return RecyclerDialogFragment.this.createViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerItemHolder holder, int position) {
                holder.bind(items.get(position));
            }

            @Override
            public int getItemViewType(int position) {
                return items.get(position).type;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    /** One item of the grid; type is its view type. */
    public static class RecyclerItem {
        public final int type;

        public RecyclerItem(int type) {
            this.type = type;
        }
    }

    public abstract static class RecyclerItemHolder extends RecyclerView.ViewHolder {
        public RecyclerItemHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object data);
    }
}
