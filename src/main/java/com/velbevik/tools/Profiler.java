package com.velbevik.tools;

import android.os.SystemClock;

/** Marks the start of a timed section (a tag tells sections apart). */
public final class Profiler {

    public final long start = SystemClock.elapsedRealtime();
    public final int tag;

    public Profiler() {
        this(0);
    }

    public Profiler(final int tag) {
        this.tag = tag;
    }

    /** Milliseconds since the start. */
    public long elapsed() {
        return SystemClock.elapsedRealtime() - start;
    }
}
