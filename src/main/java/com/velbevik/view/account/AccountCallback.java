package com.velbevik.view.account;

/**
 * Told when an account change (logout, or the account check before another user's login)
 * starts, finishes or fails.
 */
public abstract class AccountCallback {

    public void onLogoutStarted() {
    }

    public void onLogoutFinished() {
    }

    public void onFailure() {
    }
}
