/*
 * Feeds menu item lists from the settings view model into MoreMenuDialogFragment's list as new
 * adapters.
 */
package com.velbevik.view.fragment.setting;

import androidx.lifecycle.Observer;

import com.velbevik.database.PoiFinder;

import java.util.ArrayList;

final class MoreMenuItemsObserver implements Observer<ArrayList<PoiFinder>> {

    private final MoreMenuDialogFragment fragment;

    public MoreMenuItemsObserver(MoreMenuDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(ArrayList<PoiFinder> items) {
        // A null or empty list, a released list view or a closing dialog leaves the current
        // adapter in place.
        if (fragment.recyclerView != null && items != null && !items.isEmpty() && !fragment.isClosing()) {
            fragment.recyclerView.setAdapter(fragment.new ItemAdapter(items));
        }
    }
}
