package com.velbevik.tools;

import android.view.View;
import android.widget.TextView;

import java.util.Currency;

/** Currency symbols in views. */
public final class SymbolUtils {

    private SymbolUtils() {
    }

    /** Shows the symbol of a currency code (the code itself when unknown) in a TextView of {@code root}. */
    public static void setSymbol(final String currencyCode, final int textViewId, final View root) {
        final TextView tv = root == null ? null : (TextView) root.findViewById(textViewId);
        if (tv == null || currencyCode == null) {
            return;
        }
        String symbol = currencyCode;
        try {
            symbol = Currency.getInstance(currencyCode.toUpperCase()).getSymbol(AppSettings.getLocale(root.getContext()));
        } catch (IllegalArgumentException ignored) {
            // not an ISO code: shown as it is
        }
        tv.setText(symbol);
    }
}
