/*
 * Handles the outcome of the token sign-in started by DeepLinkRouter.openRegistration. It does
 * nothing once the activity is gone or finishing. On success it subscribes the stored user's id to
 * its topic; with no stored user, nothing happens. On failure it shows the exception's message, or
 * a generic registration error when the task carries no exception.
 */
package com.velbevik.view.deeplink;

import android.content.Context;

import com.globaltravel.app.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbevik.NavigationHelper;
import com.velbevik.api.FirebaseSessionHelper;
import com.velbevik.database.UserInfo;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;

/**
 * Holds the activity it reports to, and checks it is still alive before showing anything.
 */
final class RegistrationCompleteListener implements OnCompleteListener {

    private final BaseMtripActivity activity;

    public RegistrationCompleteListener(BaseMtripActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (task.isSuccessful()) {
            Context appCtx = activity.getApplicationContext();
            UserInfo userInfo = AppSettings.getInstance(appCtx).getUserInfo(appCtx);
            if (userInfo != null) {
                FirebaseSessionHelper.subscribeToUserTopic(userInfo.id);
            }
        } else {
            // If sign in fails, display a message to the user.
            Exception err = task.getException();
            if (err != null) {
                NavigationHelper.showOkDialog(activity.getString(R.string.Error), err.getMessage(), activity);
            } else {
                activity.showErrorMessage(R.string.An_error_occurred_during__registration);
            }
        }
    }
}
