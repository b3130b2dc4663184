package com.velbevik.view.map;

import android.os.Bundle;

import com.globaltravel.app.R;
import com.velbevik.view.deeplink.DeepLinkHandler;
import com.velbevik.view.fragment.map.MapFragment;

/**
 * The trip on a map: the day's visits as markers and cards (BaseTripMapActivity). The visits are
 * loaded once the link the screen was opened with, if any, is applied.
 */
public class TripMapActivity extends BaseTripMapActivity<MapFragment> {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        DeepLinkHandler.handle(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trip_map_activity;
    }

    @Override
    protected MapFragment createMapFragment() {
        return new MapFragment();
    }
}
