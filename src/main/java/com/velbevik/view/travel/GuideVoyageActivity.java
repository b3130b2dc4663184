package com.velbevik.view.travel;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.services.AppSyncLauncher;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.fragment.dialog.menu.MenuDialogFragment;
import com.velbevik.view.fragment.travel.ItemTitleBuilder;
import com.velbevik.view.travel.adapter.holders.DestinationCardHolder;
import com.velbevik.view.travel.adapter.holders.DestinationHolder;
import com.velbevik.view.travel.adapter.holders.DestinationLiteHolder;
import com.velbevik.view.travel.adapter.holders.OrganizedTripHolder;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The voyage home: the main voyage's destination cards (an organized trip shows one card for all
 * its destinations), its transports, the voyage menu and documents. Card taps go through
 * TravelNavigation.
 */
public class GuideVoyageActivity extends BaseMainMtripActivity {

    private static final int TYPE_DESTINATION = 0;
    private static final int TYPE_DESTINATION_LITE = 1;
    private static final int TYPE_ORGANIZED_TRIP = 3;
    private static final int TYPE_TRANSPORT = 4;

    /** True while a trip selection runs (TravelNavigation.loadPoiAndShow). */
    public boolean isLoading;

    /** Back goes to the voyage list (extra FORCE_LOAD_O). */
    public boolean pendingLoad;

    private RecyclerView list;
    private int voyageId = -1;
    private final ArrayList<ContentValues> cards = new ArrayList<>();

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.guide_voyage_activity);
        AppLog.d("Travel");
        pendingLoad = getIntent().getBooleanExtra("FORCE_LOAD_O", false);
        list = findViewById(R.id.recyclerViewList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CardAdapter());
        findViewById(R.id.menuBtn).setOnClickListener(v -> MenuDialogFragment.show(getSupportFragmentManager(), false));
        findViewById(R.id.documentsBtn).setOnClickListener(v -> NavigationHelper.openVoyageDocuments(voyageId, this));
        findViewById(R.id.surveyBtn).setOnClickListener(v -> TravelNavigation.showSatisfactionSurvey(this));
        TravelNavigation.showNotification(getIntent(), this);
        // a voyage just opened from the list: its documents and other data come with a full sync
        if (savedInstanceState == null && getIntent().getBooleanExtra("LOAD_MISC_DATA", false)) {
            AppSyncLauncher.startFullSync(true, false, true, false, false, getApplicationContext());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TravelNavigation.showNotification(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCards();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        View first = list.getChildAt(0);
        TravelNavigation.saveScrollPosition(layout.findFirstVisibleItemPosition(), first != null ? first.getTop() : 0,
                getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        if (pendingLoad) {
            TravelNavigation.checkConnectionAndDownload(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Opens the tapped part (guide, map or trip) of a destination card for the given guide key.
     * The trip itinerary is for travelers only.
     */
    public void openItem(int id, String voyageKey, boolean showBarDefaultTab, int tripId, int dayNumber, int dayIndex,
                         int locationRadius, String origin) {
        TravelNavigation.handleItemSelection(this, id, voyageKey, showBarDefaultTab, tripId, dayNumber, dayIndex,
                locationRadius, origin, id == R.id.myTripRL || id == R.id.trip_container_o_trips_2);
    }

    private void loadCards() {
        TaskRunner.execute(new BackgroundTask<ArrayList<ContentValues>>() {
            @Override
            public ArrayList<ContentValues> doInBackground() throws Exception {
                voyageId = VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(getApplicationContext()));
                return queryCards(DatabaseHelper.getInstance(getApplicationContext()));
            }

            @Override
            public void onPostExecute(ArrayList<ContentValues> result) {
                super.onPostExecute(result);
                if (isFinishing() || result == null) {
                    return;
                }
                cards.clear();
                cards.addAll(result);
                list.getAdapter().notifyDataSetChanged();
                float[] scroll = TravelNavigation.loadScrollPosition(getApplicationContext());
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset((int) scroll[0], (int) scroll[1]);
            }
        });
    }

    /**
     * Cards of the main voyage, in day order: its destinations (accommodations left out) and
     * transports. The destinations of an organized trip make one card.
     */
    private static ArrayList<ContentValues> queryCards(DatabaseHelper db) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        ContentValues organized = null;
        Cursor c = null;
        try {
            c = db.rawQuery("select d.z_pk, d.zidmtrip, d.zvoyageid, d.zday, d.zguidesku, d.zislinked, d.zmaintrip,"
                    + " d.zstartdate, d.zenddate, d.ztransport_type, d.zvisits, v.ztraveltype, v.zhassafetyscores, v.zname"
                    + " from zdestinations d join zvoyage v on v.zidmtrip = d.zvoyageid"
                    + " where v.zismain = ? and ifnull(d.zisaccommodation, 0) = 0"
                    + " order by d.zday asc, d.zstartdate asc", new String[]{"1"});
            while (c != null && c.moveToNext()) {
                ContentValues row = new ContentValues();
                String transport = c.getString(9);
                String sku = StringUtils2.nullToEmpty(c.getString(4));
                String travelType = c.getString(11);
                JSONObject item = StringUtils2.isEmpty(c.getString(10)) ? new JSONObject() : new JSONObject(c.getString(10));
                row.put("tripId", c.getInt(1));
                row.put("voyageId", c.getInt(2));
                row.put("day", c.getInt(3));
                row.put("localId", c.getInt(0));
                row.put("keys", sku);
                // a destination not linked to its guide (ZISLINKED 0) shows the guide preview
                row.put("preview", !c.isNull(5) && c.getInt(5) == 0 ? 1 : 0);
                row.put("tracked", c.getInt(6));
                row.put("startDate", c.getLong(7));
                row.put("endDate", c.getLong(8));
                row.put("travelType", travelType);
                row.put("safety", c.getInt(12));
                row.put("title", ItemTitleBuilder.build(db.context, item));
                if (!StringUtils2.isEmpty(transport)) {
                    row.put("type", TYPE_TRANSPORT);
                    rows.add(row);
                } else if (travelType != null && travelType.startsWith("organized")) {
                    if (organized == null) {
                        organized = row;
                        organized.put("type", TYPE_ORGANIZED_TRIP);
                        organized.put("tripId", 0);
                        organized.put("title", c.getString(13));
                        rows.add(0, organized);
                    } else if (!sku.isEmpty()) {
                        String keys = organized.getAsString("keys");
                        organized.put("keys", keys.isEmpty() ? sku : keys + DestinationCardHolder.KEY_SEPARATOR + sku);
                    }
                } else {
                    row.put("type", sku.isEmpty() ? TYPE_DESTINATION_LITE : TYPE_DESTINATION);
                    rows.add(row);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rows;
    }

    private final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return cards.get(position).getAsInteger("type");
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TRANSPORT) {
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.travel_transport_row, parent, false)) {
                };
                holder.itemView.setOnClickListener(v -> {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        TravelNavigation.showTransportDetails(cards.get(holder.getAdapterPosition()).getAsInteger("tripId"),
                                getSupportFragmentManager(), GuideVoyageActivity.this);
                });
                return holder;
            }
            final DestinationCardHolder holder = viewType == TYPE_ORGANIZED_TRIP ? new OrganizedTripHolder(parent)
                    : viewType == TYPE_DESTINATION_LITE ? new DestinationLiteHolder(parent) : new DestinationHolder(parent);
            for (int id : holder.getClickIds()) {
                holder.itemView.findViewById(id).setOnClickListener(v -> onCardClick(v, holder));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DestinationCardHolder) {
                ((DestinationCardHolder) holder).bind(cards.get(position));
            } else {
                ((TextView) holder.itemView.findViewById(R.id.titleTV)).setText(cards.get(position).getAsString("title"));
            }
        }
    }

    private void onCardClick(View view, DestinationCardHolder holder) {
        if (holder instanceof OrganizedTripHolder) {
            TravelNavigation.onOrganizedTripClick(view, (OrganizedTripHolder) holder, this);
        } else if (holder instanceof DestinationLiteHolder) {
            TravelNavigation.onItemClickLite(view, (DestinationLiteHolder) holder, this);
        } else {
            TravelNavigation.onItemClick(view, (DestinationHolder) holder, holder.getAdapterPosition(), this);
        }
    }
}
