/*
 * Builds the general settings screen in two stages. onViewCreated wires what is available at once:
 * the distance toggles, the tracking switch, and the background-location switch on Q and later. It
 * then starts loader 0, whose background pass fills a SettingsState that onLoadFinished binds to
 * the language and currency selectors and the tracking row. The helper listener classes in this
 * package write preferences through the inherited settings object and reach back into the
 * package-visible fields and applyLabels. Dialog, permission and activity results arrive keyed by
 * request code, and several of those paths end by re-reading the background permission in
 * refreshTrackingState.
 */
package com.velbevik.view.fragment.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.location.FragmentFinder;
import com.velbevik.dao.services.location.LocationWorker;
import com.velbevik.database.Currency2;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.AccountInfo;
import com.velbevik.offline.ActivityLauncher;
import com.velbevik.f.permission.PermissionUtils;
import com.velbevik.permissions.PermissionDialogs;
import com.velbevik.permissions.PermissionResultHandler;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.GrantUtils;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.TogglePair;
import com.velbevik.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Settings screen for distance unit, location tracking, background location, language and home
 * currency. Languages, currencies and tracking availability come from the loader returned by
 * onCreateLoader and are bound to views in onLoadFinished.
 */
public class GeneralSettingsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<GeneralSettingsFragment.SettingsState> {
    /**
     * Package-visible so LanguageTextWatcher can pass it to applyLabels after a language change.
     */
    TogglePair unitToggles;
    /**
     * Null before onViewCreated and after onDestroy; the handlers for 4463344 and 796 check for
     * null before re-syncing it.
     */
    SwitchButton backgroundLocationSwitch;
    /**
     * Owned by ReportClickListener. Starting from 0, the ninth tap triggers a report; after the
     * report cap it is set to -500, so 509 further taps are needed before the next trigger.
     */
    int tapCount = 0;
    private TextView homeCurrencyTitle;
    private TextView languageTitle;
    private TextView distanceUnitLabel;
    private TextView enableLocationLabel;
    private TextView enableBackLocationLabel;
    private TextView locationDescription;
    private TextView backLocationDescription;
    /**
     * Both watchers are kept so a repeated load can remove the previous one before adding its
     * replacement, which keeps one text change from firing two watchers.
     */
    private LanguageTextWatcher languageWatcher;
    private CurrencyTextWatcher currencyWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_general_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Distance unit toggle

        Context context = getContext();
        unitToggles = new TogglePair((ToggleButton) v.findViewById(R.id.firstTB), (ToggleButton) v.findViewById(R.id.secondTB));

        // The first toggle is checked for metric. Changes are written by the touch listeners
        // directly to "distance_unit_key", not through the toggles' checked state.
        unitToggles.setFirstChecked(AppSettings.isMetricDistance(context));
        unitToggles.setFirstTouchListener(new DistanceUnitEnableListener(this));
        unitToggles.setSecondTouchListener(new DistanceUnitDisableListener(this));

        // Texts
        this.homeCurrencyTitle = v.findViewById(R.id.homeCurrencyTitleTV);
        this.languageTitle = v.findViewById(R.id.languageTitleTV);
        this.distanceUnitLabel = v.findViewById(R.id.distanceUnitTV);
        this.enableLocationLabel = v.findViewById(R.id.enableLocTrackBtn);
        this.enableBackLocationLabel = v.findViewById(R.id.enableBackLocationTV);
        this.locationDescription = v.findViewById(R.id.descriptionEnableLocTrackBtn);
        this.backLocationDescription = v.findViewById(R.id.descriptionEnableBackLocationTV);

        DebugLog.getInstance();
        // Track me switch button
        SwitchButton trackSwitchBtn = v.findViewById(R.id.trackSwitchBtn);
        // UTA defaults to -1 when unset, so the switch starts unchecked; only 3, which
        // TrackingSwitchListener writes when the switch is checked, shows it on.
        int uta = settings.getInt("UTA", -1);
        trackSwitchBtn.setChecked(uta == 3);
        trackSwitchBtn.setOnCheckedChangeListener(new TrackingSwitchListener(this));

        backgroundLocationSwitch = v.findViewById(R.id.bkgLocationSwitchBtn);

        // Below Q the row's visibility is left as the layout sets it, and the switch gets neither
        // a checked state nor a listener.
        if (PermissionUtils.isQOrLater()) {
            v.findViewById(R.id.allowBackgroundLocation).setVisibility(View.VISIBLE);
            backgroundLocationSwitch.setChecked(GrantUtils.hasBackgroundLocationPermission(getContext()));
            backgroundLocationSwitch.setOnClickListener(new BackgroundLocationClickListener(this));
        }
        // initLoader reuses an existing loader with id 0 if there is one; onDestroy destroys that
        // same id.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        // Re-syncing on resume picks up a permission the user changed in system settings while the
        // screen was away.
        super.onResume();
        DebugLog.getInstance();
        this.refreshTrackingState();
    }

    /**
     * Only re-syncs the background-location switch with the real grant, and only on Q and later;
     * the tracking switch and UTA are left alone.
     */
    private void refreshTrackingState() {
        Context context = getContext();

        if (PermissionUtils.isQOrLater()) {
            this.backgroundLocationSwitch.setChecked(GrantUtils.hasBackgroundLocationPermission(context));
        }
    }

    @Override
    public final void onDialogNegativeClick(int requestCode, String action, Object extra) {
        super.onDialogNegativeClick(requestCode, action, extra);
        // Cancelling dialog 9 or 4463344 puts the background switch back in line with the
        // permission actually granted.
        if (requestCode == 9) {
            this.refreshTrackingState();
        } else if (requestCode == 4463344 && backgroundLocationSwitch != null) {
            this.refreshTrackingState();
        }
    }

    @Override
    public final void onDialogPositiveClick(int requestCode, String action, Object extra) {
        super.onDialogPositiveClick(requestCode, action, extra);
        // If fine location is already granted, this goes straight to the location-settings check
        // under 793. Otherwise it shows the rationale dialog 771 when ActivityLauncher says one is
        // due, or requests the permission directly under 771, whose grant onRequestGranted turns
        // into that same 793 check.
        if (requestCode == 9) {
            if (GrantUtils.hasPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                FragmentFinder.checkLocationSettings(793, true, this);
            } else {
                if (ActivityLauncher.shouldShowRationale(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
                    PermissionDialogs.showLocationDialog(771, false, FragmentFinder.findFragmentManager(this), ActivityLauncher.getContext(this));
                } else {
                    PermissionResultHandler.requestFineLocation(771, this);
                }
            }
        } else if (requestCode == 4463344 && backgroundLocationSwitch != null) {
            // The user's return from app settings lands in onActivityResult with 796, which
            // re-reads the permission.
            PermissionUtils.openAppSettingsForResult(796, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 796 && backgroundLocationSwitch != null) {
            refreshTrackingState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoaderManager.getInstance(this).destroyLoader(0);
        // Views are dropped so the destroyed fragment keeps no references into its old hierarchy.
        unitToggles = null;
        backgroundLocationSwitch = null;
        homeCurrencyTitle = null;
        languageTitle = null;
        distanceUnitLabel = null;
        enableLocationLabel = null;
        enableBackLocationLabel = null;
        locationDescription = null;
    }


    @Override
    public final Loader<SettingsState> onCreateLoader(int id, Bundle args) {
        // loadInBackground builds the whole SettingsState in one pass: guide languages, tracking availability,
        // currencies and the home currency position.
        return new AsyncTaskLoader<SettingsState>(this.getActivity()) {
            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                // Calling forceLoad on every start means each restart reloads from the database
                // instead of redelivering the last result.
                forceLoad();
            }

            @Override
            public final SettingsState loadInBackground() {
                SettingsState state = new SettingsState();
                final ArrayList<Locale> languages = new ArrayList<>();
                final DatabaseHelper helper = DatabaseHelper.getInstance(GeneralSettingsFragment.this.getContext());
                // Each code becomes a language-only Locale, so onLoadFinished can find the
                // current language with new Locale(language).
                for (String lang : GuideQueries.getAppLanguageCodes(helper))
                    languages.add(new Locale(lang));

                state.languages = languages;

                DebugLog.getInstance();
                state.trackingEnabled = isTrackingAvailable();

                ArrayList<Currency2> currencies = Currency2.loadAll(helper);
                // Matching is by name, ignoring case, and the loop runs to the end, so a later
                // match overwrites an earlier one. For example, a locale currency named "eur"
                // against a list holding "EUR" at position 4 gives currencyIndex 4. A null result
                // or no match leaves currencyIndex at 0.
                Currency2 c = Currency2.loadForLocale(helper);
                if (c != null) {
                    for (Currency2 hc : currencies)
                        if (hc.name.equalsIgnoreCase(c.name))
                            state.currencyIndex = currencies.indexOf(hc);
                }

                state.currencies = currencies;

                return state;
            }
        };
    }

    /**
     * True only for an active current account whose dates[1] plus TRACKING_EXTRA_MILLIS is still ahead
     * and whose tracking is both allowed and active. A dates array shorter than two, or any other
     * exception, is logged and gives false.
     */
    private boolean isTrackingAvailable() {
        try {
            final AccountInfo account = VoyageQueries.loadMainAccount(false, false, DatabaseHelper.getInstance(getContext()));
            final long time = System.currentTimeMillis();
            if (account != null && VoyageQueries.isConfirmed(account.bookingStatus)) {
                final Date[] dates = account.dates;
                return dates != null && time < dates[1].getTime() + LocationWorker.TRACKING_EXTRA_MILLIS && account.trackingAllowed && account.trackingActive;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return false;
    }

    @Override
    public final void onLoaderReset(Loader<SettingsState> loader) {
        // Nothing to do here
    }

    @Override
    public final void onLoadFinished(Loader<SettingsState> loader, SettingsState data) {
        // A null result or an inactive fragment drops the load; the code below dereferences
        // getView() with no check of its own.
        if (data != null && !isInactive()) {

            ArrayList<Locale> languages = data.languages;

            Context context = getContext();
            View v = getView();
            Locale locale = AppSettings.getLocale(context);
            String lang = locale.getLanguage();
            Locale displayLocale = locale;
            // For language nn, nb or no the lookup uses "no", so an app set to nb selects the
            // entry built from code "no".
            if ("nn".equalsIgnoreCase(lang) | "nb_NO".equalsIgnoreCase(lang)
                    | "no".equalsIgnoreCase(lang) | "nb".equalsIgnoreCase(lang))
                displayLocale = new Locale("no");

            // An empty list gets the current app locale, so the selector has at least one item to
            // show.
            if (languages.isEmpty())
                languages.add(locale);

            TextView languageTV = v.findViewById(R.id.languageTV);

            // A language-only Locale is used to match the entries built in loadInBackground; a
            // language not in the list gives -1.
            final int languagePagerPos = languages.indexOf(new Locale(displayLocale.getLanguage()));
            final View lBtn = v.findViewById(R.id.previousLanguageBtn);
            final View rBtn = v.findViewById(R.id.nextLanguageBtn);

            LanguageSelector languageSelector = new LanguageSelector(this, languages, lBtn, rBtn, languagePagerPos, languageTV);
            // A repeated load builds a new selector, so the old watcher is detached first;
            // otherwise one text change would apply the language twice.
            if (languageWatcher != null)
                languageTV.removeTextChangedListener(languageWatcher);
            languageWatcher = new LanguageTextWatcher(this, languages, languageSelector, context);
            languageTV.addTextChangedListener(languageWatcher);
            // Labels are set once the load finishes, and again by LanguageTextWatcher after each
            // language change.
            applyLabels(this.unitToggles);
            ArrayList<Currency2> currencies = data.currencies;
            int currencyIndex = data.currencyIndex;

            View v1 = getView();
            TextView homeCurrencyTitleTV = v1.findViewById(R.id.homeCurrencyTitleTV);
            // Taps on the home currency title are counted by ReportClickListener as a hidden
            // report trigger.
            homeCurrencyTitleTV.setOnClickListener(new ReportClickListener(this));
            TextView homeCurrencyTV = v1.findViewById(R.id.homeCurrencyTV);

            final View leftBtn = v1.findViewById(R.id.previousHomeCurrencyBtn);
            final View rightBtn = v1.findViewById(R.id.nextHomeCurrencyBtn);
            CurrencySelector currencySelector = new CurrencySelector(this, currencies, leftBtn, rightBtn, currencyIndex, homeCurrencyTV);
            if (currencyWatcher != null)
                homeCurrencyTV.removeTextChangedListener(currencyWatcher);
            currencyWatcher = new CurrencyTextWatcher(this, currencies, currencySelector);
            homeCurrencyTV.addTextChangedListener(currencyWatcher);

            // The tracking row reflects isTrackingAvailable at load time and does not update until
            // the next load.
            v1.findViewById(R.id.trackingLL).setVisibility(data.trackingEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every label is re-read from resources at call time, so calling this after a locale change
     * relabels the screen. The background-permission label fills the placeholders in both
     * descriptions, and the first toggle gets Kilometers and the second Miles, matching the
     * true/false written by the two distance listeners.
     */
    void applyLabels(TogglePair toggles) {
        this.enableBackLocationLabel.setText(R.string.Enable_location_based_features__ex___location_based_notifications__near_a_point_of_interest__around_me_);
        this.locationDescription.setText(getString(R.string.Location_permission_is_required___Please_go_to_the_location_permissions_for_STRING_and_select__STRING_, getString(R.string.app_icone_name), PermissionUtils.getBackgroundPermissionLabel(this.getContext())));
        this.backLocationDescription.setText(getString(R.string.Feature_is_automatically_activated_when_the_location_permission_is_set_to__STRING_, PermissionUtils.getBackgroundPermissionLabel(this.getContext())));

        this.enableLocationLabel.setText(R.string.Enable_location_tracking);

        this.homeCurrencyTitle.setText(R.string.Home_Currency);
        this.languageTitle.setText(R.string.Language);

        this.distanceUnitLabel.setText(R.string.Distance);
        toggles.setFirstText(getString(R.string.Kilometers));
        toggles.setSecondText(getString(R.string.Miles));
    }

    @Override
    public final void onRequestGranted(int requestCode) {
        super.onRequestGranted(requestCode);
        // A 771 grant continues to the location-settings check under 793. A 793 result, granted
        // here or denied in onRequestDenied, only re-syncs the background switch.
        if (requestCode == 771)
            FragmentFinder.checkLocationSettings(793, true, this);
        else if (requestCode == 793)
            refreshTrackingState();
    }

    @Override
    public final void onRequestDenied(int requestCode) {
        super.onRequestDenied(requestCode);
        if (requestCode == 793)
            this.refreshTrackingState();
    }

    /**
     * Implemented by the parent fragment or the host activity to hear about language changes;
     * LanguageTextWatcher tries the parent fragment first.
     */
    public interface SettingsChangeListener {
        void onSettingsChanged();
    }

    /**
     * Built on the loader thread and read on the main thread in onLoadFinished; currencyIndex
     * stays 0 when no currency matches.
     */
    public static final class SettingsState {
        public ArrayList<Locale> languages;
        public ArrayList<Currency2> currencies;
        public int currencyIndex = 0;
        public boolean trackingEnabled;
    }
}
