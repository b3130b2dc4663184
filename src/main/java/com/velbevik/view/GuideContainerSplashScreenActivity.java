package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.velbevik.NavigationHelper;
import com.velbevik.generated.BranchInitListener;
import com.velbevik.generated.BranchIntentParser;

import io.branch.referral.Branch;

import org.json.JSONObject;

/**
 * The launcher. A notification tap (fbMode extras) gets its notification removed and its extras
 * handed on to the screen opened next; Branch data in the intent extras, or those of the Branch
 * link that opened the app, go to the login check.
 */
public class GuideContainerSplashScreenActivity extends BaseMtripActivity {

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("fbMode")) {
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1));
        }
        JSONObject branchData = BranchIntentParser.parseBranchIntent(intent);
        if (branchData == null && intent.getData() != null) {
            Branch.getAutoInstance(getApplicationContext());
            Branch.sessionBuilder(this).withData(intent.getData()).withCallback(new BranchInitListener(
                    data -> NavigationHelper.loginAndOpenVoyage(false, data, this))).init();
            return;
        }
        NavigationHelper.loginAndOpenVoyage(false, branchData, this);
    }
}
