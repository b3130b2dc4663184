/*
 * Shows the fragment's language list through ItemSelector's arrow buttons and text view, rendering
 * each Locale with getDisplayLanguage(). That name is localised to the JVM default locale, so
 * Locale("no") reads "Norwegian" under an English default. Each rewrite of the text view triggers
 * LanguageTextWatcher.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.globaltravel.app.R;
import com.velbevik.view.component.selector.ItemSelector;

import java.util.ArrayList;
import java.util.Locale;

final class LanguageSelector extends ItemSelector {

    final GeneralSettingsFragment fragment;

    LanguageSelector(GeneralSettingsFragment f, ArrayList languages, View lBtn, View rBtn, int languagePagerPos, TextView languageTV) {
        super(languages, lBtn, rBtn, languagePagerPos, languageTV);
        this.fragment =  f;
    }

    @Override
    public final void displayItem(Object language) {
        final Locale l = (Locale) language;
        // A missing text view or null item leaves the previous text in place.
        if (textView != null && l != null) {
            textView.setText(l.getDisplayLanguage());
        }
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
