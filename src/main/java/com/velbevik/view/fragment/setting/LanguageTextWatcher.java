/*
 * Applies a newly selected language each time the selector rewrites the language text view; only
 * afterTextChanged acts. It takes the Locale at the selector's current index, resets the
 * notification flag, sends the language to SmoochSession and applies the locale to the host
 * activity, which must be a BaseMtripActivity for the casts to succeed. If the fragment is still
 * active, it then stores the language by an activity-specific route, relabels the fragment,
 * refreshes the activity's texts and notifies a SettingsChangeListener.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.LanguageStore;
import com.velbevik.generated.SmoochSession;
import com.velbevik.tools.DebugLog;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.GuideIAMtripActivity;
import com.velbevik.view.component.selector.ItemSelector;
import com.velbevik.view.travel.GuideVoyageActivity;

import java.util.ArrayList;
import java.util.Locale;

final class LanguageTextWatcher implements TextWatcher {

    final GeneralSettingsFragment fragment;

    final ArrayList languages;

    final ItemSelector selector;

    final Context context;

    LanguageTextWatcher(GeneralSettingsFragment f, ArrayList languages, ItemSelector selector, Context context) {
        this.fragment = f;
        this.languages = languages;
        this.selector = selector;
        this.context = context;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // The text itself is never parsed; the selector's index decides the language.
        final Locale l = (Locale) languages.get(selector.getCurrentIndex());

        if (l != null) {
            fragment.settings.putBoolean("KEY_HAS_NOTIF_SENDED", false);

            SmoochSession.setLanguageMetadata(l.getLanguage());
            ((BaseMtripActivity) fragment.getActivity()).applyLocale(l, false, false);

            // Everything after applyLocale touches the fragment's views or activity, so it is
            // skipped once the fragment is inactive.
            if (!fragment.isInactive()) {
                String currentLocaleName;
                Locale currentLocale;

                // In the two guide activities the language goes through settings.setLocale and
                // LanguageStore, and DebugLog's cached currency and formats are cleared as in
                // CurrencyTextWatcher; a null from setLocale skips all three. Every other activity
                // uses applyLanguage instead.
                if (fragment.getActivity() instanceof GuideIAMtripActivity || fragment.getActivity() instanceof GuideVoyageActivity) {
                    currentLocale = fragment.settings.setLocale(l.getLanguage());

                    if (currentLocale != null) {
                        currentLocaleName = currentLocale.getLanguage();

                        LanguageStore.setActiveLanguage(currentLocaleName, DatabaseHelper.getInstance(fragment.getContext()));

                        DebugLog debugLog = DebugLog.getInstance(context);

                        debugLog.currentCurrency = null;
                        debugLog.currencyFormat = null;
                        debugLog.priceFormat = null;
                    }
                } else {
                    fragment.settings.applyLanguage(l.getLanguage(), context);
                }

                DebugLog.getInstance();
                // The fragment's own labels are re-read in the new locale before the activity
                // refreshes the rest of its texts.
                fragment.applyLabels(fragment.unitToggles);

                ((BaseMtripActivity) fragment.getActivity()).refreshTexts();

                // Only one listener is notified: the parent fragment wins when both it and the
                // activity implement the interface.
                if (fragment.getParentFragment() instanceof GeneralSettingsFragment.SettingsChangeListener)
                    ((GeneralSettingsFragment.SettingsChangeListener) fragment.getParentFragment()).onSettingsChanged();
                else if (fragment.getActivity() instanceof GeneralSettingsFragment.SettingsChangeListener)
                    ((GeneralSettingsFragment.SettingsChangeListener) fragment.getActivity()).onSettingsChanged();
            }
        }
    }
}
