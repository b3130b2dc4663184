package com.velbevik.view.account;

import org.json.JSONObject;

/** Receives the referral data (deep-link parameters) of a Branch session. */
public interface BranchDataListener {
    void onBranchData(JSONObject referringParams);
}
