package com.velbevik.view.fragment.trip;

import android.view.View;

/**
 * The actions area of a trip row: shown while the list is active, hidden once it is going away.
 */
final class RowActionsBinder {

    private RowActionsBinder() {
    }

    static void bind(View actions, boolean finishing) {
        if (actions != null) actions.setVisibility(finishing ? View.GONE : View.VISIBLE);
    }
}
