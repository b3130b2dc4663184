package com.velbevik.api;

import android.content.Context;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.dao.services.sync.ImportRunner;
import com.velbevik.dao.services.sync.TripDataLoader;
import com.velbevik.tools.StringUtils2;

import java.util.HashMap;

/**
 * City catalogue sync (sync action 10): for each city of the app, its data package, its pictures
 * and its map. Work runs only while active; a stop request clears active and ends it.
 */
public class SyncManager implements LocationTask {
    public boolean active;
    /** Told of the progress, and asked whether to go on, when set. */
    public LocationTask listener;
    private final SqlDatabase db;
    private final Context context;
    private final HashMap<String, DownloadState> states = new HashMap<>();

    public SyncManager(SqlDatabase db, Context context) {
        this.db = db;
        this.context = context;
    }

    public void prepare() {
        active = true;
    }

    /** Forgets the city states of an earlier run. */
    public void reset() {
        states.clear();
    }

    public boolean syncCity(String sku) {
        DownloadState state = state(sku);
        return state != null && ImportRunner.downloadGuide(state, context, this, true, true, false);
    }

    public boolean syncCityGuide(String sku) {
        DownloadState state = state(sku);
        return state != null && TripDataLoader.preparePictures(state, this, context);
    }

    public boolean syncCityMap(String sku) {
        DownloadState state = state(sku);
        return state != null && TripDataLoader.prepareMaps(state, this, context, -1);
    }

    /** The state of the city, or null when nothing is to be done (stopped, or no sku). */
    private DownloadState state(String sku) {
        if (!isActive() || StringUtils2.isEmpty(sku)) {
            return null;
        }
        DownloadState state = states.get(sku);
        if (state == null) {
            state = new DownloadState(sku, false, true, -1);
            states.put(sku, state);
        }
        return state;
    }

    @Override
    public boolean isActive() {
        return active && (listener == null || listener.isActive());
    }

    @Override
    public void onProgress(double[] progress, String title, DownloadState state) {
        if (listener != null) {
            listener.onProgress(progress, title, state);
        }
    }
}
