package com.velbevik.view.fragment.setting;

import android.content.Context;

import java.text.NumberFormat;

/**
 * Formats converted amounts for the currency fields: default locale, at most two decimals and no
 * grouping, so the text reads back through CurrencyHolder.convert.
 */
public final class SettingFormatter {

    private SettingFormatter() {
    }

    public static String format(Number amount, Context context) {
        final NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        return format.format(amount);
    }
}
