/*
 * Adapts the Branch SDK's referral-init callback to a BranchDataListener: when Branch finishes
 * initialising, the referring parameters are handed on, and the BranchError argument is not read.
 */
package com.velbevik.generated;

import com.velbevik.view.account.BranchDataListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/** Passes the Branch SDK's referral data on to the given listener. */
public final class BranchInitListener implements Branch.BranchReferralInitListener {
    private final BranchDataListener callback;

    public BranchInitListener(BranchDataListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onInitFinished(JSONObject referringParams, BranchError error) {
        BranchDataListener callback = this.callback;
        // A null listener turns the callback into a no-op.
        if (callback != null) {
            callback.onBranchData(referringParams);
        }
    }
}
