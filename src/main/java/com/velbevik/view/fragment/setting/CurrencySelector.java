/*
 * Binds the home currency list, two arrow buttons, a starting index and the home currency text
 * view to ItemSelector, which handles the stepping. This subclass only supplies the dark and light
 * grey used for the enabled and disabled states. CurrencyTextWatcher reads the selector's current
 * index whenever that text view changes.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.globaltravel.app.R;
import com.velbevik.database.Currency2;
import com.velbevik.view.component.selector.ItemSelector;

import java.util.ArrayList;

final class CurrencySelector extends ItemSelector<Currency2> {

    final GeneralSettingsFragment fragment;

    CurrencySelector(GeneralSettingsFragment f, ArrayList currencies, View lBtn, View rBtn, int currencyIndex, TextView homeCurrencyTV) {
        super(currencies, lBtn, rBtn, currencyIndex, homeCurrencyTV);
        this.fragment = f;
    }

    @Override
    public final int getEnabledColor(Context context) {
        return ContextCompat.getColor(context, R.color.darkGreyColor);
    }

    @Override
    public final int getDisabledColor(Context context) {
        return ContextCompat.getColor(context, R.color.lightGreyColor);
    }
}
