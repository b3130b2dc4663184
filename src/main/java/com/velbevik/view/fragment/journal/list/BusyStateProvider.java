package com.velbevik.view.fragment.journal.list;

/**
 * Implemented by the journal host (parent fragment or activity) while it runs work during which
 * taps on entries must be ignored.
 */
public interface BusyStateProvider {
    boolean isBusy();
}
