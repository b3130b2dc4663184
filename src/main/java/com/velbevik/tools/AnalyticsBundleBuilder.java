package com.velbevik.tools;

import android.os.Bundle;

/** Fluent builder of analytics event parameters. */
public final class AnalyticsBundleBuilder {

    public final Bundle bundle = new Bundle();

    public AnalyticsBundleBuilder putString(final String key, final String value) {
        bundle.putString(key, value);
        return this;
    }

    public AnalyticsBundleBuilder putInt(final String key, final int value) {
        bundle.putInt(key, value);
        return this;
    }
}
