package com.velbevik.view;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Base of the in-app purchase screens; holds the locale switch shared by all screens.
 */
public class BaseInAppActivity extends BaseMtripActivity {

    /**
     * Puts the locale into both resource sets; asDefault also makes it the JVM default.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Locale locale, Resources resources, Resources appResources, boolean asDefault) {
        if (asDefault) Locale.setDefault(locale);
        for (Resources r : new Resources[]{resources, appResources}) {
            if (r == null) continue;
            Configuration config = new Configuration(r.getConfiguration());
            config.setLocale(locale);
            r.updateConfiguration(config, r.getDisplayMetrics());
        }
    }
}
