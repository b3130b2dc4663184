package com.velbevik.view.fragment.guide.subjects;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.SubjectItem;
import com.velbevik.offline.PdfOpener;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Full-screen list of the guide's subjects of one type (link "mtrip://subjects?type=..."); a tap
 * opens the subject's points of interest.
 */
public class SubjectListFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<ArrayList<Object[]>> {

    public static void open(FragmentManager fragmentManager, String type) {
        final SubjectListFragment fragment = new SubjectListFragment();
        final Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        show(fragment, fragmentManager);
    }

    protected static void show(SubjectListFragment fragment, FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, fragment.getClass().toString());
        fragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        fragment.show(fragmentManager, fragment.getClass().toString());
    }

    private ListView listView;

    /** Rows listed: id in ZSUBJECT_ZIDMTRIP, name in ZSUBJECT_TRANSLATION. */
    protected Cursor query(SqlDatabase db) {
        return SubjectItem.querySubjectsOfType(getArguments().getString("type"), db);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    @NonNull
    @Override
    public Loader<ArrayList<Object[]>> onCreateLoader(int id, Bundle args) {
        final SqlDatabase db = DatabaseHelper.getInstance(requireContext());
        return new AsyncTaskLoader<ArrayList<Object[]>>(requireContext()) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public ArrayList<Object[]> loadInBackground() {
                final ArrayList<Object[]> rows = new ArrayList<>();
                try (Cursor c = query(db)) {
                    while (c != null && c.moveToNext()) {
                        rows.add(new Object[]{c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP")),
                                c.getString(c.getColumnIndex("ZSUBJECT_TRANSLATION"))});
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                }
                return rows;
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<Object[]>> loader, final ArrayList<Object[]> rows) {
        if (listView == null) {
            return;
        }
        final ArrayList<String> names = new ArrayList<>();
        for (Object[] row : rows) {
            names.add(String.valueOf(row[1]));
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, v, position, id) -> onItemSelected((Integer) rows.get(position)[0]));
    }

    /** Opens the points of interest of the subject tapped. */
    protected void onItemSelected(int id) {
        PdfOpener.open(id, getActivity());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<Object[]>> loader) {
    }
}
