package com.velbevik.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velbevik.tools.AppSettings;
import com.velbevik.view.component.waiting.WaitingDialog;

/**
 * Root of the app's screens: keeps the settings store and shows or hides the waiting dialog by
 * its request id.
 */
public class BaseParseActivity extends FragmentActivity {

    public AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = AppSettings.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    public final AppSettings getSettings() {
        return settings;
    }

    public void showProgress(int id) {
        if (!isFinishing()) WaitingDialog.show(getSupportFragmentManager(), id);
    }

    public void hideProgress(int id) {
        WaitingDialog.dismiss(getSupportFragmentManager());
    }
}
