package com.velbevik.view.map;

import android.os.Bundle;

import com.globaltravel.app.R;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.fragment.map.MapFragment;

/**
 * Base of the map screens: the layout, with the map fragment in mapContainer, the saved state read
 * before the views are built, and the keys under which the screen keeps its state in the
 * settings. Leaving the screen goes to the setup or the guide (showSetupOrGuide).
 */
public abstract class BaseMapViewActivity<T extends MapFragment> extends BaseMainMtripActivity {

    protected T mapFragment;

    protected abstract int getLayoutId();

    protected abstract T createMapFragment();

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        restoreState(savedInstanceState);
        setContentView(getLayoutId());
        mapFragment = (T) getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        if (mapFragment == null) {
            mapFragment = createMapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragment).commitNow();
        }
        initViews();
    }

    /** Reads the state saved by an earlier visit of the screen. */
    public void restoreState(Bundle savedInstanceState) {
    }

    /** Looks up the screen's views once the layout is set. */
    protected abstract void initViews();

    /** Draws the map again after its data changed. */
    protected final void refreshMapView() {
        if (mapFragment != null && mapFragment.map != null) mapFragment.map.invalidate();
    }

    @Override
    public void exit() {
        showSetupOrGuide();
    }

    public abstract void showSetupOrGuide();

    // Settings keys of the screen's state (subject, POI, position, messages, selection...).

    public abstract Class tripActivityClass();

    public abstract String getSubjectKey();

    public abstract String getSecondaryKey();

    public abstract String getTertiaryKey();

    public abstract String getQuaternaryKey();

    public abstract String getDetailKey();

    public abstract String getFooterKey();

    public abstract String poiKey();

    public abstract String positionKey();

    public abstract String messageKey();

    public abstract String selectionKey();

    /** Whether the row at position can be tapped. */
    public abstract boolean isEnabled(int position);
}
