package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.velbevik.NavigationHelper;
import com.velbevik.generated.BranchIntentParser;

/**
 * The launcher. A notification tap (fbMode extras) gets its notification removed and its extras
 * handed on to the screen opened next; Branch link data in the intent goes to the login check.
 */
public class GuideContainerSplashScreenActivity extends BaseMtripActivity {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("fbMode")) {
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1));
        }
        NavigationHelper.loginAndOpenVoyage(false, BranchIntentParser.parseBranchIntent(intent), this);
    }
}
