package com.velbevik.tools;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.globaltravel.app.R;
import com.velbevik.view.fragment.setting.SettingsContainerFragment;

import java.text.NumberFormat;

/** Number texts in the app language, and the formats (units, language, currency) settings. */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** A number with the app language's digits and grouping ("" for null). */
    public static String formatNumber(final Integer number, final Context context) {
        return number == null ? "" : NumberFormat.getIntegerInstance(AppSettings.getLocale(context)).format(number);
    }

    /** Label of the dismissing button of a dialog. */
    public static String getDefaultLabel(final Context context) {
        return context.getString(R.string.Cancel);
    }

    /** Opens the settings where units, language and currency are chosen. */
    public static void showFormats(final FragmentActivity activity) {
        SettingsContainerFragment.show(activity.getSupportFragmentManager());
    }
}
