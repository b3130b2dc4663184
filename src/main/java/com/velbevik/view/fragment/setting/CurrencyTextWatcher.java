/*
 * Saves the home currency whenever the selector rewrites the currency text view; the other two
 * callbacks are empty. afterTextChanged clears the cached currency and format fields on the
 * DebugLog instance, then stores the selected currency's name under "currencyKey".
 */
package com.velbevik.view.fragment.setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.velbevik.database.Currency2;
import com.velbevik.tools.DebugLog;
import com.velbevik.view.component.selector.ItemSelector;

import java.util.ArrayList;

final class CurrencyTextWatcher implements TextWatcher {

    final GeneralSettingsFragment fragment;

    final ArrayList currencies;

    final ItemSelector selector;

    CurrencyTextWatcher(GeneralSettingsFragment f, ArrayList currencies, ItemSelector selector) {
        this.fragment = f;
        this.currencies = currencies;
        this.selector = selector;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        DebugLog debugLog = DebugLog.getInstance(fragment.getContext());

        debugLog.currentCurrency = null;
        debugLog.currencyFormat = null;
        debugLog.priceFormat = null;

        // The currency is looked up by the selector's index, not parsed from the edited text, so
        // the list must hold Currency2 items for the cast to succeed.
        Currency2 currency = (Currency2) currencies.get(selector.getCurrentIndex());

        fragment.settings.putString("currencyKey", currency.name);
    }
}
