package com.velbevik.offline;

/** Outcome of installing an offline map package. */
public final class OfflinePackageResult {
    public boolean success;
    /** What failed, for the download log. */
    public String message;
}
