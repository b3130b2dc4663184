package com.velbevik.view.web.panel;

/**
 * Callbacks from a web panel to the screen that hosts it.
 */
public final class WebEventListeners {

    private WebEventListeners() {
    }

    /** Page loading: retry after a failure, and progress. */
    public interface WebCallback {
        void onRetry();

        void onProgressChanged(int progressCode);
    }
}
