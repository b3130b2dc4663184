package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.f.location.LocationRequestManager;
import com.velbevik.offline.ActionHandler;
import com.velbevik.permissions.PermissionResultHandler;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.account.AccountCallback;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.DialogListener;

import java.util.Locale;

/**
 * Base of the app's screens. Subclasses build their screen in initialize and close in exit.
 * Dialog answers, permission results and location-settings results come back here.
 */
public class BaseMtripActivity extends BaseParseActivity implements DialogListener {

    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);
    }

    /** Builds the screen; called from onCreate. */
    public void initialize(Bundle savedInstanceState) {
    }

    /** Closes the screen on back when no fragment handled it. */
    public void exit() {
        finish();
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /** Starts the app again from the splash screen. */
    public void restartApp() {
        NavigationHelper.openSplashScreen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /** Finds the view with that id and gives it the visibility; returns it (or null). */
    public final View findViewAndSetVisibility(int id, int visibility) {
        View v = findViewById(id);
        if (v != null) v.setVisibility(visibility);
        return v;
    }

    /** True while the screen is in the foreground. */
    public final boolean isActive() {
        return active && !isFinishing();
    }

    @Override
    public void onBackPressed() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && f.isVisible() && ((BaseFragment) f).handleBackPressed()) return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        exit();
    }

    /**
     * True when connected; otherwise the message resource is shown and false returned.
     */
    public final boolean checkInternetConnection(int idResMsg) {
        if (NetworkUtils.isOnline(getApplicationContext())) return true;
        showErrorMessage(idResMsg);
        return false;
    }

    public final void showToast(int idResMsg) {
        TripUtils.showShortResToast(idResMsg, this);
    }

    /** Tells that the feature behind the dialog id is not available (answered under that id; cancelable is not used). */
    public final void showDialog(int idDialog, boolean cancelable) {
        if (isFinishing()) return;
        AlertDialogFragment.show(idDialog, getString(R.string.OK), getString(R.string.This_feature_is_not_available), getSupportFragmentManager());
    }

    public final void showErrorMessage(int idResMsg) {
        if (isFinishing()) return;
        AlertDialogFragment.show(-1, getString(R.string.OK), getString(idResMsg), getSupportFragmentManager());
    }

    public void handleAction(int actionId) {
        ActionHandler.handle(actionId, this);
    }

    /**
     * Sets the locale on the app's resources; save also stores it as the app language, restart
     * reopens the app.
     */
    public final void applyLocale(Locale locale, boolean save, boolean restart) {
        BaseInAppActivity.applyLocale(locale, getResources(), getApplicationContext().getResources(), save);
        if (save) settings.applyLanguage(locale.getLanguage(), getApplicationContext());
        if (restart) restartApp();
    }

    /** Rebuilds the screen so its texts are read again in the current locale. */
    public void refreshTexts() {
        recreate();
    }

    /** Logs the user out with the waiting dialog shown, then returns to the splash screen. */
    public final void logout() {
        AppSettings.logoutWithCallback(new AccountCallback() {
            @Override
            public void onLogoutStarted() {
                showProgress(145);
            }

            @Override
            public void onLogoutFinished() {
                hideProgress(145);
                NavigationHelper.openSplashScreen(BaseMtripActivity.this);
            }

            @Override
            public void onFailure() {
                hideProgress(145);
            }
        }, this);
    }

    @Override
    public void onDialogPositiveClick(int idDialog, String tag, Object data) {
        PermissionResultHandler.handleRequestCode(idDialog, tag, this);
    }

    @Override
    public void onDialogNegativeClick(int idDialog, String tag, Object data) {
    }

    @Override
    public void onDialogCancel(int idDialog) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultHandler.onPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationRequestManager.getInstance().onActivityResult(requestCode, data, this);
    }
}
