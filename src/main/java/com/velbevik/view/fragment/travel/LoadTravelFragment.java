package com.velbevik.view.fragment.travel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.api.TripApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.database.VoyageQueries;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.setting.GeneralSettingsFragment.SettingsChangeListener;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The user's voyages on the load-voyage screen: the stored list at once, then the list fetched
 * from the server (get_user_voyages_with_transport). A tapped voyage is downloaded, stored,
 * made the main voyage and opened on the voyage screen.
 */
public class LoadTravelFragment extends Fragment implements SettingsChangeListener {

    /** The screen hosting the list. */
    public interface LoadTravelListener {
        /** Search opened or closed. */
        void setSearchMode(boolean searchOpen);

        /** The voyage list was fetched again. */
        void refresh();
    }

    private final ArrayList<ContentValues> voyages = new ArrayList<>();
    private final ArrayList<ContentValues> shown = new ArrayList<>();
    private EditText searchText;
    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.load_travel_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchText = view.findViewById(R.id.searchET);
        list = view.findViewById(R.id.recyclerViewList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new VoyageAdapter());
        searchText.setOnFocusChangeListener((v, hasFocus) -> {
            if (getActivity() instanceof LoadTravelListener) {
                ((LoadTravelListener) getActivity()).setSearchMode(hasFocus);
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        loadVoyages(false);
        loadVoyages(true);
    }

    @Override
    public void onSettingsChanged() {
        loadVoyages(false);
    }

    /** Fetches the list from the server again (after a voyage was created). */
    public void reload() {
        loadVoyages(true);
    }

    /**
     * Reads the stored voyages (upcoming, then past); with fetch, first imports the server's list.
     */
    private void loadVoyages(final boolean fetch) {
        final Context context = requireContext().getApplicationContext();
        TaskRunner.execute(new BackgroundTask<ArrayList<ContentValues>>() {
            @Override
            public ArrayList<ContentValues> doInBackground() throws Exception {
                if (fetch) {
                    ApiResponse<String> response = TripApi.getUserVoyagesWithTransport(context);
                    if (ApiResponse.hasBody(response) && !"[]".equals(response.body)) {
                        TrackingLauncher.importUserVoyages(new JSONObject(response.body), null, context);
                    }
                }
                ArrayList<ContentValues> rows = new ArrayList<>();
                // upcoming voyages first, then the past ones
                for (boolean upcoming : new boolean[]{true, false}) {
                    Cursor c = VoyageQueries.getVoyageCursor(upcoming, DatabaseHelper.getInstance(context));
                    try {
                        while (c != null && c.moveToNext()) {
                            ContentValues row = new ContentValues();
                            row.put("id", c.getInt(c.getColumnIndex("_id")));
                            row.put("name", c.getString(c.getColumnIndex("ZNAME")));
                            row.put("start", c.getLong(c.getColumnIndex("ZSTARTDATE")));
                            row.put("end", c.getLong(c.getColumnIndex("ZENDDATE")));
                            rows.add(row);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                return rows;
            }

            @Override
            public void onPostExecute(ArrayList<ContentValues> rows) {
                super.onPostExecute(rows);
                if (!isAdded() || rows == null) {
                    return;
                }
                voyages.clear();
                voyages.addAll(rows);
                filter();
                if (fetch && getActivity() instanceof LoadTravelListener) {
                    ((LoadTravelListener) getActivity()).refresh();
                }
            }
        });
    }

    /** Shows the voyages whose name holds the search text, ignoring case. */
    private void filter() {
        String query = searchText.getText().toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (ContentValues row : voyages) {
            if (query.isEmpty() || StringUtils2.nullToEmpty(row.getAsString("name")).toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(row);
            }
        }
        list.getAdapter().notifyDataSetChanged();
    }

    /**
     * Downloads the voyage, stores it (fillVoyageValues, then its destinations and trips), makes it
     * the main voyage and opens the voyage screen. Nothing opens if the download or import fails.
     */
    private void openVoyage(final int voyageId) {
        final Context context = requireContext().getApplicationContext();
        TaskRunner.execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                try {
                    ApiResponse<String> response = TripApi.getVoyage(voyageId, -1L, context);
                    if (!ApiResponse.hasBody(response)) {
                        return false;
                    }
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    JSONObject body = new JSONObject(response.body);
                    VoyageQueries.fillVoyageValues(voyageId, body.optJSONObject("voyage"), new ContentValues(), db);
                    if (TrackingLauncher.importVoyage(voyageId, false, new LocationTask() {
                        @Override
                        public boolean isActive() {
                            return isAdded();
                        }

                        @Override
                        public void onProgress(double[] progress, String title, DownloadState state) {
                        }
                    }, body, db) != -10) {
                        return false;
                    }
                    VoyageQueries.updateOfflineState(voyageId, db);
                    return true;
                } catch (Throwable e) {
                    ErrorLogger.log(e, false);
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean opened) {
                super.onPostExecute(opened);
                if (isAdded() && Boolean.TRUE.equals(opened)) {
                    NavigationHelper.openVoyage(true, true, requireActivity());
                }
            }
        });
    }

    private final class VoyageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return shown.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.load_travel_row, parent, false)) {
            };
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openVoyage(shown.get(position).getAsInteger("id"));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentValues row = shown.get(position);
            ((TextView) holder.itemView.findViewById(R.id.titleTV)).setText(row.getAsString("name"));
            long start = row.getAsLong("start");
            long end = row.getAsLong("end");
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            ((TextView) holder.itemView.findViewById(R.id.dateTV)).setText(start > 0 && end > 0
                    ? format.format(new Date(start)) + " - " + format.format(new Date(end)) : "");
        }
    }
}
