package com.velbevik.view.fragment.refresh;

/**
 * Refresh requests sent to the fragment that shows a list (journal list and grid).
 */
public final class RefreshDialog {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private RefreshDialog() {
    }
}
