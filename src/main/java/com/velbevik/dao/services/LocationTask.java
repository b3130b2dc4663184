package com.velbevik.dao.services;

import com.velbevik.dao.model.DownloadState;

/**
 * Progress and cancel callback of long sync and download work: the work polls isActive and stops
 * once it is false, and reports progress as {total, done} with a title and the state it works on.
 */
public interface LocationTask {
    boolean isActive();

    void onProgress(double[] progress, String title, DownloadState state);

    /** Names the running task in logs. */
    default String getTag() {
        return getClass().getSimpleName();
    }
}
